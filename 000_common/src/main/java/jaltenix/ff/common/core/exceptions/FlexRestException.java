package jaltenix.ff.common.core.exceptions;

import javax.ws.rs.core.Response.StatusType;

/**
 * A REST call answered with an unexpected status.
 */
public class FlexRestException extends FlexRuntimeException {
    private static final long serialVersionUID = 1L;

    public FlexRestException(StatusType pStatus, String pMessage) {
        super(pStatus.getStatusCode() + " " + pStatus.getReasonPhrase() + ": " + pMessage);
    }
}
