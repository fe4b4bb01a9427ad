/*
 * Converts the string and object permissions of an AuthorizationInfo into one list of Permission
 * objects for a realm to check against.
 */
package jaltenix.core.security.shiro.realm;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.permission.WildcardPermission;
import org.apache.shiro.realm.AuthorizingRealm;

/**
 * The permissions of an authorization: its string and object permissions (roles carry no
 * permissions here).
 */
public class FlexShiroRealmPermissionResolver
{
    public Collection<Permission> getPermissions(AuthorizationInfo pAuthorizationInfo, AuthorizingRealm pRealm)
    {
        Collection<Permission> permissions = new ArrayList<>();
        // A null authorization, and null permission sets, each give an empty list rather than an
        // error.
        if (pAuthorizationInfo == null)
        {
            return permissions;
        }
        if (pAuthorizationInfo.getStringPermissions() != null)
        {
            // Each string is parsed as a Shiro wildcard permission, such as document:read:*.
            pAuthorizationInfo.getStringPermissions().forEach(p -> permissions.add(new WildcardPermission(p)));
        }
        if (pAuthorizationInfo.getObjectPermissions() != null)
        {
            // Object permissions are added as they are, after the parsed string ones.
            permissions.addAll(pAuthorizationInfo.getObjectPermissions());
        }
        return permissions;
    }
}
