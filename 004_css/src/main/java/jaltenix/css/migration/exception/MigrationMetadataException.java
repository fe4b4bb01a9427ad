package jaltenix.css.migration.exception;

/**
 * The migration metadata does not say what to do (e.g. no action flag for a record's action).
 */
public class MigrationMetadataException extends MigrationException {

    private static final long serialVersionUID = 1L;

    public MigrationMetadataException(String pMessage) {
        super(pMessage);
    }
}
