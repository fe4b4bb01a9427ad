/*
 * Extends the pac4j realm so that a successful single sign-on login also provisions the local user
 * and a session profile, and roles come from mapping the provider's groups.
 * doGetAuthenticationInfo delegates to Pac4jRealm, then uses the Pac4jPrincipal it produced.
 * doGetAuthorizationInfo reads that principal's profiles and hands the group names to
 * FlexLDAPRealm.mapGroups with this realm's own query and parameters. The setters take the ini
 * configuration, and setRealmName also renames the realm.
 */
package jaltenix.core.security.shiro.realm;

import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.subject.PrincipalCollection;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.UserProfile;

import io.buji.pac4j.realm.Pac4jRealm;
import io.buji.pac4j.subject.Pac4jPrincipal;

/**
 * The single sign-on realm (generated ini pac4jRealm). The pac4j profile logs the user in; a user
 * signed in for the first time is created with the profile's names and email, and the session
 * keeps the user's profile for session revocation. With enableRoleMapping, the values of the
 * profile's groupAttributeName attribute are the provider's groups, mapped to this application's
 * groups through FF.FLX_REALM_GROUP/FLX_REALM_GROUP_MAP of this realm id.
 */
public class FlexSSORealm extends Pac4jRealm
{
    private static final String CLZ_NAM = FlexSSORealm.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Matches active application groups owned by the configured application owner and linked to a
     * realm group of this realm id, comparing names case-insensitively. The query ends in IN so
     * that mapGroups can append the bound list.
     */
    private static final String GROUPS_QUERY = "SELECT G.GROUP_NAME FROM ff.flx_group G, FF.FLX_REALM_GROUP FRG, FF.FLX_REALM_GROUP_MAP FRGM"
        + " WHERE G.IS_ACTIVE = 'Y' AND G.GROUP_ID = FRGM.FD_GROUP_ID AND FRGM.REALM_GROUP_ID = FRG.REALM_GROUP_ID"
        + " AND G.APPLICATION_OWNER = ? AND FRG.REALM_ID = ? AND UPPER(FRG.GROUP_NAME) IN ";

    private DataSource mDataSource;
    private String mRealmName;
    private Long mId;
    private boolean mEnableRoleMapping;
    private String mGroupAttributeName;

    public void setDataSource(DataSource pDataSource) { mDataSource = pDataSource; }
    public void setRealmName(String pRealmName) { mRealmName = pRealmName; setName(pRealmName); }
    public void setId(Long pId) { mId = pId; }
    public void setEnableRoleMapping(boolean pEnable) { mEnableRoleMapping = pEnable; }
    public void setGroupAttributeName(String pName) { mGroupAttributeName = pName; }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken pToken)
    {
        // Pac4jRealm builds the info from the pac4j token; its principal and profile are then
        // reused for provisioning.
        AuthenticationInfo info = super.doGetAuthenticationInfo(pToken);
        Pac4jPrincipal principal = info.getPrincipals().oneByType(Pac4jPrincipal.class);
        // The cast assumes the provider's profile is a CommonProfile.
        CommonProfile profile = (CommonProfile) principal.getProfile();
        FlxUserDataObject user = FlexCoreSecurityServicesAPIExecutor.singleton().invoke(UserAPI.class,
            t -> t.createUserOnFirstSignIn(principal.getName(), profile.getFirstName(), profile.getFamilyName(), profile.getEmail()));
        FlexUserProfile userProfile = new FlexUserProfile();
        userProfile.setUserName(user.getUserName());
        userProfile.setUserInternalId(user.getUserId());
        // getSession() creates a session if none exists yet, so the profile is stored even on the
        // first request.
        SecurityUtils.getSubject().getSession().setAttribute("userProfile", userProfile); // read by UserSessionRevoker
        return info;
    }

    @Override
    public AuthorizationInfo getAuthorizationInfo(PrincipalCollection pPrincipals)
    {
        // Widens the inherited protected method to public, so FlexShiroIntegration can ask this
        // realm directly for a subject's roles.
        return super.getAuthorizationInfo(pPrincipals);
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection pPrincipals)
    {
        final String methodName = "doGetAuthorizationInfo";
        LOG.logFinerEntering(methodName, pPrincipals);
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        Pac4jPrincipal principal = pPrincipals.oneByType(Pac4jPrincipal.class);
        // No mapping, no configured attribute or no pac4j principal each yield an empty
        // authorization.
        if (!mEnableRoleMapping || mGroupAttributeName == null || principal == null)
        {
            LOG.logFinerExiting(methodName, info);
            return info;
        }
        List<String> providerGroups = new ArrayList<>();
        // All profiles of the principal contribute. A collection attribute adds each element and a
        // single value adds itself, both as strings, so ["Admins", "Dev"] adds two groups.
        for (UserProfile profile : principal.getProfiles())
        {
            Object value = profile.getAttribute(mGroupAttributeName);
            if (value instanceof Collection<?> values)
            {
                values.forEach(v -> providerGroups.add(String.valueOf(v)));
            }
            else if (value != null)
            {
                providerGroups.add(String.valueOf(value));
            }
        }
        // Skipping the call when nothing was found keeps mapGroups from emitting an empty IN list.
        if (!providerGroups.isEmpty())
        {
            // Binds the application owner's enum name, then the realm id, then each provider
            // group. With two groups, the query ends in IN (UPPER(?), UPPER(?)).
            info.setRoles(FlexLDAPRealm.mapGroups(mDataSource, GROUPS_QUERY, "UPPER(?)",
                List.of(FlexSettingsProviderFactory.getInstance().getApplicationOwner().name(), mId), providerGroups, principal.getName(), mRealmName));
        }
        LOG.logInfo(methodName, "Flex groups {0} from [{1}] realm", new Object[] { info.getRoles(), mRealmName });
        LOG.logFinerExiting(methodName, info);
        return info;
    }
}
