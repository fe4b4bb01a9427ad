package oracle.ucp.admin;

import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;

/**
 * Stand-in for Oracle's pool manager: pools registered by name, refreshed, stopped and destroyed.
 */
public interface UniversalConnectionPoolManager
{
    void createConnectionPool(UniversalConnectionPoolAdapter pAdapter) throws UniversalConnectionPoolException;

    void refreshConnectionPool(String pPoolName) throws UniversalConnectionPoolException;

    void stopConnectionPool(String pPoolName) throws UniversalConnectionPoolException;

    void destroyConnectionPool(String pPoolName) throws UniversalConnectionPoolException;
}
