/*
 * Runs as a singleton daily task under the internal user, starting once migrations have finished.
 * Each run reads the retention from the general settings and selects the plug-in version purge
 * candidates whose updated-on time is before the cutoff. It deletes their rows in one transaction
 * and collects their folders along the way. The folders are deleted only after the commit, so a
 * failed transaction leaves the files in place for the next run.
 */
package jaltenix.css.model.api.internal;

import jaltenix.core.dataaccess.api.internal.PeriodicTaskRunner;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.jdbc.entities.PluginVersionDBRow;
import jaltenix.css.model.jdbc.generated.queries.plugin.PluginVersionPurgeCandidatesQuery;
import jaltenix.css.model.jdbc.generated.queries.plugin.PluginVersionPurgeCandidatesQueryResultRow;
import jaltenix.css.model.plugin.PluginZIP;
import jaltenix.css.model.settings.CSSSettings;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Once a day removes the plug-in versions that have not been active for PLUGIN_VERSION_PURGE_DAYS
 * (general setting, default 30): their folder under the plugins root and their PLUGIN_VERSION row.
 */
public class PurgeBot extends PeriodicTaskRunner
{
    private static final String CLZ_NAM = PurgeBot.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    private static final long INTERVAL_MS = TimeUnit.DAYS.toMillis(1);
    private static final String PURGE_DAYS_SETTING = "PLUGIN_VERSION_PURGE_DAYS";
    private static final PurgeBot sSingleton = new PurgeBot();

    private PurgeBot()
    {
        super(INTERVAL_MS);
    }

    public static PurgeBot singleton()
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
        // Polls once a second until migrations are done; a stop request ends the wait.
        while (!CSSServer.singleton().isAllMigrationsCompleted() && !isStopped())
        {
            FlexCommonUtils.sleep(1000L);
        }
    }

    @Override
    protected void periodicTaskInvoke0()
    {
        final String methodName = "periodicTaskInvoke0";
        int days = CSSSettings.singleton().getGeneralSettingsProperties().getInteger(PURGE_DAYS_SETTING, 30);
        // For example, with 30 days the cutoff is now minus 2,592,000,000 ms: a candidate updated
        // 31 days ago qualifies, while one updated 29 days ago waits for a later run.
        Timestamp cutoff = new Timestamp(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
        try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, null))
        {
            PluginVersionPurgeCandidatesQuery query = new PluginVersionPurgeCandidatesQuery();
            List<File> directoriesToDelete = new ArrayList<>();
            // Only the age is filtered here; which versions count as candidates at all is decided
            // by the query itself.
            query.createQueryCriteria().andBefore(PluginVersionPurgeCandidatesQueryResultRow.UPDATEDON_INDEX, cutoff);
            for (PluginVersionPurgeCandidatesQueryResultRow candidate : query.selectAll(transaction, -1))
            {
                LOG.logInfo(methodName, "Purging plugin {0} version {1}", candidate.getCode(), candidate.getPluginVersion());
                // The folder path is resolved from the code and version now and kept until after
                // the commit.
                directoriesToDelete.add(new File(PluginZIP.getPluginVersionDirectoryOnServer(candidate.getCode(), candidate.getPluginVersion())));
                // Each row is read again with a lock before it is deleted, and a row that has gone
                // since the query ran is skipped.
                PluginVersionDBRow row = PluginVersionDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction, candidate.getPluginVersionId());
                if (row != null)
                {
                    row.delete(transaction);
                }
            }
            // Folders are removed only after the commit, so a rollback never leaves version rows
            // whose folders are already gone.
            transaction.commit();
            for (File directory : directoriesToDelete)
            {
                FlexFileUtils.deleteDirectorySafely(directory);
            }
        }
        catch (SQLException e)
        {
            // The run is logged and tried again at the next interval; when the exception comes
            // before the commit, the collected folders are not deleted.
            LOG.logWarning(methodName, e, "Plugin version purge failed");
        }
    }
}
