package oracle.ucp.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for Oracle's connection initialization callback: the stand-in pool runs it on each new
 * connection.
 */
public interface ConnectionInitializationCallback
{
    void initialize(Connection pConnection) throws SQLException;
}
