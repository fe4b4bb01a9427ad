package jaltenix.core.services.security;

import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

/**
 * Access checks. On object types as a whole: the internal user and members of the Administrator
 * group may read and change them; anyone else is refused with FSEC-98534. On actions, globally or
 * on one object: the security manager decides, a refusal throws FSEC-98535.
 */
public class FlexAccessChecker
{
    public static final String ADMINISTRATOR_GROUP = "Administrator";
    public static final FlexSecurityActionType READ_ACTION_TYPE = new FlexSecurityActionType("READ", "Read");
    public static final FlexSecurityActionType CREATEUPDATE_ACTION_TYPE = new FlexSecurityActionType("UPDATE", "Update");
    private static final FlexSecurityActionType CREATE_ACTION_TYPE = new FlexSecurityActionType("CREATE", "Create");
    private static final String INTERNAL_USER = "flex_internal_user";

    protected FlexAccessChecker()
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

    public static void checkReadAccess(FlexSecurityObjectType pObjectType, Long pObjectId)
    {
        checkAction(pObjectType, READ_ACTION_TYPE, pObjectId);
    }

    public static void checkCreateUpdateAccess(FlexSecurityObjectType pObjectType, Long pObjectId)
    {
        checkAction(pObjectType, CREATEUPDATE_ACTION_TYPE, pObjectId);
    }

    /**
     * Deleting an object takes the update permission on it.
     */
    public static void checkDeleteAccess(FlexSecurityObjectType pObjectType, Long pObjectId)
    {
        checkAction(pObjectType, CREATEUPDATE_ACTION_TYPE, pObjectId);
    }

    /**
     * Creating takes the global create permission of the type.
     */
    public static void checkCreateAccess(FlexSecurityObjectType pObjectType)
    {
        checkAction(pObjectType, CREATE_ACTION_TYPE, null);
    }

    private static void checkAction(FlexSecurityObjectType pObjectType, FlexSecurityActionType pAction, Long pObjectId)
    {
        if (!FlexSecurityManagerFactory.getInstance().isActionPermitted(pObjectType.getCode(), pAction.getCode(), pObjectId))
        {
            throw new FlexSecurityViolationException("FSEC-98535", pObjectType.getName(), pAction.getName(),
                pObjectId == null ? "" : " " + pObjectId);
        }
    }

    /**
     * Whether the current user is the internal user or an administrator.
     */
    public static boolean isAdministrator()
    {
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        return profile != null && (INTERNAL_USER.equalsIgnoreCase(profile.getUserName())
            || (profile.getRoles() != null && profile.getRoles().contains(ADMINISTRATOR_GROUP)));
    }

    private static void check(FlexSecurityObjectType pObjectType)
    {
        if (!isAdministrator())
        {
            throw new FlexSecurityViolationException("FSEC-98534", pObjectType.getName());
        }
    }
}
