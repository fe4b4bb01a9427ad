/*
 * Each borrow first takes a permit from a semaphore sized to the maximum pool size, then reuses
 * the most recently returned idle connection or opens a new one, and wraps it in a proxy that
 * rejects further calls once closed. The semaphore also marks the pool's generation: `stop` drops
 * it, so a connection returned afterwards no longer matches the current semaphore and is closed
 * instead of kept idle.
 */
package oracle.ucp.jdbc;

import jaltenix.stubs.oracledb.OracleClient;

import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for Oracle's pool data source: a pool of connections to the Oracle database stand-in,
 * each opened by {@link OracleClient#connect}. At most the maximum pool size is lent at once, a
 * borrow waits up to the wait duration, idle connections are validated on borrow, and the
 * initialization callback runs on each new connection. Closing a lent connection gives it back.
 * Pool sizes below the maximum, timeouts, harvesting, reuse time and connection properties are
 * accepted and not applied.
 */
public class PoolDataSourceImpl implements PoolDataSource, UniversalConnectionPoolAdapter
{
    private final Deque<Connection> mIdleConnections = new ArrayDeque<>();
    private String mPoolName;
    private String mUrl;
    private String mUser;
    private String mPassword;
    private int mMaxPoolSize = Integer.MAX_VALUE;
    private boolean mValidateOnBorrow;
    private String mValidationSql;
    private Duration mWaitDuration = Duration.ZERO;
    private ConnectionInitializationCallback mCallback;
    private Semaphore mPermits;

    @Override
    public Connection getConnection() throws SQLException
    {
        Semaphore permits = start();
        try
        {
            if (!permits.tryAcquire(mWaitDuration.toMillis(), TimeUnit.MILLISECONDS))
            {
                throw new SQLException("No connection of pool " + mPoolName + " free within " + mWaitDuration);
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new SQLException(e);
        }
        try
        {
            return lend(getPhysicalConnection(), permits);
        }
        catch (SQLException | RuntimeException e)
        {
            permits.release();
            throw e;
        }
    }

    /**
     * Registers the pool with the manager on its first borrow, as the manager destroys pools by
     * name.
     */
    private synchronized Semaphore start() throws SQLException
    {
        if (mPermits == null)
        {
            try
            {
                UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager().createConnectionPool(this);
            }
            catch (UniversalConnectionPoolException e)
            {
                throw new SQLException(e.getMessage(), e);
            }
            mPermits = new Semaphore(mMaxPoolSize);
        }
        return mPermits;
    }

    private Connection getPhysicalConnection() throws SQLException
    {
        Connection connection;
        while ((connection = pollIdleConnection()) != null)
        {
            if (!mValidateOnBorrow || isValid(connection))
            {
                return connection;
            }
            closeQuietly(connection);
        }
        connection = OracleClient.connect(mUrl, mUser, mPassword);
        try
        {
            if (mCallback != null)
            {
                mCallback.initialize(connection);
            }
        }
        catch (SQLException | RuntimeException e)
        {
            closeQuietly(connection);
            throw e;
        }
        return connection;
    }

    private synchronized Connection pollIdleConnection()
    {
        return mIdleConnections.poll();
    }

    private boolean isValid(Connection pConnection)
    {
        try (Statement statement = pConnection.createStatement())
        {
            statement.execute(mValidationSql);
            return true;
        }
        catch (SQLException e)
        {
            return false;
        }
    }

    private Connection lend(Connection pConnection, Semaphore pPermits)
    {
        AtomicBoolean returned = new AtomicBoolean();
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Connection.class}, (proxy, method, args) ->
        {
            if ("close".equals(method.getName()))
            {
                if (returned.compareAndSet(false, true))
                {
                    giveBack(pConnection, pPermits);
                }
                return null;
            }
            if ("isClosed".equals(method.getName()) && returned.get())
            {
                return true;
            }
            if (returned.get())
            {
                throw new SQLException("Connection has been closed");
            }
            try
            {
                return method.invoke(pConnection, args);
            }
            catch (InvocationTargetException e)
            {
                throw e.getCause();
            }
        });
    }

    private synchronized void giveBack(Connection pConnection, Semaphore pPermits) throws SQLException
    {
        pPermits.release();
        if (pPermits == mPermits && !pConnection.isClosed())
        {
            mIdleConnections.push(pConnection);
        }
        else
        {
            closeQuietly(pConnection);
        }
    }

    public synchronized void closeIdleConnections()
    {
        mIdleConnections.forEach(PoolDataSourceImpl::closeQuietly);
        mIdleConnections.clear();
    }

    /**
     * Connections lent before the stop are closed when they come back; a later borrow starts the
     * pool again.
     */
    public synchronized void stop()
    {
        mPermits = null;
        closeIdleConnections();
    }

    private static void closeQuietly(Connection pConnection)
    {
        try
        {
            pConnection.close();
        }
        catch (SQLException ignored)
        {
        }
    }

    @Override
    public String getConnectionPoolName()
    {
        return mPoolName;
    }

    @Override
    public void setConnectionPoolName(String pPoolName)
    {
        mPoolName = pPoolName;
    }

    @Override
    public void setURL(String pUrl)
    {
        mUrl = pUrl;
    }

    @Override
    public void setUser(String pUser)
    {
        mUser = pUser;
    }

    @Override
    public void setPassword(String pPassword)
    {
        mPassword = pPassword;
    }

    @Override
    public void setMaxPoolSize(int pSize)
    {
        mMaxPoolSize = pSize;
    }

    @Override
    public void setValidateConnectionOnBorrow(boolean pValidate)
    {
        mValidateOnBorrow = pValidate;
    }

    @Override
    public void setSQLForValidateConnection(String pSql)
    {
        mValidationSql = pSql;
    }

    @Override
    public void setConnectionWaitDuration(Duration pDuration)
    {
        mWaitDuration = pDuration;
    }

    @Override
    public void registerConnectionInitializationCallback(ConnectionInitializationCallback pCallback)
    {
        mCallback = pCallback;
    }

    /**
     * The class name is ignored, and connections always come from `OracleClient.connect`. Oracle's
     * pool, in contrast, creates connections through the named factory class and fails to start
     * without one.
     */
    @Override
    public void setConnectionFactoryClassName(String pClassName)
    {
    }

    @Override
    public void setInitialPoolSize(int pSize)
    {
    }

    @Override
    public void setMinPoolSize(int pSize)
    {
    }

    @Override
    public void setInactiveConnectionTimeout(int pSeconds)
    {
    }

    @Override
    public void setTimeToLiveConnectionTimeout(int pSeconds)
    {
    }

    @Override
    public void setAbandonedConnectionTimeout(int pSeconds)
    {
    }

    @Override
    public void setConnectionHarvestTriggerCount(int pCount)
    {
    }

    @Override
    public void setMaxConnectionReuseTime(long pSeconds)
    {
    }

    @Override
    public void setSecondsToTrustIdleConnection(int pSeconds)
    {
    }

    @Override
    public void setConnectionProperty(String pName, String pValue)
    {
    }

    @Override
    public void setCreateConnectionInBorrowThread(boolean pInBorrowThread)
    {
    }
}
