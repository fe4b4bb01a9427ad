package jaltenix.css.model.security;

import jaltenix.core.services.security.FlexAccessChecker;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

/**
 * Questions about the current user's standing that are not tied to one object.
 */
public class CSSSecurityManager
{
    /**
     * True when the current user belongs to the administrators' group, which bypasses object-level
     * permissions.
     */
    public boolean isAdministrator()
    {
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        return profile != null && profile.getRoles() != null && profile.getRoles().contains(FlexAccessChecker.ADMINISTRATOR_GROUP);
    }
}
