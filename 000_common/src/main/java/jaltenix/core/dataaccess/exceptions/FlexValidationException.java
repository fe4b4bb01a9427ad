package jaltenix.core.dataaccess.exceptions;

/**
 * Input that breaks a rule; the code names the rule.
 */
public class FlexValidationException extends FlexAPIException
{
    private static final long serialVersionUID = 1L;

    public FlexValidationException(String pCodeOrMessage, Object... pArgs)
    {
        super(pCodeOrMessage, pArgs);
    }

    public FlexValidationException(Throwable pCause)
    {
        super(pCause);
    }
}
