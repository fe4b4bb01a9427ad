/*
 * A singleton Runnable that sets the internal user on the current context and waits until all
 * migrations have finished or it is stopped. It then asks the plan DB access, inside one
 * transaction, to backfill missing object-level permissions, and logs how many plans were
 * completed. Failures are logged as warnings rather than thrown. The root context is removed on
 * every exit path, including a stop during the wait.
 */
package jaltenix.css.model.api.internal;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.jdbc.PlanDBAccess;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;

/**
 * Runs once at start, after the schema scripts: completes the object-level permissions the
 * security checks read, giving every plan without its own read permissions the ones its global
 * permissions imply.
 */
public class SecurityPermissionsCacheLoadCall implements Runnable
{
    private static final String CLZ_NAM = SecurityPermissionsCacheLoadCall.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    private static final SecurityPermissionsCacheLoadCall sSingleton = new SecurityPermissionsCacheLoadCall();

    /**
     * Volatile so that a stop() called from another thread is seen by the wait loop at its next
     * check.
     */
    private volatile boolean mStopped;

    private SecurityPermissionsCacheLoadCall()
    {
    }

    public static SecurityPermissionsCacheLoadCall singleton()
    {
        return sSingleton;
    }

    @Override
    public void run()
    {
        final String methodName = "run";
        // The user name is set before any database work, so the transaction runs as the internal
        // user.
        FlexContext.singleton().getUserProfile().setUserName(FlexCoreSecurityServicesConstants.FLEX_INTERNAL_USER_NAME);
        try
        {
            while (!CSSServer.singleton().isAllMigrationsCompleted() && !mStopped)
            {
                FlexCommonUtils.sleep(1000L);
            }
            // A stop during the wait skips the backfill entirely, and the finally block still
            // clears the context.
            if (mStopped)
            {
                return;
            }
            try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, null))
            {
                // The backfill returns the number of plans it completed, and that count is logged
                // after the commit.
                int count = new PlanDBAccess(transaction).backfillMissingObjectLevelPermissions();
                transaction.commit();
                LOG.logInfo(methodName, "Object-level permissions completed for {0} plans", count);
            }
            catch (SQLException | RuntimeException e)
            {
                // RuntimeException is caught as well, so a failed backfill never propagates out of
                // run.
                LOG.logWarning(methodName, e, "Unable to complete object-level permissions");
            }
        }
        finally
        {
            // Removes the context set up at the start, so the thread does not go on carrying the
            // internal user.
            FlexContext.singleton().removeRootContext();
        }
    }

    public void stop()
    {
        mStopped = true;
    }
}
