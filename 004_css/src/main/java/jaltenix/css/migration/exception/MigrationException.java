package jaltenix.css.migration.exception;

/**
 * Unchecked failure of a migration; its message becomes the error of the record or step it ends.
 */
public class MigrationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MigrationException(String pMessage) {
        super(pMessage);
    }

    public MigrationException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

    public MigrationException(Throwable pCause) {
        super(pCause);
    }
}
