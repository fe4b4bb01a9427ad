package jaltenix.ffi.auth;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

/**
 * The identity service rejected a token request as a bad request.
 */
public class FlexBadRequestException extends FlexRuntimeException {
    private static final long serialVersionUID = 1L;

    public FlexBadRequestException(String pMessage) {
        super(pMessage);
    }
}
