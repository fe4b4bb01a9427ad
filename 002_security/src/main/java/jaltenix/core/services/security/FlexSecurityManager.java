package jaltenix.core.services.security;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Decides whether the current user may perform an action, from the rows of FF.FLX_PERMISSION
 * (APPLICATION_OWNER, OBJECT_TYPE, ACTION_TYPE, OBJECT_ID, GROUP_ID). Rows without OBJECT_ID are
 * the global permissions of an object type; rows with one are the object-level permissions of
 * that object and, once an object has any, they replace the global ones for it. A user holds a
 * permission through the groups he is a member of; the internal user and administrators hold
 * every permission.
 */
public class FlexSecurityManager
{
    private static final String CLZ_NAM = FlexSecurityManager.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private static final String PERMISSION_SQL = "SELECT 1 FROM ff.FLX_PERMISSION fp"
        + " WHERE fp.APPLICATION_OWNER = ? AND fp.OBJECT_TYPE = ? AND fp.ACTION_TYPE = ?"
        + " AND fp.GROUP_ID IN (SELECT fug.GROUP_ID FROM ff.FLX_USER_GROUP fug WHERE fug.USER_ID = ?)"
        + " AND (fp.OBJECT_ID = ? OR (fp.OBJECT_ID IS NULL AND NOT EXISTS (SELECT 1 FROM ff.FLX_PERMISSION op"
        + " WHERE op.APPLICATION_OWNER = fp.APPLICATION_OWNER AND op.OBJECT_TYPE = fp.OBJECT_TYPE AND op.OBJECT_ID = ?)))";

    FlexSecurityManager()
    {
    }

    /**
     * Whether the current user may perform pActionCode on the object pObjectId of type
     * pObjectTypeCode, or on the type as a whole when pObjectId is null.
     */
    public boolean isActionPermitted(String pObjectTypeCode, String pActionCode, Long pObjectId)
    {
        final String methodName = "isActionPermitted";
        LOG.logFinerEntering(methodName, pObjectTypeCode, pActionCode, pObjectId);
        boolean permitted;
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        if (FlexAccessChecker.isAdministrator())
        {
            permitted = true;
        }
        else if (profile == null || profile.getUserInternalId() == null)
        {
            permitted = false;
        }
        else
        {
            FlexTransaction current = FlexTransaction.getCurrent();
            try
            {
                if (current != null)
                {
                    permitted = hasPermission(current, profile.getUserInternalId(), pObjectTypeCode, pActionCode, pObjectId);
                }
                else
                {
                    try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, null))
                    {
                        permitted = hasPermission(transaction, profile.getUserInternalId(), pObjectTypeCode, pActionCode, pObjectId);
                    }
                }
            }
            catch (SQLException e)
            {
                throw new FlexFrameworkException(e);
            }
        }
        LOG.logFinerExiting(methodName, permitted);
        return permitted;
    }

    private static boolean hasPermission(FlexTransaction pTransaction, Long pUserId, String pObjectTypeCode, String pActionCode,
                                         Long pObjectId) throws SQLException
    {
        try (PreparedStatement ps = pTransaction.getConnection().prepareStatement(PERMISSION_SQL))
        {
            ps.setString(1, FlexSettingsProviderFactory.getInstance().getApplicationOwner().name());
            ps.setString(2, pObjectTypeCode);
            ps.setString(3, pActionCode);
            ps.setLong(4, pUserId);
            ps.setObject(5, pObjectId, Types.BIGINT);
            ps.setObject(6, pObjectId, Types.BIGINT);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next();
            }
        }
    }
}
