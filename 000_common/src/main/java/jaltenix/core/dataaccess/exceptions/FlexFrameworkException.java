package jaltenix.core.dataaccess.exceptions;

/**
 * A framework or data error that callers cannot correct.
 */
public class FlexFrameworkException extends FlexAPIException
{
    private static final long serialVersionUID = 1L;

    public FlexFrameworkException(String pCodeOrMessage, Object... pArgs)
    {
        super(pCodeOrMessage, pArgs);
    }

    public FlexFrameworkException(Throwable pCause)
    {
        super(pCause);
    }
}
