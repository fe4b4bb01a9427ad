package jaltenix.ff.common.core.exceptions;

/**
 * An external process did not end in the time allowed.
 */
public class FlexExternalProcessTimedoutException extends FlexRuntimeException {
    private static final long serialVersionUID = 1L;

    public FlexExternalProcessTimedoutException(String pMessage) {
        super(pMessage);
    }
}
