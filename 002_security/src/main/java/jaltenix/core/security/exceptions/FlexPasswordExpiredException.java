package jaltenix.core.security.exceptions;

import org.apache.shiro.authc.ExpiredCredentialsException;

/**
 * The user's password has expired and must be changed.
 */
public class FlexPasswordExpiredException extends ExpiredCredentialsException
{
    private static final long serialVersionUID = 1L;

    public FlexPasswordExpiredException(Object pPrincipal)
    {
        super("The password of user [" + pPrincipal + "] has expired.");
    }
}
