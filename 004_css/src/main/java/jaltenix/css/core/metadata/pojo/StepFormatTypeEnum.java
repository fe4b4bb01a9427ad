package jaltenix.css.core.metadata.pojo;

/**
 * Layout of a step format. D is the default layout given to a step without formats.
 */
public enum StepFormatTypeEnum {
    D
}
