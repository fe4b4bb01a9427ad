package jaltenix.core.security.shiro.token;

import java.sql.Timestamp;

import org.apache.shiro.authc.SimpleAuthenticationInfo;

/**
 * Authentication info of an API token: the user, the token hash as credentials, and the token's
 * name and expiry.
 */
public class FlexAPITokenAuthenticationInfo extends SimpleAuthenticationInfo
{
    private static final long serialVersionUID = 1L;

    private final String mTokenName;
    private final Timestamp mTokenExpiry;

    public FlexAPITokenAuthenticationInfo(String pUserName, String pTokenHash, String pRealmName, String pTokenName,
                                          Timestamp pTokenExpiry)
    {
        super(pUserName, pTokenHash, pRealmName);
        mTokenName = pTokenName;
        mTokenExpiry = pTokenExpiry;
    }

    public String getTokenName()
    {
        return mTokenName;
    }

    public Timestamp getTokenExpiry()
    {
        return mTokenExpiry;
    }
}
