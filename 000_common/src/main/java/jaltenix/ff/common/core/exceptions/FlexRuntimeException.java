/*
 * Unchecked counterpart of the checked base exception: each constructor hands its message and
 * cause to RuntimeException unchanged, except the code form.
 */
package jaltenix.ff.common.core.exceptions;

/**
 * Unchecked base exception. A code, where given, prefixes the message.
 */
public class FlexRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FlexRuntimeException() {
        super();
    }

    public FlexRuntimeException(String pMessage) {
        super(pMessage);
    }

    public FlexRuntimeException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

    public FlexRuntimeException(Throwable pCause) {
        super(pCause);
    }

    /**
     * The code is not kept separately; a null code still yields the text "null: " before the
     * message.
     */
    public FlexRuntimeException(String pCode, String pMessage) {
        super(pCode + ": " + pMessage);
    }
}
