package jaltenix.css.model.security;

import jaltenix.core.services.security.FlexAccessChecker;

/**
 * Questions about the current user's standing that are not tied to one object.
 */
public class CSSSecurityManager
{
    /**
     * True when the current user is the internal user or belongs to the administrators' group, which
     * bypasses object-level permissions.
     */
    public boolean isAdministrator()
    {
        return FlexAccessChecker.isAdministrator();
    }
}
