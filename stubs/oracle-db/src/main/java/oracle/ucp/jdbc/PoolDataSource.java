/*
 * Declares a small subset of the members of UCP's PoolDataSource, which also has getters for its
 * settings.
 */
package oracle.ucp.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;

/**
 * Stand-in for Oracle's pool data source, with the members the EBS plug-in calls (see
 * {@link PoolDataSourceImpl}).
 */
public interface PoolDataSource
{
    Connection getConnection() throws SQLException;

    String getConnectionPoolName();

    void setConnectionPoolName(String pPoolName);

    void setConnectionFactoryClassName(String pClassName);

    void setURL(String pUrl);

    void setUser(String pUser);

    void setPassword(String pPassword);

    void setInitialPoolSize(int pSize);

    void setMinPoolSize(int pSize);

    void setMaxPoolSize(int pSize);

    void setValidateConnectionOnBorrow(boolean pValidate);

    void setSQLForValidateConnection(String pSql);

    void setInactiveConnectionTimeout(int pSeconds);

    void setTimeToLiveConnectionTimeout(int pSeconds);

    void setConnectionWaitDuration(Duration pDuration);

    void setAbandonedConnectionTimeout(int pSeconds);

    void setConnectionHarvestTriggerCount(int pCount);

    void setMaxConnectionReuseTime(long pSeconds);

    void setSecondsToTrustIdleConnection(int pSeconds);

    void setConnectionProperty(String pName, String pValue);

    void setCreateConnectionInBorrowThread(boolean pInBorrowThread);

    void registerConnectionInitializationCallback(ConnectionInitializationCallback pCallback);
}
