/*
 * Every 5 seconds, once all migrations have completed, takes the ready request rows in one
 * transaction. For each row it looks up the active plug-in version of the row's application type,
 * inserts a RUNNING execution row for it, and marks the request RUNNING with a start time; a
 * request whose lookup throws is marked FAILED instead. Only after that transaction commits are
 * the new execution ids handed to CSSAPIExecutor as ExecutionWorker tasks, and each worker later
 * ends its execution.
 */
package jaltenix.css.model.execution;

import jaltenix.core.dataaccess.api.internal.PeriodicTaskRunner;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.api.internal.CSSAPIExecutor;
import jaltenix.css.model.cache.ActivePluginDetailsCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.enums.CSSRequestStatusEnum;
import jaltenix.css.model.jdbc.RequestDBAccess;
import jaltenix.css.model.jdbc.entities.ExecutionDBRow;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks up READY requests: each becomes an EXECUTION row of its application type's active plug-in
 * version, the request turns RUNNING, and an ExecutionWorker runs it on the execution pool.
 */
public class SubmitWorker extends PeriodicTaskRunner
{
    private static final String CLZ_NAM = SubmitWorker.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * 5000 ms between polls, so a ready request waits up to about five seconds before it is picked
     * up.
     */
    private static final long INTERVAL_MS = 5000L;
    private static final SubmitWorker sSingleton = new SubmitWorker();

    private SubmitWorker()
    {
        super(INTERVAL_MS);
    }

    public static SubmitWorker singleton()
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
        // The same startup wait as ScheduleWorker: nothing is submitted until all migrations have
        // completed or the worker stops.
        while (!CSSServer.singleton().isAllMigrationsCompleted() && !isStopped())
        {
            FlexCommonUtils.sleep(1000L);
        }
    }

    @Override
    protected void periodicTaskInvoke0()
    {
        // Only ids from a committed batch reach this loop; on a database error the list comes back
        // empty and nothing is submitted.
        for (Long executionId : submitReadyRequests())
        {
            CSSAPIExecutor.singleton().submitWorkflowExecution(new ExecutionWorker(executionId));
        }
    }

    /**
     * Turns every READY request into a new execution; returns the execution ids. A request whose
     * application type has no active plug-in fails.
     */
    private List<Long> submitReadyRequests()
    {
        final String methodName = "submitReadyRequests";
        List<Long> executionIds = new ArrayList<>();
        try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, null))
        {
            // One timestamp serves the whole batch, so every execution and request handled in this
            // pass gets the same start or end time.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            for (RequestDBRow request : new RequestDBAccess(transaction).getReadyRequestRows())
            {
                Long pluginVersionId;
                try
                {
                    // valueOf throws IllegalArgumentException for an unknown application type
                    // name; that and any runtime exception from the cache lands in the catch
                    // below.
                    pluginVersionId = ActivePluginDetailsCache.singleton()
                        .getActivePluginDetails(CSSApplicationTypeEnum.valueOf(request.getApplicationType())).getActivePluginVersionId();
                }
                catch (RuntimeException e)
                {
                    LOG.logWarning(methodName, e, "Request {0} cannot run", request.getRequestId());
                    // The failed request is written in the same batch transaction, so once
                    // committed it is no longer READY and is not retried at the next poll.
                    request.setRequestStatus(CSSRequestStatusEnum.FAILED.name());
                    request.setEndTime(now);
                    request.update(transaction);
                    continue;
                }
                ExecutionDBRow execution = ExecutionDBRow.getTableDef().createNewRow(transaction);
                execution.setRequestId(request.getRequestId());
                execution.setPluginVersionId(pluginVersionId);
                // The execution status uses the request status names; ExecutionWorker later
                // overwrites it with COMPLETED or FAILED.
                execution.setExecutionStatus(CSSRequestStatusEnum.RUNNING.name());
                execution.setStartTime(now);
                execution.insert(transaction);
                request.setRequestStatus(CSSRequestStatusEnum.RUNNING.name());
                request.setStartTime(now);
                request.update(transaction);
                LOG.logInfo(methodName, "Request {0} submitted as execution {1}", request.getRequestId(), execution.getExecutionId());
                executionIds.add(execution.getExecutionId());
            }
            transaction.commit();
        }
        catch (SQLException e)
        {
            LOG.logWarning(methodName, e, "Unable to submit ready requests");
            // Cleared because the batch was not committed, or not surely so; the ids may name rows
            // that were never stored, and no worker must run them.
            executionIds.clear();
        }
        return executionIds;
    }
}
