package jaltenix.core.dataaccess.api;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.ff.common.core.context.FlexContext;

/**
 * Base of the API classes. An API object belongs to the user of the thread that made it
 * ({@link #mIdentity}, the user name); each method runs in its own transaction.
 */
public abstract class FlexAPI
{
    protected final String mIdentity;

    protected FlexAPI()
    {
        mIdentity = FlexContext.singleton().getUserProfile() == null ? null
            : FlexContext.singleton().getUserProfile().getUserName();
    }

    protected abstract FlexTransaction initiateTransaction(String pMethodName);

    /**
     * The exception to throw for pCause: API exceptions and other unchecked exceptions as they are,
     * anything else wrapped in FlexFrameworkException.
     */
    protected RuntimeException handleException(Exception pCause)
    {
        if (pCause instanceof FlexAPIException apiException)
        {
            return apiException;
        }
        if (pCause instanceof RuntimeException runtimeException)
        {
            return runtimeException;
        }
        return new FlexFrameworkException(pCause);
    }
}
