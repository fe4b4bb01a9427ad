/*
 * A mutable data object for one login attempt. It holds the attempt's id, the user name entered,
 * where the attempt came from, its outcome, when it happened, the two-factor method, the client IP
 * address and a realm id. Source, status and two-factor type are enums, so only their declared
 * constants or null can be stored. toString prints all eight fields.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.enums.LoginSourceEnum;
import jaltenix.core.security.enums.LoginStatusEnum;
import jaltenix.core.security.enums.LoginTwoFactorTypeEnum;
import java.sql.Timestamp;

public class FlxUserLoginAttemptsDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mLoginAttemptId;
    /**
     * Held as text rather than a user id, so nothing here ties it to an existing user.
     */
    private String mUserName;
    private LoginSourceEnum mLoginSource;
    private LoginStatusEnum mStatus;
    private Timestamp mAttemptedOn;
    private LoginTwoFactorTypeEnum mTwoFactorAuth;
    /**
     * Plain text; nothing here parses or validates the address.
     */
    private String mIpAddress;
    /**
     * A boxed Long, so it is null when no realm was set.
     */
    private Long mRealmId;

    public Long getLoginAttemptId()
    {
        return mLoginAttemptId;
    }

    public void setLoginAttemptId(Long pLoginAttemptId)
    {
        mLoginAttemptId = pLoginAttemptId;
    }

    public String getUserName()
    {
        return mUserName;
    }

    public void setUserName(String pUserName)
    {
        mUserName = pUserName;
    }

    public LoginSourceEnum getLoginSource()
    {
        return mLoginSource;
    }

    public void setLoginSource(LoginSourceEnum pLoginSource)
    {
        mLoginSource = pLoginSource;
    }

    public LoginStatusEnum getStatus()
    {
        return mStatus;
    }

    public void setStatus(LoginStatusEnum pStatus)
    {
        mStatus = pStatus;
    }

    public Timestamp getAttemptedOn()
    {
        return mAttemptedOn;
    }

    public void setAttemptedOn(Timestamp pAttemptedOn)
    {
        mAttemptedOn = pAttemptedOn;
    }

    public LoginTwoFactorTypeEnum getTwoFactorAuth()
    {
        return mTwoFactorAuth;
    }

    public void setTwoFactorAuth(LoginTwoFactorTypeEnum pTwoFactorAuth)
    {
        mTwoFactorAuth = pTwoFactorAuth;
    }

    public String getIpAddress()
    {
        return mIpAddress;
    }

    public void setIpAddress(String pIpAddress)
    {
        mIpAddress = pIpAddress;
    }

    public Long getRealmId()
    {
        return mRealmId;
    }

    public void setRealmId(Long pRealmId)
    {
        mRealmId = pRealmId;
    }

    @Override
    public String toString()
    {
        // Includes the user name and IP address, so any printed form carries both.
        return "FlxUserLoginAttemptsDataObject[" + "loginAttemptId=" + mLoginAttemptId + ", " + "userName=" + mUserName + ", " + "loginSource=" + mLoginSource + ", " + "status=" + mStatus + ", " + "attemptedOn=" + mAttemptedOn + ", " + "twoFactorAuth=" + mTwoFactorAuth + ", " + "ipAddress=" + mIpAddress + ", " + "realmId=" + mRealmId + "]";
    }
}
