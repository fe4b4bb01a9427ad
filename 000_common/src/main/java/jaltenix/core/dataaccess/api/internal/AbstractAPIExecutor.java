package jaltenix.core.dataaccess.api.internal;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;

import java.util.concurrent.ExecutionException;

/**
 * Base of the API executors, which run API calls on their thread pools.
 */
public abstract class AbstractAPIExecutor
{
    /**
     * Rethrows the failure of a pool call: the call's own unchecked exception (or Error) as it is,
     * anything else wrapped in FlexFrameworkException. An interrupt is kept on the thread.
     */
    protected void handleException(Exception pException)
    {
        Throwable cause = pException;
        if (pException instanceof ExecutionException && pException.getCause() != null)
        {
            cause = pException.getCause();
        }
        if (pException instanceof InterruptedException)
        {
            Thread.currentThread().interrupt();
        }
        if (cause instanceof RuntimeException runtimeException)
        {
            throw runtimeException;
        }
        if (cause instanceof Error error)
        {
            throw error;
        }
        throw new FlexFrameworkException(cause);
    }
}
