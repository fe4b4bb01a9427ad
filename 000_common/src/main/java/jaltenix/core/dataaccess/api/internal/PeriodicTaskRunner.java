/*
 * Runs a subclass's task in a loop on whichever thread calls run, after setting that thread's user
 * name, and removes the thread's root context when the loop ends. Between runs the loop waits on
 * mLock for the interval. wakeup and stop change their flags under the same lock and notify it, so
 * a waiting loop returns early. An unchecked exception from a run is logged and the loop goes on;
 * an interrupt during the wait ends it.
 */
package jaltenix.core.dataaccess.api.internal;

import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * A background task that runs periodicTaskInvoke0 every interval until stopped, as the user named
 * by getDefaultUserName. wakeup runs it again at once.
 */
public abstract class PeriodicTaskRunner implements Runnable
{
    private static final String CLZ_NAM = PeriodicTaskRunner.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final long mIntervalMillis;
    private final Object mLock = new Object();
    /**
     * Volatile so that the loop and isStopped see a stop made on another thread, even when they
     * read it outside the lock.
     */
    private volatile boolean mStopped;
    /**
     * Read and written only while holding mLock.
     */
    private boolean mWakeup;

    protected PeriodicTaskRunner(long pIntervalMillis)
    {
        mIntervalMillis = pIntervalMillis;
    }

    protected abstract void periodicTaskInvoke0();

    protected abstract String getDefaultUserName();

    /**
     * Waits before the first run; by default not at all.
     */
    protected void startupDelay()
    {
    }

    @Override
    public void run()
    {
        // The thread's context must already hold a user profile here, or this call fails before
        // the loop starts.
        FlexContext.singleton().getUserProfile().setUserName(getDefaultUserName());
        try
        {
            runUntilStopped();
        }
        finally
        {
            // Runs even when startupDelay or the loop throws, so the pool thread never keeps this
            // task's context.
            FlexContext.singleton().removeRootContext();
        }
    }

    private void runUntilStopped()
    {
        final String methodName = "run";
        startupDelay();
        while (!mStopped)
        {
            try
            {
                periodicTaskInvoke0();
            }
            catch (RuntimeException e)
            {
                // Only RuntimeException is caught; an Error leaves the loop and reaches the
                // finally in run.
                LOG.logWarning(methodName, e, "Ignoring error in periodic task {0}", getClass().getSimpleName());
            }
            synchronized (mLock)
            {
                // A wakeup or stop that arrives while the task is running is seen here, so the
                // task runs again at once or the loop ends, instead of waiting out the interval.
                if (!mWakeup && !mStopped)
                {
                    try
                    {
                        // The wait ends on timeout, on notify or spuriously; in each case the loop
                        // checks mStopped and runs the task again.
                        mLock.wait(mIntervalMillis);
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                        mStopped = true;
                    }
                }
                // Cleared after every pass, so several wakeups made before this point cause a
                // single extra run.
                mWakeup = false;
            }
        }
    }

    public void wakeup()
    {
        synchronized (mLock)
        {
            mWakeup = true;
            mLock.notifyAll();
        }
    }

    public void stop()
    {
        synchronized (mLock)
        {
            mStopped = true;
            // A task already running finishes first; a waiting loop wakes up and exits without
            // another run.
            mLock.notifyAll();
        }
    }

    public boolean isStopped()
    {
        return mStopped;
    }
}
