package jaltenix.ff.common.core.exceptions;

/**
 * Checked base exception. An optional code (e.g. "ENDP_SVC__ERROR_CONNECTING_TO_ENDPOINT") travels with the message;
 * getMessage prefixes it, getPlainMessage does not.
 */
public class FlexCheckedException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String mCode;
    private final String mPlainMessage;

    public FlexCheckedException(String pMessage) {
        this(null, pMessage, null);
    }

    public FlexCheckedException(String pMessage, Throwable pCause) {
        this(null, pMessage, pCause);
    }

    public FlexCheckedException(Throwable pCause) {
        this(null, pCause == null ? null : pCause.toString(), pCause);
    }

    public FlexCheckedException(String pCode, String pMessage) {
        this(pCode, pMessage, null);
    }

    private FlexCheckedException(String pCode, String pMessage, Throwable pCause) {
        super(pCode == null ? pMessage : pCode + ": " + pMessage, pCause);
        mCode = pCode;
        mPlainMessage = pMessage;
    }

    public String getCode() {
        return mCode;
    }

    /** The message without the code. */
    public String getPlainMessage() {
        return mPlainMessage;
    }
}
