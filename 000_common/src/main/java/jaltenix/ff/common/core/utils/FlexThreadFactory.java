/*
 * Names each thread with the given prefix and an atomic counter starting at 1, so concurrent calls
 * never share a number, and makes all of them daemon or not as chosen at construction.
 */
package jaltenix.ff.common.core.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named "&lt;name&gt;-&lt;n&gt;".
 */
public class FlexThreadFactory implements ThreadFactory {
    private final String mName;
    private final boolean mDaemon;
    private final AtomicInteger mCount = new AtomicInteger();

    public FlexThreadFactory(String pName, boolean pDaemon) {
        mName = pName;
        mDaemon = pDaemon;
    }

    @Override
    public Thread newThread(Runnable pRunnable) {
        Thread thread = new Thread(pRunnable, mName + "-" + mCount.incrementAndGet());
        thread.setDaemon(mDaemon);
        return thread;
    }
}
