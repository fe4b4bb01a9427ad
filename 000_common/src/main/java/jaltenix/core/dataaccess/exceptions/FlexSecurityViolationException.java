/*
 * Unchecked exception for an action the current user may not perform, built from a message code
 * with arguments or from a cause.
 */
package jaltenix.core.dataaccess.exceptions;

/**
 * The current user may not do this.
 */
public class FlexSecurityViolationException extends FlexAPIException
{
    private static final long serialVersionUID = 1L;

    public FlexSecurityViolationException(String pCodeOrMessage, Object... pArgs)
    {
        super(pCodeOrMessage, pArgs);
    }

    public FlexSecurityViolationException(Throwable pCause)
    {
        super(pCause);
    }
}
