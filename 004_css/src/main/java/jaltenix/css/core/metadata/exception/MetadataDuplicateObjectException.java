package jaltenix.css.core.metadata.exception;

/**
 * Two objects of one type share a code within one metadata file.
 */
public class MetadataDuplicateObjectException extends MetadataValidationException {
    private static final long serialVersionUID = -6014434722372470337L;

    public MetadataDuplicateObjectException(String pObjectType, String pCode, String pFileName) {
        super(String.format("Duplicate %s with code %s in metadata file %s.", pObjectType, pCode, pFileName));
    }
}
