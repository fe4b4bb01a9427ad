/*
 * Holds one registry of pools by name for the whole JVM. Refresh, stop and destroy look a pool up
 * by name and throw UniversalConnectionPoolException when that name is not registered.
 */
package oracle.ucp.admin;

import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.jdbc.PoolDataSourceImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Oracle's pool manager: one per JVM, holding the stand-in pools by name. A pool
 * registers itself when it lends its first connection.
 */
public class UniversalConnectionPoolManagerImpl implements UniversalConnectionPoolManager
{
    private static final UniversalConnectionPoolManagerImpl INSTANCE = new UniversalConnectionPoolManagerImpl();

    private final Map<String, PoolDataSourceImpl> mPools = new ConcurrentHashMap<>();

    public static UniversalConnectionPoolManager getUniversalConnectionPoolManager() throws UniversalConnectionPoolException
    {
        return INSTANCE;
    }

    @Override
    public void createConnectionPool(UniversalConnectionPoolAdapter pAdapter) throws UniversalConnectionPoolException
    {
        PoolDataSourceImpl pool = (PoolDataSourceImpl) pAdapter;
        PoolDataSourceImpl registered = mPools.putIfAbsent(pool.getConnectionPoolName(), pool);
        if (registered != null && registered != pool)
        {
            throw new UniversalConnectionPoolException("Connection pool " + pool.getConnectionPoolName() + " already exists");
        }
    }

    @Override
    public void refreshConnectionPool(String pPoolName) throws UniversalConnectionPoolException
    {
        getPool(pPoolName).closeIdleConnections();
    }

    @Override
    public void stopConnectionPool(String pPoolName) throws UniversalConnectionPoolException
    {
        getPool(pPoolName).stop();
    }

    @Override
    public void destroyConnectionPool(String pPoolName) throws UniversalConnectionPoolException
    {
        getPool(pPoolName).stop();
        mPools.remove(pPoolName);
    }

    private PoolDataSourceImpl getPool(String pPoolName) throws UniversalConnectionPoolException
    {
        PoolDataSourceImpl pool = mPools.get(pPoolName);
        if (pool == null)
        {
            throw new UniversalConnectionPoolException("UCP-45351: connection pool " + pPoolName + " is not registered");
        }
        return pool;
    }
}
