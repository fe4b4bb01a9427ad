package jaltenix.css.report.instrumentation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Holds the registered instrumentation and calls it. Thread safe: steps and entities call it in parallel.
 */
public class InstrumentationHandler<T>
{
    private final List<T> mInstrumentation = new CopyOnWriteArrayList<>();

    public InstrumentationHandler()
    {
    }

    public InstrumentationHandler(List<? extends T> pInstrumentation)
    {
        if (pInstrumentation != null)
        {
            mInstrumentation.addAll(pInstrumentation);
        }
    }

    public void addInstrumentation(T pInstrumentation)
    {
        mInstrumentation.add(pInstrumentation);
    }

    public List<T> getRegisteredInstrumentation()
    {
        return mInstrumentation;
    }

    /**
     * Calls every registered instrumentation in registration order.
     */
    public void notify(Consumer<T> pFunction)
    {
        mInstrumentation.forEach(pFunction);
    }

    /**
     * True when the result of any instrumentation passes pReducer, e.g. run(i -> i.shouldHide(r), hide -> hide).
     */
    public <R> boolean run(Function<T, R> pFunction, Predicate<R> pReducer)
    {
        return mInstrumentation.stream().map(pFunction).anyMatch(pReducer);
    }
}
