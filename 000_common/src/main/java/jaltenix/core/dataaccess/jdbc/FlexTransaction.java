/*
 * Each constructor call pushes the new transaction onto a per-thread chain: it remembers the
 * thread's current transaction as its previous one and becomes current, and close pops it off
 * again. getConnection opens the JDBC connection only on first use, with auto-commit off, so a
 * transaction that never touches the database never holds one. Changed rows and commit trackers
 * are collected during the work; commit runs each row's _beforeCommit, then commits the
 * connection, then calls the trackers. Use it in try-with-resources so close always runs.
 */
package jaltenix.core.dataaccess.jdbc;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * One database transaction on one connection. The newest open transaction of a thread is its
 * current one ({@link #getCurrent()}); closing a transaction that was not committed rolls it back.
 * The connection comes from the JNDI data source java:comp/env/jdbc/flexdbDS in the server, or
 * else from the JDBC URL in the system properties flex.jdbc.url / flex.jdbc.user /
 * flex.jdbc.password.
 */
public class FlexTransaction implements AutoCloseable
{
    private static final String CLZ_NAM = FlexTransaction.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public static final String JNDI_DATA_SOURCE = "java:comp/env/jdbc/flexdbDS";

    /**
     * Top of this thread's chain of open transactions; earlier ones are reached through mPrevious.
     */
    private static final ThreadLocal<FlexTransaction> sCurrent = new ThreadLocal<>();
    private static volatile DataSource sDataSource;
    /**
     * The JNDI lookup is tried once; after it fails, every later connection comes from
     * DriverManager.
     */
    private static volatile boolean sJndiChecked;

    private final String mClassName;
    private final String mMethodName;
    private final Object mIdentity;
    private final FlexTransaction mPrevious;
    private Connection mConnection;
    /**
     * Insertion-ordered and without duplicates, so each changed row gets one _beforeCommit call,
     * in the order it was first registered.
     */
    private final Set<FlexDBRow<?, ?>> mChangedRows = new LinkedHashSet<>();
    private final List<FlexCommitTracker> mCommitTrackers = new ArrayList<>();
    private boolean mClosed;

    public FlexTransaction(String pClassName, String pMethodName, Object pIdentity)
    {
        mClassName = pClassName;
        mMethodName = pMethodName;
        mIdentity = pIdentity;
        // The previous transaction is captured before this one becomes current, and close relies
        // on it to restore the chain.
        mPrevious = sCurrent.get();
        sCurrent.set(this);
    }

    /**
     * The newest open transaction of this thread, or null.
     */
    public static FlexTransaction getCurrent()
    {
        return sCurrent.get();
    }

    /**
     * Static, so it also serves callers without a transaction, such as the query generator; the
     * caller owns the returned connection and must close it.
     */
    public static Connection openConnection() throws SQLException
    {
        // Any naming or runtime failure of the lookup counts as no data source, and the system
        // properties are used instead.
        if (!sJndiChecked)
        {
            try
            {
                sDataSource = (DataSource) new InitialContext().lookup(JNDI_DATA_SOURCE);
            }
            catch (NamingException | RuntimeException e)
            {
                sDataSource = null;
            }
            sJndiChecked = true;
        }
        if (sDataSource != null)
        {
            return sDataSource.getConnection();
        }
        String url = System.getProperty("flex.jdbc.url");
        if (url == null)
        {
            throw new SQLException("No data source " + JNDI_DATA_SOURCE + " and no flex.jdbc.url setting.");
        }
        return DriverManager.getConnection(url, System.getProperty("flex.jdbc.user"), System.getProperty("flex.jdbc.password"));
    }

    public Connection getConnection() throws SQLException
    {
        if (mClosed)
        {
            throw new SQLException("Transaction " + this + " is closed.");
        }
        // The first call opens the connection; later calls return the same one until close
        // releases it.
        if (mConnection == null)
        {
            mConnection = openConnection();
            // With auto-commit off, every statement belongs to this transaction until commit or
            // the rollback in close.
            mConnection.setAutoCommit(false);
        }
        return mConnection;
    }

    /**
     * Rows inserted or updated in this transaction get their _beforeCommit call at commit.
     */
    public void registerChangedRow(FlexDBRow<?, ?> pRow)
    {
        mChangedRows.add(pRow);
    }

    public void addCommitTracker(FlexCommitTracker pTracker)
    {
        // A tracker equal to one already added is skipped, so it runs once per commit.
        if (!mCommitTrackers.contains(pTracker))
        {
            mCommitTrackers.add(pTracker);
        }
    }

    public void commit() throws SQLException
    {
        final String methodName = "commit";
        // Iterates over a copy, so rows registered from inside a _beforeCommit call do not break
        // the loop; those are cleared along with the rest.
        for (FlexDBRow<?, ?> row : new ArrayList<>(mChangedRows))
        {
            row._beforeCommit();
        }
        mChangedRows.clear();
        // Without a connection nothing was sent to the database, so only the row hooks and
        // trackers run.
        if (mConnection != null)
        {
            mConnection.commit();
        }
        // Trackers run only after the database commit succeeded; a runtime failure in one is
        // logged and the rest still run. The list is then emptied so a later commit does not
        // repeat them.
        for (FlexCommitTracker tracker : new ArrayList<>(mCommitTrackers))
        {
            try
            {
                tracker.afterCommit();
            }
            catch (RuntimeException e)
            {
                LOG.logWarning(methodName, e, "Ignoring error of commit tracker {0}", tracker);
            }
        }
        mCommitTrackers.clear();
    }

    /**
     * Rolls back what was not committed, releases the connection and makes the previous
     * transaction of this thread current again.
     */
    @Override
    public void close()
    {
        final String methodName = "close";
        // A repeated call returns at once.
        if (mClosed)
        {
            return;
        }
        mClosed = true;
        try
        {
            if (mConnection != null)
            {
                // whatever was not committed is undone
                try
                {
                    mConnection.rollback();
                }
                finally
                {
                    // The connection is closed even when the rollback fails.
                    mConnection.close();
                }
            }
        }
        catch (SQLException e)
        {
            LOG.logWarning(methodName, e, "Error closing transaction {0}", this);
        }
        finally
        {
            mConnection = null;
            // Only the thread's current transaction restores the chain; closing an older one while
            // a newer one is current leaves the newer one in place. A previous transaction that is
            // already closed is not made current again; the thread's slot is cleared instead.
            if (sCurrent.get() == this)
            {
                if (mPrevious != null && !mPrevious.mClosed)
                {
                    sCurrent.set(mPrevious);
                }
                else
                {
                    sCurrent.remove();
                }
            }
        }
    }

    @Override
    public String toString()
    {
        return mClassName + "." + mMethodName + "[" + mIdentity + "]";
    }
}
