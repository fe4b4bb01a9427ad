/*
 * Runs a single execution, given by id, as a pool task. It sets the thread's user to the internal
 * user, builds the execution context in its own committed transaction, and hands that context to
 * ExecutionEngine. A second transaction then stamps both the execution row and its request row
 * with COMPLETED or FAILED and one end time. Any exception from context building or the engine
 * becomes FAILED, and a SEVERE entry is queued in FlexLogBuffer first. The root context is removed
 * in every case, so nothing set for this run stays on the thread.
 */
package jaltenix.css.model.execution;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.css.model.enums.CSSRequestStatusEnum;
import jaltenix.css.model.execution.engine.ExecutionEngine;
import jaltenix.css.model.execution.plugin.FlexLogBuffer;
import jaltenix.css.model.jdbc.entities.ExecutionDBRow;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.pojo.ExecutionLogsDataObject;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;

/**
 * Runs one execution on the execution pool: builds its context, runs the plug-in through the
 * execution engine and ends the execution and its request as COMPLETED or FAILED.
 */
public class ExecutionWorker implements Runnable
{
    private static final String CLZ_NAM = ExecutionWorker.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final Long mExecutionId;

    public ExecutionWorker(Long pExecutionId)
    {
        mExecutionId = pExecutionId;
    }

    @Override
    public void run()
    {
        final String methodName = "run";
        LOG.logInfoEntering(methodName, mExecutionId);
        // The run is not tied to a user call, so the internal user is set before any transaction
        // is opened; the finally block below removes this context again.
        FlexContext.singleton().getUserProfile().setUserName(FlexCoreSecurityServicesConstants.FLEX_INTERNAL_USER_NAME);
        try
        {
            ExecutionContext context;
            // The context is built and committed in a short transaction of its own, which is
            // closed before execute starts, so no database transaction stays open while the
            // plug-in runs.
            try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, mExecutionId))
            {
                context = new ExecutionContextFactory(transaction).get(mExecutionId);
                transaction.commit();
            }
            new ExecutionEngine(context).execute();
            // Reached only when execute returns normally; any exception thrown by it skips this
            // line and goes to the catch.
            finish(CSSRequestStatusEnum.COMPLETED);
        }
        catch (Exception e)
        {
            LOG.logWarning(methodName, e, "Execution {0} failed", mExecutionId);
            // Queues the error text as an execution log entry, so the cause is stored with the
            // execution and not only in the server log.
            logFailure(e);
            finish(CSSRequestStatusEnum.FAILED);
        }
        finally
        {
            FlexContext.singleton().removeRootContext();
        }
        LOG.logInfoExiting(methodName);
    }

    private void logFailure(Exception pException)
    {
        ExecutionLogsDataObject log = new ExecutionLogsDataObject();
        log.setExecutionId(mExecutionId);
        log.setLogTime(new Timestamp(System.currentTimeMillis()));
        log.setLogLevel(Level.SEVERE.getName());
        log.setSource(CLZ_NAM);
        log.setMessage(FlexCommonUtils.extractErrorMessage(pException, 10));
        FlexLogBuffer.getInstance().add(log);
    }

    /**
     * Ends the execution and its request with pStatus.
     */
    private void finish(CSSRequestStatusEnum pStatus)
    {
        final String methodName = "finish";
        // Locks the execution row and then its request row, and commits both changes together; a
        // SQLException is only logged, and the rows then keep their earlier status.
        try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, mExecutionId))
        {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            ExecutionDBRow execution = ExecutionDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction, mExecutionId);
            execution.setExecutionStatus(pStatus.name());
            execution.setEndTime(now);
            execution.update(transaction);
            RequestDBRow request = RequestDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction, execution.getRequestId());
            request.setRequestStatus(pStatus.name());
            request.setEndTime(now);
            request.update(transaction);
            transaction.commit();
        }
        catch (SQLException e)
        {
            LOG.logSevere(methodName, e, "Unable to end execution {0} as {1}", mExecutionId, pStatus);
        }
    }

    @Override
    public String toString()
    {
        return "ExecutionWorker[" + mExecutionId + "]";
    }
}
