package jaltenix.ff.common.core.exceptions;

/**
 * An external process could not be run or ended with a non-zero return code.
 */
public class FlexExternalProcessFailedException extends FlexCheckedException {
    private static final long serialVersionUID = 1L;

    private final int mReturnCode;
    private final String mErrors;

    public FlexExternalProcessFailedException(String pMessage, int pReturnCode, String pErrors, Throwable pCause) {
        super(pMessage, pCause);
        mReturnCode = pReturnCode;
        mErrors = pErrors;
    }

    public int getReturnCode() {
        return mReturnCode;
    }

    /** What the process wrote to its error stream. */
    public String getErrors() {
        return mErrors;
    }
}
