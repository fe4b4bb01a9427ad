/*
 * Prepares an Oracle EBS database session so EBS APIs can run as a given user and responsibility.
 * initialize runs a fixed sequence on one connection: set the DD-MON-RR date format if the session
 * uses another, resolve the responsibility and user names to ids, call fnd_global.apps_initialize
 * with them, and for HRMS or PAY modules insert an fnd_sessions row. Each lookup requires exactly
 * one matching row and raises SQLException otherwise, so a failure stops the sequence before the
 * APPS context is set. Every setting applies to the current database session, so it holds only for
 * later work on this same connection.
 */
package jaltenix.css.oracle.ebs.environment;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

public final class OracleApiSessionInitializer {

    private static final FlexLogger LOG = FlexLogger.getLogger(OracleApiSessionInitializer.class.getName());
    private static final String REQUIRED_NLS_DATE_FORMAT = "DD-MON-RR";
    private final Connection mConnection;

    public OracleApiSessionInitializer(Connection pConnection) {
        mConnection = Objects.requireNonNull(pConnection, "connection");
    }

    /**
     * The context must be non-null, and an empty user or responsibility name fails with
     * SQLException. The responsibility is looked up before the user, so when both names are wrong
     * the responsibility error is the one reported.
     */
    public void initialize(OracleApiSessionContext pSessionContext) throws SQLException {
        String methodName = "initialize";
        Objects.requireNonNull(pSessionContext, "sessionContext");
        LOG.logFiner(methodName, "Initializing EBS API session for user {0}, responsibility {1}, module {2}",
                new Object[] { pSessionContext.ebsUserName(), pSessionContext.responsibilityName(),
                        pSessionContext.coreModuleName() });

        ensureNlsDateFormat();

        ResponsibilityDetails responsibilityDetails = lookupResponsibilityDetails(
                pSessionContext.responsibilityName());
        long userId = lookupUserId(pSessionContext.ebsUserName());

        appsInitialize(userId, responsibilityDetails.responsibilityId(), responsibilityDetails.applicationId());

        // Only HRMS and PAY get the fnd_sessions row; other modules stop after apps_initialize.
        if (requiresFndSession(pSessionContext.coreModuleName())) {
            createFndSession();
        }
    }

    /**
     * Skips the ALTER SESSION when the current mask already equals DD-MON-RR, ignoring case; a
     * null reading, from an empty query result, always leads to the ALTER.
     */
    private void ensureNlsDateFormat() throws SQLException {
        String currentFormat = readNlsDateFormat();
        if (REQUIRED_NLS_DATE_FORMAT.equalsIgnoreCase(currentFormat)) {
            return;
        }

        try (Statement stmt = mConnection.createStatement()) {
            stmt.execute("ALTER SESSION SET NLS_DATE_FORMAT = '" + REQUIRED_NLS_DATE_FORMAT + "'");
        }
    }

    /**
     * Returns null when nls_session_parameters has no NLS_DATE_FORMAT row.
     */
    private String readNlsDateFormat() throws SQLException {
        String sql = """
                SELECT value
                FROM   nls_session_parameters
                WHERE  parameter = 'NLS_DATE_FORMAT'
                """;
        try (PreparedStatement stmt = mConnection.prepareStatement(sql);
             ResultSet rs = stmt.executeQuery()) {
            if (rs.next()) {
                return rs.getString(1);
            }
        }
        return null;
    }

    /**
     * The name match is exact and case-sensitive. A responsibility is active when its end_date is
     * null or not before today: nvl turns a null end_date into sysdate + 1, and an end_date of
     * today still passes the trunc(sysdate) test. Zero or several active rows both raise
     * SQLException.
     */
    private ResponsibilityDetails lookupResponsibilityDetails(String pResponsibilityName) throws SQLException {
        if (FlexCommonUtils.isEmpty(pResponsibilityName)) {
            throw new SQLException("Responsibility name is required for EBS API session initialization");
        }

        String sql = """
                SELECT fr.responsibility_key
                ,      fr.responsibility_id
                ,      fr.application_id
                FROM   fnd_responsibility_vl fr
                WHERE  fr.responsibility_name = ?
                AND    nvl(fr.end_date, sysdate + 1) >= trunc(sysdate)
                """;
        try (PreparedStatement stmt = mConnection.prepareStatement(sql)) {
            stmt.setString(1, pResponsibilityName);
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("No responsibility found for name [" + pResponsibilityName + "]");
                }
                ResponsibilityDetails details = new ResponsibilityDetails(
                        rs.getLong("RESPONSIBILITY_ID"),
                        rs.getLong("APPLICATION_ID"),
                        rs.getString("RESPONSIBILITY_KEY")
                );
                if (rs.next()) {
                    throw new SQLException("Multiple responsibilities found for name [" + pResponsibilityName + "]");
                }
                return details;
            }
        }
    }

    /**
     * The name is upper-cased before the lookup, so "jdoe" matches a stored "JDOE"; exactly one
     * row must match.
     */
    private long lookupUserId(String pEbsUserName) throws SQLException {
        if (FlexCommonUtils.isEmpty(pEbsUserName)) {
            throw new SQLException("EBS user name is required for EBS API session initialization");
        }

        String sql = """
                SELECT user_id
                FROM   fnd_user
                WHERE  user_name = ?
                """;
        try (PreparedStatement stmt = mConnection.prepareStatement(sql)) {
            stmt.setString(1, pEbsUserName.toUpperCase());
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("No EBS user found for name [" + pEbsUserName + "]");
                }
                long userId = rs.getLong("USER_ID");
                if (rs.next()) {
                    throw new SQLException("Multiple EBS users found for name [" + pEbsUserName + "]");
                }
                return userId;
            }
        }
    }

    /**
     * Sets the EBS user, responsibility and application context for this database session; the
     * argument order is user id, then responsibility id, then application id.
     */
    private void appsInitialize(long pUserId, long pResponsibilityId, long pApplicationId) throws SQLException {
        try (CallableStatement stmt = mConnection.prepareCall("{call fnd_global.apps_initialize(?, ?, ?)}")) {
            stmt.setLong(1, pUserId);
            stmt.setLong(2, pResponsibilityId);
            stmt.setLong(3, pApplicationId);
            stmt.execute();
        }
    }

    /**
     * Inserts a row keyed by the current database session id, with today's date as the effective
     * date; each initialize call for HRMS or PAY runs it again, so a repeated call inserts another
     * row.
     */
    private void createFndSession() throws SQLException {
        String sql = """
                INSERT INTO fnd_sessions (session_id, effective_date)
                VALUES (userenv('sessionid'), sysdate)
                """;
        try (PreparedStatement stmt = mConnection.prepareStatement(sql)) {
            stmt.executeUpdate();
        }
    }

    private boolean requiresFndSession(String pCoreModuleName) {
        // Trimmed, case-insensitive test, so " pay " qualifies.
        return FlexCommonUtils.isNotEmpty(pCoreModuleName) && ("HRMS".equalsIgnoreCase(pCoreModuleName.trim())
                || "PAY".equalsIgnoreCase(pCoreModuleName.trim()));
    }

    /**
     * Holds the ids passed to apps_initialize together with the responsibility key read from the
     * same row.
     */
    private record ResponsibilityDetails(long responsibilityId, long applicationId, String responsibilityKey) {
    }
}
