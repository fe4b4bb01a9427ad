/*
 * Runs as a singleton daily task under the internal user and deletes old execution log rows with a
 * single parameterized statement, once all migrations have finished. The retention in days is read
 * from the general settings on every run, so a change applies from the next run. The delete and
 * the commit share one transaction, and an SQL failure is logged as a warning until the next run
 * tries again.
 */
package jaltenix.css.model.api.internal;

import jaltenix.core.dataaccess.api.internal.PeriodicTaskRunner;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.settings.CSSSettings;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

/**
 * Once a day deletes the execution log entries older than EXECUTION_LOG_PURGE_DAYS (general
 * setting, default 30).
 */
public class ExecutionLogPurgeBot extends PeriodicTaskRunner
{
    private static final String CLZ_NAM = ExecutionLogPurgeBot.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    private static final long INTERVAL_MS = TimeUnit.DAYS.toMillis(1);
    private static final String PURGE_DAYS_SETTING = "EXECUTION_LOG_PURGE_DAYS";
    /**
     * Only rows with LOG_TIME strictly before the cutoff are deleted; a row stamped exactly at the
     * cutoff stays.
     */
    private static final String DELETE_SQL = "DELETE FROM css.EXECUTION_LOG WHERE LOG_TIME < ?";
    private static final ExecutionLogPurgeBot sSingleton = new ExecutionLogPurgeBot();

    private ExecutionLogPurgeBot()
    {
        super(INTERVAL_MS);
    }

    public static ExecutionLogPurgeBot singleton()
    {
        return sSingleton;
    }

    @Override
    protected String getDefaultUserName()
    {
        return FlexCoreSecurityServicesConstants.FLEX_INTERNAL_USER_NAME;
    }

    @Override
    protected void startupDelay()
    {
        // Polls once a second until migrations are done, so the table is not touched before the
        // schema is ready; a stop request ends the wait.
        while (!CSSServer.singleton().isAllMigrationsCompleted() && !isStopped())
        {
            FlexCommonUtils.sleep(1000L);
        }
    }

    @Override
    protected void periodicTaskInvoke0()
    {
        final String methodName = "periodicTaskInvoke0";
        // Read again on each run, with 30 passed as the default.
        int days = CSSSettings.singleton().getGeneralSettingsProperties().getInteger(PURGE_DAYS_SETTING, 30);
        try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, null);
             PreparedStatement ps = transaction.getConnection().prepareStatement(DELETE_SQL))
        {
            // The cutoff is now minus the retention. For example, 30 days gives now minus
            // 2,592,000,000 ms.
            ps.setTimestamp(1, new Timestamp(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
            int deleted = ps.executeUpdate();
            // The commit happens before the count is logged, so the logged number is of rows whose
            // deletion was committed.
            transaction.commit();
            LOG.logInfo(methodName, "Purged {0} execution log entries", deleted);
        }
        catch (SQLException e)
        {
            LOG.logWarning(methodName, e, "Execution log purge failed");
        }
    }
}
