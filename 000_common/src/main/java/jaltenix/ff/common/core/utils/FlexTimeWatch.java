package jaltenix.ff.common.core.utils;

import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * Measures the time from construction to stop() and logs it (FINE) under the given name.
 */
public class FlexTimeWatch {
    private final FlexLogger mLogger;
    private final String mName;
    private final long mStart = System.nanoTime();

    public FlexTimeWatch(FlexLogger pLogger, String pName) {
        mLogger = pLogger;
        mName = pName;
    }

    public void stop() {
        long millis = (System.nanoTime() - mStart) / 1_000_000L;
        mLogger.logFine(mName, "{0} took {1} ms", mName, millis);
    }
}
