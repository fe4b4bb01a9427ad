package jaltenix.css.core.metadata.exception;

/**
 * Metadata that cannot be used as read. The other metadata exceptions are particular cases.
 */
public class MetadataValidationException extends RuntimeException {
    private static final long serialVersionUID = 2611880736012734529L;

    public MetadataValidationException(String pMessage) {
        super(pMessage);
    }
}
