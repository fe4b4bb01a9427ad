package jaltenix.css.migration.exception;

/**
 * A call to the target's API failed or answered without what was needed.
 */
public class MigrationAPIException extends MigrationException {

    private static final long serialVersionUID = 1L;

    public MigrationAPIException(String pMessage) {
        super(pMessage);
    }

    public MigrationAPIException(Throwable pCause) {
        super(pCause);
    }
}
