/*
 * Writes one login attempt, with its realm name, through UserLoginAttemptsDBAccess in a
 * transaction of its own and commits it; an SQLException is turned into the exception
 * handleException returns and thrown.
 */
package jaltenix.core.security.api;

import jaltenix.core.security.jdbc.UserLoginAttemptsDBAccess;
import jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject;

import java.sql.SQLException;

/**
 * Records login attempts.
 */
public class UserLoginAttemptsAPI extends FlexCoreSecurityServicesAPI
{
    public UserLoginAttemptsAPI()
    {
    }

    public void recordLoginAttempt(FlxUserLoginAttemptsDataObject pPojo, String pRealmName)
    {
        try (var transaction = initiateTransaction("recordLoginAttempt"))
        {
            new UserLoginAttemptsDBAccess(transaction).recordLoginAttempt(pPojo, pRealmName);
            // The commit follows the write, so a failing write is never committed.
            transaction.commit();
        }
        catch (SQLException pE)
        {
            throw handleException(pE);
        }
    }
}
