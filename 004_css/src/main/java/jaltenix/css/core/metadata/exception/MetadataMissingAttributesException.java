/*
 * Signals a metadata object that lacks required attributes, and the message leads with
 * pAttributes. For example, ("code", "Step", "S1", "Steps.json") reads "code missing for Step S1
 * in metadata file Steps.json."
 */
package jaltenix.css.core.metadata.exception;

/**
 * A metadata object lacks attributes it must have.
 */
public class MetadataMissingAttributesException extends MetadataValidationException {
    private static final long serialVersionUID = 5853396071227339620L;

    public MetadataMissingAttributesException(String pAttributes, String pObjectType, String pCode, String pFileName) {
        super(String.format("%s missing for %s %s in metadata file %s.", pAttributes, pObjectType, pCode, pFileName));
    }
}
