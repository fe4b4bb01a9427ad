/*
 * Runs purgeExpiredTokens of UserTokenAPI as a periodic task under the user name
 * "expiredtokenpurge", once per period of 3,600,000 ms (one hour).
 */
package jaltenix.core.security.api.internal;

import jaltenix.core.dataaccess.api.internal.PeriodicTaskRunner;
import jaltenix.core.security.api.UserTokenAPI;

/**
 * Deletes expired API tokens every hour.
 */
public class ExpiredTokenPurgeBot extends PeriodicTaskRunner
{
    private static final ExpiredTokenPurgeBot sSingleton = new ExpiredTokenPurgeBot();

    private ExpiredTokenPurgeBot()
    {
        super(3_600_000L);
    }

    public static ExpiredTokenPurgeBot singleton()
    {
        return sSingleton;
    }

    @Override
    protected String getDefaultUserName()
    {
        return "expiredtokenpurge";
    }

    /**
     * Each run uses a new UserTokenAPI, which opens and commits its own transaction.
     */
    @Override
    protected void periodicTaskInvoke0()
    {
        new UserTokenAPI().purgeExpiredTokens();
    }
}
