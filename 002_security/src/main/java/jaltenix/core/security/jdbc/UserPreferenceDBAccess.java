/*
 * Reads a single preference value of the current user, keyed by preference key and application
 * owner, with plain JDBC in the caller's transaction. The user comes from the FlexUserProfile in
 * FlexContext, so the result depends on who is running the call and not on a parameter. Entry and
 * exit are logged at finer level.
 */
package jaltenix.core.security.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.pojo.FlxUserPreferenceDataObject;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The current user's preferences (ff.FLX_USER_PREFERENCE).
 */
public class UserPreferenceDBAccess extends FlexDBAccess
{
    private static final String CLZ_NAM = UserPreferenceDBAccess.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public UserPreferenceDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    /**
     * The current user's preference pKey of application pApplicationOwner, or null when he has
     * none (or there is no current user).
     */
    public FlxUserPreferenceDataObject getUserPreferenceByKey(String pKey, String pApplicationOwner) throws SQLException
    {
        final String methodName = "getUserPreferenceByKey";
        LOG.logFinerEntering(methodName, pKey, pApplicationOwner);
        FlxUserPreferenceDataObject result = null;
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        // Without a profile or an internal user id no query is run and null is returned.
        if (profile != null && profile.getUserInternalId() != null)
        {
            try (PreparedStatement ps = getTransaction().getConnection().prepareStatement("SELECT FD_USER_PREF_VALUE"
                + " FROM ff.FLX_USER_PREFERENCE WHERE USER_ID = ? AND APPLICATION_OWNER = ? AND FD_USER_PREF_KEY = ?"))
            {
                ps.setLong(1, profile.getUserInternalId());
                ps.setString(2, pApplicationOwner);
                ps.setString(3, pKey);
                try (ResultSet rs = ps.executeQuery())
                {
                    // Only the first matching row is read; any others are ignored.
                    if (rs.next())
                    {
                        // The returned object has only its value set; key and owner are not copied
                        // into it.
                        result = new FlxUserPreferenceDataObject();
                        result.setFdUserPrefValue(rs.getString(1));
                    }
                }
            }
        }
        LOG.logFinerExiting(methodName, result);
        return result;
    }
}
