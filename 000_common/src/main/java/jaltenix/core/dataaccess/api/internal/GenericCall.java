package jaltenix.core.dataaccess.api.internal;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Runs one method of a new API object (made by its no-argument constructor) on a pool thread,
 * as the caller: the caller's FlexContext travels with the call.
 */
public class GenericCall<T, C> extends AbstractAsyncAPICall<T>
{
    private final Class<C> mAPIClazz;
    private final Function<C, T> mFunction;

    public GenericCall(Class<C> pAPIClazz, Function<C, T> pFunction)
    {
        mAPIClazz = pAPIClazz;
        mFunction = pFunction;
    }

    public GenericCall(Class<C> pAPIClazz, Consumer<C> pConsumer)
    {
        this(pAPIClazz, api -> {
            pConsumer.accept(api);
            return null;
        });
    }

    @Override
    protected T call0() throws Exception
    {
        C api = mAPIClazz.getDeclaredConstructor().newInstance();
        return mFunction.apply(api);
    }

    @Override
    public String toString()
    {
        return "GenericCall[" + mAPIClazz.getSimpleName() + "]";
    }
}
