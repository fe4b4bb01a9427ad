package jaltenix.core.dataaccess.exceptions;

/**
 * A required input is missing; the argument names it.
 */
public class FlexMissingRequiredInputException extends FlexValidationException
{
    private static final long serialVersionUID = 1L;

    public FlexMissingRequiredInputException(String pInputName)
    {
        super("FDA-00002", pInputName);
        setErrorAttributeName(pInputName);
    }
}
