package jaltenix.css.core.metadata.pojo;

/**
 * The input a property is edited with.
 */
public enum CSSDisplayComponentType {
    TextField,
    TextArea,
    Password,
    Checkbox,
    DropDown,
    Date,
    DateTime
}
