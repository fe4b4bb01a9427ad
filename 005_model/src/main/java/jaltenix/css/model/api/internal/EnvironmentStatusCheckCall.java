/*
 * Wraps one environment id in an async API call. The call's body runs the environment API's
 * connection test for that id and returns the response.
 */
package jaltenix.css.model.api.internal;

import jaltenix.core.dataaccess.api.internal.AbstractAsyncAPICall;
import jaltenix.css.core.environment.CSSEnvironmentTestResponse;
import jaltenix.css.model.api.EnvironmentAPI;

/**
 * Tests the connection of one environment on the environment status pool, as the caller.
 */
public class EnvironmentStatusCheckCall extends AbstractAsyncAPICall<CSSEnvironmentTestResponse>
{
    /**
     * Set once at construction; toString also shows it, so separate calls can be told apart.
     */
    private final Long mEnvironmentId;

    public EnvironmentStatusCheckCall(Long pEnvironmentId)
    {
        mEnvironmentId = pEnvironmentId;
    }

    @Override
    protected CSSEnvironmentTestResponse call0()
    {
        return new EnvironmentAPI().testConnection(mEnvironmentId);
    }

    @Override
    public String toString()
    {
        return "EnvironmentStatusCheckCall[" + mEnvironmentId + "]";
    }
}
