package jaltenix.css.oracle.ebs.environment;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A pooled connection with its session language set. While it is cached (pinned to a thread for an
 * entity), close leaves it open; otherwise close returns it to the pool.
 */
public class ConnectionWrapper {
    private static final String CLZ_NAM = ConnectionWrapper.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final Connection mConnection;
    private boolean mCached;

    /**
     * Sets NLS_LANGUAGE on the session when a language is given. If that fails the connection goes
     * back to the pool and the error is thrown.
     */
    public ConnectionWrapper(Connection pConnection, String pNlsLanguage) throws SQLException {
        mConnection = pConnection;
        if (FlexCommonUtils.isNotEmpty(pNlsLanguage)) {
            try {
                new OracleNlsSessionLanguageSetter(pConnection).setLanguage(pNlsLanguage);
            } catch (SQLException e) {
                pConnection.close();
                throw e;
            }
        }
    }

    public Connection getConnection() {
        return mConnection;
    }

    public void setCached(boolean pCached) {
        mCached = pCached;
    }

    public void close() {
        final String methodName = "close";
        if (mCached) {
            return;
        }
        try {
            mConnection.close();
        } catch (SQLException e) {
            LOG.logWarning(methodName, e, "Failed to return connection to the pool.");
        }
    }
}
