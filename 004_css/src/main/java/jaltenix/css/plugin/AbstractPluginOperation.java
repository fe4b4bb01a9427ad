package jaltenix.css.plugin;

import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

/**
 * Base of a plug-in operation (the class plugin.json names for an operation type). PluginWorker
 * creates it with the deserialized execution context and calls validate, execute and cleanup.
 */
public abstract class AbstractPluginOperation<C extends ExecutionContext>
{
    private final C mExecutionContext;

    protected AbstractPluginOperation(final C pExecutionContext)
    {
        mExecutionContext = pExecutionContext;
    }

    public C getExecutionContext()
    {
        return mExecutionContext;
    }

    /**
     * Checks the context before execute; throws to stop the execution.
     */
    public abstract void validate() throws FlexCheckedException;

    public abstract PluginResult execute() throws FlexCheckedException;

    /**
     * Runs after execute, also when it failed. Does nothing by default.
     */
    public void cleanup()
    {
    }

    /**
     * The plug-in's metadata source. Operations that read metadata override this; by default there is none.
     */
    protected IMetadataSource getMetadataSource()
    {
        return null;
    }
}
