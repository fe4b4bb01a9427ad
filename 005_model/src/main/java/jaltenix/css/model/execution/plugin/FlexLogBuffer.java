/*
 * Producers on any thread call add to put entries on an unbounded queue, and one thread running
 * run takes them off and writes them. Each pass of the loop waits a bounded time for a first
 * entry, then takes whatever else is already queued without waiting. Each batch is written by
 * write as one JDBC batch in its own transaction. The loop ends when stop sets the shared volatile
 * flag or the thread is interrupted, and flush then writes what is still queued. A batch that
 * fails is logged and not retried.
 */
package jaltenix.css.model.execution.plugin;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.pojo.ExecutionLogsDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Collects the log entries of running plug-in processes and writes them to css.EXECUTION_LOG in
 * batches, so a chatty process does not cost one database round trip per line.
 */
public class FlexLogBuffer implements Runnable
{
    private static final String CLZ_NAM = FlexLogBuffer.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Created eagerly. Entries queue up but reach the database only while some thread is executing
     * run.
     */
    private static final FlexLogBuffer sInstance = new FlexLogBuffer();

    /**
     * The longest poll waits for a first entry before rechecking mStopped, so on an idle queue
     * stop takes effect within about two seconds.
     */
    private static final long FLUSH_INTERVAL_MS = 2000L;
    /**
     * Upper bound on rows per insert batch. For example, 2500 queued entries are written as 1000,
     * 1000 and 500 over three passes.
     */
    private static final int MAX_BATCH = 1000;
    private static final String INSERT_SQL = "INSERT INTO css.EXECUTION_LOG (REQUEST_ID, EXECUTION_ID, LOG_TIME, LOG_LEVEL, LOG_SOURCE, MESSAGE)"
        + " VALUES (?, ?, ?, ?, ?, ?)";

    /**
     * Unbounded, so add does not block or refuse an entry for lack of capacity.
     */
    private final LinkedBlockingQueue<ExecutionLogsDataObject> mQueue = new LinkedBlockingQueue<>();
    /**
     * Volatile so a stop call from another thread is seen by the run loop.
     */
    private volatile boolean mStopped;

    private FlexLogBuffer()
    {
    }

    public static FlexLogBuffer getInstance()
    {
        return sInstance;
    }

    public void add(ExecutionLogsDataObject pLog)
    {
        mQueue.add(pLog);
    }

    @Override
    public void run()
    {
        final String methodName = "run";
        while (!mStopped)
        {
            try
            {
                // Null means the interval passed with nothing queued. The loop then only rechecks
                // the stop flag.
                ExecutionLogsDataObject first = mQueue.poll(FLUSH_INTERVAL_MS, TimeUnit.MILLISECONDS);
                if (first != null)
                {
                    List<ExecutionLogsDataObject> batch = new ArrayList<>();
                    batch.add(first);
                    // Limit is one less than MAX_BATCH because first is already in the list.
                    // drainTo takes only what is queued now and never waits.
                    mQueue.drainTo(batch, MAX_BATCH - 1);
                    write(batch);
                }
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt status and ends the loop; the final flush still runs.
                Thread.currentThread().interrupt();
                mStopped = true;
            }
            catch (RuntimeException e)
            {
                // A runtime failure loses only the current batch; the loop keeps running for later
                // entries.
                LOG.logWarning(methodName, e, "Ignoring error writing execution logs");
            }
        }
        // Runs after the loop ends. It drains with no limit, so everything left goes out as one
        // batch.
        flush();
    }

    /**
     * Writes every entry collected so far.
     */
    private void flush()
    {
        List<ExecutionLogsDataObject> batch = new ArrayList<>();
        mQueue.drainTo(batch);
        if (!batch.isEmpty())
        {
            write(batch);
        }
    }

    private void write(List<ExecutionLogsDataObject> pBatch)
    {
        final String methodName = "write";
        // Statement and transaction are both closed on every path by try-with-resources.
        try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, null);
             PreparedStatement ps = transaction.getConnection().prepareStatement(INSERT_SQL))
        {
            for (ExecutionLogsDataObject log : pBatch)
            {
                ps.setObject(1, log.getRequestId());
                ps.setObject(2, log.getExecutionId());
                ps.setTimestamp(3, log.getLogTime());
                ps.setString(4, log.getLogLevel());
                ps.setString(5, log.getSource());
                ps.setString(6, log.getMessage());
                ps.addBatch();
            }
            // All rows go in one round trip and are committed together. An SQLException here or
            // earlier drops the whole batch after logging its size.
            ps.executeBatch();
            transaction.commit();
        }
        catch (SQLException e)
        {
            LOG.logWarning(methodName, e, "Unable to write {0} execution log entries", pBatch.size());
        }
    }

    public void stop()
    {
        mStopped = true;
    }
}
