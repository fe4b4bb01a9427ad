package jaltenix.css.model.jdbc.entities;

/**
 * An input row of a request or process: its code (a RequestInputEnum name) and its JSON value.
 */
public interface IExecutionProcessInput
{
    String getInputCode();

    String getInputValue();
}
