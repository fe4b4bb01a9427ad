/*
 * Authenticates users against a directory and can map their directory groups to application
 * groups. Shiro calls queryForAuthenticationInfo at login and queryForAuthorizationInfo for roles.
 * Both go through findUser, which searches with the system account, so the directory is searched
 * again on each authorization lookup. The setters take the ini configuration, and setRealmName
 * also renames the realm, which is the name that authentication info carries. mapGroups is static
 * and shared with the SSO realm, which passes its own query, placeholder and parameters.
 */
package jaltenix.core.security.shiro.realm;

import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.sql.DataSource;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.ldap.DefaultLdapRealm;
import org.apache.shiro.realm.ldap.LdapContextFactory;
import org.apache.shiro.realm.ldap.LdapUtils;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * An LDAP directory realm (generated ini realmN). A user is found by userSearchFilter ({0} is the
 * user name) below userSearchBase with the system account, then authenticated by binding as that
 * entry; a user signed in for the first time is created with the entry's givenName, sn and mail.
 * With enableRoleMapping, the user's directory groups (CN of each memberOf value) are mapped to
 * this application's groups through groupsQuery; the realm id is its first parameter.
 */
public class FlexLDAPRealm extends DefaultLdapRealm
{
    private static final String CLZ_NAM = FlexLDAPRealm.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private String mUserSearchBase;
    private String mUserSearchFilter;
    private DataSource mDataSource;
    private String mRealmName;
    private boolean mEnableRoleMapping;
    private String mGroupsQuery;
    /**
     * Realm id, bound as the first parameter of the group query. It must be set when role mapping
     * is on, because List.of rejects a null element.
     */
    private Long mId;

    public void setUserSearchBase(String pValue) { mUserSearchBase = pValue; }
    public void setUserSearchFilter(String pValue) { mUserSearchFilter = pValue; }
    public void setDataSource(DataSource pValue) { mDataSource = pValue; }
    public void setRealmName(String pValue) { mRealmName = pValue; setName(pValue); }
    public void setEnableRoleMapping(boolean pValue) { mEnableRoleMapping = pValue; }
    public void setGroupsQuery(String pValue) { mGroupsQuery = pValue; }
    public void setId(Long pValue) { mId = pValue; }

    @Override
    protected AuthenticationInfo queryForAuthenticationInfo(AuthenticationToken pToken, LdapContextFactory pFactory)
        throws NamingException
    {
        // Only UsernamePasswordToken is supported; the cast fails for other tokens.
        String userName = ((UsernamePasswordToken) pToken).getUsername();
        SearchResult entry = findUser(userName, pFactory);
        LdapContext context = null;
        try
        {
            // Binding as the found entry's full DN with the submitted credentials is the password
            // check. A failed bind throws and ends the login before any user is created.
            context = pFactory.getLdapContext((Object) entry.getNameInNamespace(), pToken.getCredentials());
        }
        finally
        {
            // The context is needed only for the bind, so it is closed at once, whether or not the
            // bind succeeded.
            LdapUtils.closeContext(context);
        }
        Attributes attributes = entry.getAttributes();
        String firstName = value(attributes, "givenName");
        String lastName = value(attributes, "sn");
        String email = value(attributes, "mail");
        // Runs only after a successful bind. Missing givenName, sn or mail attributes are passed
        // as null.
        FlexCoreSecurityServicesAPIExecutor.singleton().invoke(UserAPI.class,
            t -> t.createUserOnFirstSignIn(userName, firstName, lastName, email));
        // The principal is the user name as typed, not the directory DN.
        return new SimpleAuthenticationInfo(userName, pToken.getCredentials(), getName());
    }

    /**
     * Returns the first value of the named attribute as a string, or null when the entry lacks it.
     * Further values of a multi-valued attribute are ignored.
     */
    private static String value(Attributes pAttributes, String pName) throws NamingException
    {
        Attribute attribute = pAttributes.get(pName);
        return attribute == null ? null : String.valueOf(attribute.get());
    }

    /**
     * Widens the inherited protected method to public, so FlexShiroIntegration can ask this realm
     * directly for a subject's roles.
     */
    @Override
    public AuthorizationInfo getAuthorizationInfo(PrincipalCollection pPrincipals)
    {
        return super.getAuthorizationInfo(pPrincipals);
    }

