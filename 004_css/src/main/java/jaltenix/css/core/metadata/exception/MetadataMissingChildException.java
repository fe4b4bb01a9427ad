/*
 * Signals a reference to an undefined child, with the arguments filling the message in order. For
 * example, ("Level", "L2", "child", "Step", "S1", "Steps.json") gives "Level L2, child of Step S1,
 * is not defined in metadata file Steps.json."
 */
package jaltenix.css.core.metadata.exception;

/**
 * A metadata object names a child that is not defined.
 */
public class MetadataMissingChildException extends MetadataValidationException {
    private static final long serialVersionUID = 1266095418934213007L;

    public MetadataMissingChildException(String pChildType, String pChildCode, String pRelation, String pParentType, String pParentName, String pFileName) {
        super(String.format("%s %s, %s of %s %s, is not defined in metadata file %s.", pChildType, pChildCode, pRelation, pParentType, pParentName, pFileName));
    }
}
