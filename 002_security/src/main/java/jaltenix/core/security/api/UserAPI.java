/*
 * Routes each user operation through run, which opens one transaction, hands a UserDBAccess to the
 * given work, commits only when asked and turns SQLException into the exception handleException
 * returns. Reads pass false and writes pass true; void operations return null from their work.
 * isUserPasswordExpired combines a database setting with the user row, and requestPasswordReset
 * only logs.
 */
package jaltenix.core.security.api;

import jaltenix.core.security.jdbc.UserDBAccess;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.pojo.UserAccountStatus;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.properties.FlexProperties;
import jaltenix.ff.common.core.properties.PropertiesLoaderType;

import java.sql.SQLException;
import java.util.List;
import java.util.MissingResourceException;

import org.apache.shiro.authc.UnknownAccountException;

/**
 * User operations of the security services; each runs in its own transaction.
 */
public class UserAPI extends FlexCoreSecurityServicesAPI
{
    private static final String CLZ_NAM = UserAPI.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /** Settings group and key of the password lifetime in days (unset or 0: passwords never expire). */
    public static final String SECURITY_SETTINGS = "SECURITY_SETTINGS";
    public static final String PASSWORD_EXPIRATION_DAYS = "PASSWORD_EXPIRATION_DAYS";

    public UserAPI()
    {
    }

    @FunctionalInterface
    private interface DBWork<T>
    {
        T run(UserDBAccess pDBAccess) throws SQLException;
    }

    /**
     * When the work throws, or for read calls, the transaction is closed here without a commit.
     */
    private <T> T run(String pMethodName, boolean pCommit, DBWork<T> pWork)
    {
        try (var transaction = initiateTransaction(pMethodName))
        {
            T result = pWork.run(new UserDBAccess(transaction));
            if (pCommit)
            {
                transaction.commit();
            }
            return result;
        }
        catch (SQLException pE)
        {
            throw handleException(pE);
        }
    }

    public long getInternalUserId()
    {
        return run("getInternalUserId", false, UserDBAccess::getInternalUserId);
    }

    public FlxUserDataObject getUserDataObjectByName(String pUserName)
    {
        return run("getUserDataObjectByName", false, db -> db.getUserDataObjectByName(pUserName));
    }

    /**
     * The user an outside realm (LDAP, SSO) signed in; on the first sign-in it is created, active
     * and not local, unless just-in-time user creation is disabled: then the sign-in is refused.
     */
    public FlxUserDataObject createUserOnFirstSignIn(String pUserName, String pFirstName, String pLastName, String pEmail)
    {
        // Committed even when an existing user is returned; that user comes back as stored, with
        // its names and email not updated from the arguments.
        return run("createUserOnFirstSignIn", true, db -> {
            FlxUserDataObject user = db.getUserDataObjectByName(pUserName);
            if (user != null)
            {
                return user;
            }
            if (FlexSettingsProviderFactory.getInstance().isJITUserCreationDisabled())
            {
                // Shiro's UnknownAccountException, so the sign-in fails as an unknown account;
                // createUser is not reached and nothing is committed.
                throw new UnknownAccountException("User [" + pUserName + "] does not exist and just-in-time user creation is disabled");
            }
            user = new FlxUserDataObject();
            user.setUserName(pUserName);
            user.setFirstName(pFirstName);
            user.setLastName(pLastName);
            user.setEmail(pEmail);
            user.setIsActive(true);
            user.setLocalUser(false);
            return db.createUser(user);
        });
    }

    public void updateLastLoginTime(String pUserName)
    {
        run("updateLastLoginTime", true, db -> {
            db.updateLastLoginTime(pUserName);
            return null;
        });
    }

    public void syncExtGroups(String pUserName, List<String> pExtGroups)
    {
        run("syncExtGroups", true, db -> {
            db.syncExtGroups(pUserName, pExtGroups);
            return null;
        });
    }

    public List<String> getValidSyncedExtGroupNames(String pUserName)
    {
        return run("getValidSyncedExtGroupNames", false, db -> db.getValidSyncedExtGroupNames(pUserName));
    }

    public void resetFailAttemptsAndLastFailedLoginTime(String pUserName)
    {
        run("resetFailAttemptsAndLastFailedLoginTime", true, db -> {
            db.resetFailAttemptsAndLastFailedLoginTime(pUserName);
            return null;
        });
    }

    public UserAccountStatus increaseFailAttemptsAndReturnTotalFailedAttempts(String pUserName)
    {
        // Commits the increase and returns the UserAccountStatus that the increase produced.
        return run("increaseFailAttemptsAndReturnTotalFailedAttempts", true,
            db -> db.increaseFailAttemptsAndReturnTotalFailedAttempts(pUserName));
    }

    public void inactivateUsersWithNoRecentLoginActivity()
    {
        run("inactivateUsersWithNoRecentLoginActivity", true, db -> {
            db.inactivateUsersWithNoRecentLoginActivity();
            return null;
        });
    }

    /**
     * True when a password lifetime is set and the user's password was last changed longer ago.
     */
    public boolean isUserPasswordExpired(String pUserName)
    {
        Integer days;
        try
        {
            // A missing settings group or key raises MissingResourceException and counts as unset.
            days = new FlexProperties(SECURITY_SETTINGS, PropertiesLoaderType.DATABASE).getInteger(PASSWORD_EXPIRATION_DAYS);
        }
        catch (MissingResourceException e)
        {
            days = null;
        }
        // Null, zero or negative days mean passwords never expire, and the user row is then not
        // read.
        if (days == null || days <= 0)
        {
            return false;
        }
        FlxUserDBRow row = run("isUserPasswordExpired", false, db -> db.getUserDBRowByName(pUserName));
        // The L suffix makes the product long: in int, any lifetime of 25 days or more would
        // overflow (25 × 86,400,000 > 2,147,483,647). Example: 90 days add 7,776,000,000 ms to the
        // last change time. Unknown users and rows without a change date count as not expired.
        return row != null && row.getPasswordUpdatedOn() != null
            && row.getPasswordUpdatedOn().getTime() + days * 86_400_000L < System.currentTimeMillis();
    }

    /**
     * Sends the password-reset mail; this server has no mail service, so the request is only
     * logged.
     */
    public void requestPasswordReset(String pUserName, String pApplicationUrl)
    {
        // Only a warning with the user name and URL is written, and the method returns normally.
        LOG.logWarning("requestPasswordReset", "No mail service here; password reset for {0} at {1} not sent.", pUserName,
            pApplicationUrl);
    }
}
