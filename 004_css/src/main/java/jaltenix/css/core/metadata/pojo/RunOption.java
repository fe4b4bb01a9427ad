package jaltenix.css.core.metadata.pojo;

/**
 * An option a report run can be given (for example the language), defined like a property.
 */
public class RunOption extends BasePropertyDefinition {
    private static final long serialVersionUID = 7665720129744227210L;
}
