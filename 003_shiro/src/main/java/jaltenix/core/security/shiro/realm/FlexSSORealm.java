package jaltenix.core.security.shiro.realm;

import javax.sql.DataSource;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * The single sign-on realm the generated ini names when an SSO realm is active. The SSO
 * libraries (pac4j) are not part of this build, so it authenticates no token.
 */
public class FlexSSORealm extends AuthorizingRealm
{
    private DataSource mDataSource;
    private String mRealmName;
    private Long mId;
    private boolean mEnableRoleMapping;
    private String mGroupAttributeName;

    public void setDataSource(DataSource pDataSource) { mDataSource = pDataSource; }
    public void setRealmName(String pRealmName) { mRealmName = pRealmName; }
    public void setId(Long pId) { mId = pId; }
    public void setEnableRoleMapping(boolean pEnable) { mEnableRoleMapping = pEnable; }
    public void setGroupAttributeName(String pName) { mGroupAttributeName = pName; }

    @Override
    public boolean supports(AuthenticationToken pToken)
    {
        return false;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken pToken) throws AuthenticationException
    {
        throw new AuthenticationException("Single sign-on is not available in this build.");
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection pPrincipals)
    {
        return null;
    }
}
