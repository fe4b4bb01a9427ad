package oracle.ucp.jdbc;

/**
 * Stand-in for Oracle's pool data source factory: hands out stand-in pools.
 */
public class PoolDataSourceFactory
{
    public static PoolDataSource getPoolDataSource()
    {
        return new PoolDataSourceImpl();
    }
}
