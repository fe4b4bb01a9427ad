package jaltenix.core.security.shiro;

import jaltenix.core.security.shiro.realm.FlexJdbcRealm;
import jaltenix.core.security.shiro.realm.FlexLDAPRealm;
import jaltenix.core.security.shiro.realm.FlexSSORealm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.subject.Subject;

/**
 * The groups of the current Shiro subject as the realms report them: the local realm's, and the
 * external ones the SSO realm maps from the identity provider's groups and the LDAP realm that
 * signed the subject in maps from the directory's groups.
 */
public class FlexShiroIntegration
{
    /**
     * Groups from the realms other than the local one.
     */
    public Collection<String> getUserExternalFlexGroups()
    {
        Set<String> groups = new LinkedHashSet<>();
        Subject subject = SecurityUtils.getSubject();
        if (subject.getPrincipals() != null && SecurityUtils.getSecurityManager() instanceof RealmSecurityManager manager)
        {
            for (Realm realm : manager.getRealms())
            {
                AuthorizationInfo info = null;
                if (realm instanceof FlexSSORealm ssoRealm)
                {
                    info = ssoRealm.getAuthorizationInfo(subject.getPrincipals());
                }
                else if (realm instanceof FlexLDAPRealm ldapRealm && !subject.getPrincipals().fromRealm(ldapRealm.getName()).isEmpty())
                {
                    info = ldapRealm.getAuthorizationInfo(subject.getPrincipals());
                }
                if (info != null && info.getRoles() != null)
                {
                    groups.addAll(info.getRoles());
                }
            }
        }
        return new ArrayList<>(groups);
    }

    /**
     * Groups from all realms.
     */
    public Collection<String> getUserExternalAndInternalFlexGroups()
    {
        Set<String> groups = new LinkedHashSet<>(getUserExternalFlexGroups());
        Subject subject = SecurityUtils.getSubject();
        if (subject.getPrincipals() != null && SecurityUtils.getSecurityManager() instanceof RealmSecurityManager manager)
        {
            for (Realm realm : manager.getRealms())
            {
                if (realm instanceof FlexJdbcRealm jdbcRealm)
                {
                    AuthorizationInfo info = jdbcRealm.getAuthorizationInfo(subject.getPrincipals());
                    if (info != null && info.getRoles() != null)
                    {
                        groups.addAll(info.getRoles());
                    }
                }
            }
        }
        return new ArrayList<>(groups);
    }
}
