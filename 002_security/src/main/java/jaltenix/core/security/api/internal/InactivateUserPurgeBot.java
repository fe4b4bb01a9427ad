/*
 * Calls inactivateUsersWithNoRecentLoginActivity of UserAPI as a periodic task under the user name
 * "inactivateuserpurge", every 86,400,000 ms (24 hours).
 */
package jaltenix.core.security.api.internal;

import jaltenix.core.dataaccess.api.internal.PeriodicTaskRunner;
import jaltenix.core.security.api.UserAPI;

/**
 * Inactivates users without recent logins once a day.
 */
public class InactivateUserPurgeBot extends PeriodicTaskRunner
{
    private static final InactivateUserPurgeBot sSingleton = new InactivateUserPurgeBot();

    private InactivateUserPurgeBot()
    {
        super(86_400_000L);
    }

    public static InactivateUserPurgeBot singleton()
    {
        return sSingleton;
    }

    @Override
    protected String getDefaultUserName()
    {
        return "inactivateuserpurge";
    }

    @Override
    protected void periodicTaskInvoke0()
    {
        new UserAPI().inactivateUsersWithNoRecentLoginActivity();
    }
}
