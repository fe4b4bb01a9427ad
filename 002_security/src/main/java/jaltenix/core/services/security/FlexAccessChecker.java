package jaltenix.core.services.security;

import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

/**
 * Access checks on object types: the internal user and members of the Administrator group may read
 * and change them; anyone else is refused with FSEC-98534.
 */
public final class FlexAccessChecker
{
    public static final String ADMINISTRATOR_GROUP = "Administrator";
    private static final String INTERNAL_USER = "flex_internal_user";

    private FlexAccessChecker()
    {
    }

    public static void checkReadAccess(FlexSecurityObjectType pObjectType)
    {
        check(pObjectType);
    }

    public static void checkCreateUpdateAccess(FlexSecurityObjectType pObjectType)
    {
        check(pObjectType);
    }

    private static void check(FlexSecurityObjectType pObjectType)
    {
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        boolean allowed = profile != null && (INTERNAL_USER.equalsIgnoreCase(profile.getUserName())
            || (profile.getRoles() != null && profile.getRoles().contains(ADMINISTRATOR_GROUP)));
        if (!allowed)
        {
            throw new FlexSecurityViolationException("FSEC-98534", pObjectType.getName());
        }
    }
}
