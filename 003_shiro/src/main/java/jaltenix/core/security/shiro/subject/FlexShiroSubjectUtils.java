package jaltenix.core.security.shiro.subject;

import java.util.Locale;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;

/**
 * The user name of Shiro subjects and principals.
 */
public final class FlexShiroSubjectUtils
{
    private FlexShiroSubjectUtils()
    {
    }

    /**
     * The first String principal, or null.
     */
    public static String getUserName(PrincipalCollection pPrincipals)
    {
        if (pPrincipals == null)
        {
            return null;
        }
        for (Object principal : pPrincipals)
        {
            if (principal instanceof String name)
            {
                return name;
            }
        }
        return null;
    }

    /**
     * The current subject's user name in lower case, or null.
     */
    public static String getLowerCaseUserName()
    {
        Subject subject = SecurityUtils.getSubject();
        String name = subject == null ? null : getUserName(subject.getPrincipals());
        return name == null ? null : name.toLowerCase(Locale.ROOT);
    }
}
