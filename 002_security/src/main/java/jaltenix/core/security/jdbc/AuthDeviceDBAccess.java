/*
 * Deletes a user's remembered two-factor devices whose expiry time has passed, within the caller's
 * transaction.
 */
package jaltenix.core.security.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Remembered two-factor devices of users.
 */
public class AuthDeviceDBAccess extends FlexDBAccess
{
    public AuthDeviceDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    public int deleteExpiredDevicesForUser(Long pUserId) throws SQLException
    {
        // Rows expiring exactly now are kept because the comparison is strictly less than.
        try (PreparedStatement ps = getTransaction().getConnection()
            .prepareStatement("DELETE FROM ff.FLX_AUTH_DEVICE WHERE USER_ID = ? AND EXPIRES_ON < ?"))
        {
            // setLong unboxes pUserId, so a null id throws NullPointerException before the
            // statement runs.
            ps.setLong(1, pUserId);
            ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            // Returns the number of rows deleted; nothing is committed here.
            return ps.executeUpdate();
        }
    }
}
