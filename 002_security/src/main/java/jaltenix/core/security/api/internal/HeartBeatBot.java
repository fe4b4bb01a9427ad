/*
 * Refreshes this server's row in the server registry through FlexServerRegistryAPI as a periodic
 * task under the user name "heartbeat", every 60,000 ms (one minute).
 */
package jaltenix.core.security.api.internal;

import jaltenix.core.dataaccess.api.internal.PeriodicTaskRunner;
import jaltenix.core.security.api.FlexServerRegistryAPI;
import jaltenix.core.security.jdbc.FlexServerRegistryDBAccess;

/**
 * Registers this server in the server registry every minute.
 */
public class HeartBeatBot extends PeriodicTaskRunner
{
    private static final HeartBeatBot sSingleton = new HeartBeatBot();

    private HeartBeatBot()
    {
        super(60_000L);
    }

    public static HeartBeatBot singleton()
    {
        return sSingleton;
    }

    @Override
    protected String getDefaultUserName()
    {
        return "heartbeat";
    }

    @Override
    protected void periodicTaskInvoke0()
    {
        // The heartbeat is written to the registry first, then this server's own base URL is
        // cached through cacheHeartBeat.
        new FlexServerRegistryAPI().registerHeartBeat();
        FlexServerRegistryAPI.cacheHeartBeat(FlexServerRegistryDBAccess.getOwnBaseUrl());
    }
}
