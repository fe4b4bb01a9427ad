package jaltenix.core.dataaccess.utils;

/**
 * Per-thread marker of internal (system) execution: work the server does on its own behalf, for
 * which access checks always apply and remote calls use the system credentials.
 */
public final class FlexCoreContext
{
    private static final FlexCoreContext sSingleton = new FlexCoreContext();

    private final ThreadLocal<Integer> mInternalDepth = ThreadLocal.withInitial(() -> 0);

    private FlexCoreContext()
    {
    }

    public static FlexCoreContext singleton()
    {
        return sSingleton;
    }

    public boolean isInternalExecution()
    {
        return mInternalDepth.get() > 0;
    }

    public void initiateInternalExecution()
    {
        mInternalDepth.set(mInternalDepth.get() + 1);
    }

    public void endInternalExecution()
    {
        int depth = mInternalDepth.get() - 1;
        if (depth <= 0)
        {
            mInternalDepth.remove();
        }
        else
        {
            mInternalDepth.set(depth);
        }
    }
}
