/*
 * Switches the connection's current Oracle session to a given NLS_LANGUAGE with ALTER SESSION,
 * passing the value through CoreUtils.escapeSqlParameter before placing it inside the quoted
 * literal.
 */
package jaltenix.css.oracle.ebs.environment;

import jaltenix.css.core.util.CoreUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

public final class OracleNlsSessionLanguageSetter {

    private final Connection mConnection;

    public OracleNlsSessionLanguageSetter(Connection pConnection) {
        mConnection = Objects.requireNonNull(pConnection, "connection");
    }

    public void setLanguage(String pLanguage) throws SQLException {
        try (Statement stmt = mConnection.createStatement()) {
            stmt.execute("ALTER SESSION SET NLS_LANGUAGE = '" + CoreUtils.escapeSqlParameter(pLanguage) + "'");
        }
    }
}
