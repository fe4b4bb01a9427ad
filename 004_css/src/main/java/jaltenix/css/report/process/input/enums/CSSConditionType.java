package jaltenix.css.report.process.input.enums;

/**
 * How a condition compares the target property's value with the condition values.
 */
public enum CSSConditionType {
    Equals,
    NotEquals,
    StartsWith,
    DoesNotStartWith,
    Includes,
    DoesNotInclude,
    EndsWith,
    DoesNotEndWith,
    Between,
    Empty,
    IsNotEmpty
}
