package jaltenix.css.core.metadata.pojo.translationprocess;

/**
 * Raised when a field's translation pre- or post-process cannot be run.
 */
public class TranslationProcessException extends RuntimeException {
    private static final long serialVersionUID = -3141592653589793238L;

    public TranslationProcessException(String pMessage) {
        super(pMessage);
    }

    public TranslationProcessException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
