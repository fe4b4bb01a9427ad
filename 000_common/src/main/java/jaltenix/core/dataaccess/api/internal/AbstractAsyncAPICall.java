package jaltenix.core.dataaccess.api.internal;

import jaltenix.ff.common.core.context.FlexContext;

import java.util.concurrent.Callable;

/**
 * A call to run on an API pool thread with the context of the thread that created it.
 */
public abstract class AbstractAsyncAPICall<T> implements Callable<T>
{
    private final FlexContext mCallerContext = FlexContext.singleton().copy();

    protected abstract T call0() throws Exception;

    @Override
    public T call() throws Exception
    {
        FlexContext.setCurrent(mCallerContext.copy());
        try
        {
            return call0();
        }
        finally
        {
            FlexContext.singleton().removeRootContext();
        }
    }
}
