package jaltenix.css.migration.exception;

/**
 * A value or name could not be translated for the target.
 */
public class MigrationTranslationException extends MigrationException {

    private static final long serialVersionUID = 1L;

    public MigrationTranslationException(String pMessage) {
        super(pMessage);
    }

    public MigrationTranslationException(Throwable pCause) {
        super(pCause);
    }
}
