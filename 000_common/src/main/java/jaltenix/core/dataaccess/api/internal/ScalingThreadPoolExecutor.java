package jaltenix.core.dataaccess.api.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool that starts new threads up to its maximum before it queues work (a plain
 * ThreadPoolExecutor queues first and grows only when the queue is full). Threads above the core
 * size end after the keep-alive time.
 */
public class ScalingThreadPoolExecutor extends ThreadPoolExecutor
{
    private ScalingThreadPoolExecutor(int pCore, int pMax, long pKeepAlive, TimeUnit pUnit, ScalingQueue pQueue,
                                      ThreadFactory pFactory)
    {
        super(pCore, pMax, pKeepAlive, pUnit, pQueue, pFactory, (r, executor) -> {
            // all threads busy: queue it after all
            try
            {
                executor.getQueue().put(r);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                throw new RejectedExecutionException(e);
            }
        });
    }

    public static ExecutorService newScalingThreadPool(int pCore, int pMax, long pKeepAlive, TimeUnit pUnit,
                                                       ThreadFactory pFactory)
    {
        return new ScalingThreadPoolExecutor(pCore, pMax, pKeepAlive, pUnit, new ScalingQueue(), pFactory);
    }

    /**
     * Accepts an offer only when an idle thread is waiting for it, so that the pool adds a thread
     * instead; the rejection handler then queues the task once the pool is at its maximum.
     */
    private static class ScalingQueue extends LinkedTransferQueue<Runnable>
    {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean offer(Runnable pRunnable)
        {
            return tryTransfer(pRunnable);
        }
    }
}
