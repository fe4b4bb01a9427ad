/*
 * Carries a connection test's result as an immutable serializable value: both fields are set once
 * in the constructor, only read afterwards, and printed by toString.
 */
package jaltenix.css.core.environment;

import java.io.Serializable;

/**
 * Outcome of an environment's test connection: success and a message (may be null).
 */
public class CSSEnvironmentTestResponse implements Serializable {
    /**
     * A fixed serial version lets serialized responses stay readable while the fields keep
     * compatible.
     */
    private static final long serialVersionUID = -5925203461470370126L;

    private final boolean mSuccess;
    private final String mMessage;

    public CSSEnvironmentTestResponse(boolean pSuccess, String pMessage) {
        mSuccess = pSuccess;
        mMessage = pMessage;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "CSSEnvironmentTestResponse{mSuccess=" + mSuccess + ", mMessage=" + mMessage + "}";
    }
}
