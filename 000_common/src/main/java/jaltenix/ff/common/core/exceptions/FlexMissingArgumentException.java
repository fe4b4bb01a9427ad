package jaltenix.ff.common.core.exceptions;

/**
 * A required argument is missing; the message names it.
 */
public class FlexMissingArgumentException extends FlexRuntimeException {
    private static final long serialVersionUID = 1L;

    public FlexMissingArgumentException(String pArgument) {
        super("Missing required argument: " + pArgument);
    }
}