    /**
     * The user name is passed as a JNDI filter argument, so it fills {0} of userSearchFilter by
     * argument substitution rather than by string concatenation. With several matches only the
     * first is used; with none, the lookup fails as an unknown account.
     */
    private SearchResult findUser(String pUserName, LdapContextFactory pFactory) throws NamingException
    {
        LdapContext context = pFactory.getSystemLdapContext();
        NamingEnumeration<SearchResult> results = null;
        try
        {
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            results = context.search(mUserSearchBase, mUserSearchFilter, new Object[] {pUserName}, controls);
            if (!results.hasMore())
            {
                throw new UnknownAccountException("No LDAP entry for user [" + pUserName + "]");
            }
            return results.next();
        }
        finally
        {
            // The enumeration and the system context are both closed on every path, including when
            // no entry matched.
            LdapUtils.closeEnumeration(results);
            LdapUtils.closeContext(context);
        }
    }

    @Override
    protected AuthorizationInfo queryForAuthorizationInfo(PrincipalCollection pPrincipals, LdapContextFactory pFactory)
        throws NamingException
    {
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        // Without mapping enabled or a configured query, this realm gives the subject no roles.
        if (!mEnableRoleMapping || mGroupsQuery == null)
        {
            return info;
        }
        // The user name recorded at login is looked up in the directory again, so its memberOf
        // values are read as they are now.
        String userName = (String) getAvailablePrincipal(pPrincipals);
        List<String> directoryGroups = new ArrayList<>();
        Attribute memberOf = findUser(userName, pFactory).getAttributes().get("memberOf");
        if (memberOf != null)
        {
            NamingEnumeration<?> values = memberOf.getAll();
            while (values.hasMore())
            {
                String dn = String.valueOf(values.next());
                // Every CN component of each group DN is collected, with the type compared
                // case-insensitively, so CN=Admins,OU=Groups,DC=example,DC=com yields Admins. A
                // value that is not a valid DN throws a NamingException.
                for (Rdn rdn : new LdapName(dn).getRdns())
                {
                    if ("CN".equalsIgnoreCase(rdn.getType()))
                    {
                        directoryGroups.add(String.valueOf(rdn.getValue()));
                    }
                }
            }
        }
        // With no groups, mapGroups would emit an empty parameter list, so this case returns no
        // roles first.
        if (directoryGroups.isEmpty())
        {
            return info;
        }
        // Each directory group becomes a (1, UPPER(?)) tuple. With groups Admins and Dev, the
        // query ends in ((1, UPPER(?)), (1, UPPER(?))), bound as mId, Admins, Dev.
        info.setRoles(mapGroups(mDataSource, mGroupsQuery, "(1, UPPER(?))", List.of(mId), directoryGroups, userName, mRealmName));
        return info;
    }

    /**
     * This application's groups that a realm's groups map to: pGroupsQuery, followed by one
     * pGroupParameter per realm group in parentheses, runs with pParameters and then the realm
     * groups' names bound.
     */
    static Set<String> mapGroups(DataSource pDataSource, String pGroupsQuery, String pGroupParameter, List<?> pParameters,
                                 List<String> pGroups, String pUserName, String pRealmName)
    {
        final String methodName = "mapGroups";
        // Trimming drops any trailing space of the query before the parenthesised list is
        // appended.
        StringBuilder sql = new StringBuilder(pGroupsQuery.trim()).append(" (");
        for (int i = 0; i < pGroups.size(); i++)
        {
            sql.append(i == 0 ? "" : ", ").append(pGroupParameter);
        }
        sql.append(')');
        // A LinkedHashSet keeps the database's row order and collapses an application group that
        // several realm groups map to.
        Set<String> roles = new LinkedHashSet<>();
        try (Connection connection = pDataSource.getConnection(); PreparedStatement ps = connection.prepareStatement(sql.toString()))
        {
            // Binding order must match the query text: the fixed parameters fill the first
            // placeholders, then one placeholder per group in list order.
            int index = 1;
            for (Object parameter : pParameters)
            {
                ps.setObject(index++, parameter);
            }
            for (String group : pGroups)
            {
                ps.setString(index++, group);
            }
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    roles.add(rs.getString(1));
                }
            }
        }
        catch (SQLException e)
        {
            // The failure is logged with the user and realm, then rethrown as an
            // AuthenticationException, so a broken mapping query fails the role lookup instead of
            // giving no roles.
            LOG.logWarning(methodName, e, "Group mapping failed for {0} in realm {1}", pUserName, pRealmName);
            throw new AuthenticationException(e);
        }
        return roles;
    }
}
