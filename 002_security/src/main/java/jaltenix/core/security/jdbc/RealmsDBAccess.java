package jaltenix.core.security.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.jdbc.entities.FlxRealmDBRow;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads the security realm rows.
 */
public class RealmsDBAccess extends FlexDBAccess
{
    public RealmsDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    public List<FlxRealmDBRow> getAllRealmRows() throws SQLException
    {
        FlexDBOrderByCriteria orderBy = FlxRealmDBRow.getTableDef().createOrderByCriteria();
        orderBy.ascending(FlxRealmDBRow.REALMORDER_INDEX).ascending(FlxRealmDBRow.REALMID_INDEX);
        return FlxRealmDBRow.getTableDef().selectAll(getTransaction(), null, orderBy, -1);
    }

    /**
     * The id of the realm Shiro knows by pRealmName: the local realm's internal name (fdRealm)
     * stands for the JDBC realm row, any other name for the realm row of that name. Null if none.
     */
    public Long getRealmIdFromInternalOrConfiguredName(String pRealmName) throws SQLException
    {
        FlexDBQueryCriteria criteria = FlxRealmDBRow.getTableDef().createQueryCriteria();
        if (FlexCoreSecurityServicesConstants.JDBC_REALM_NAME.equals(pRealmName))
        {
            criteria.andEqual(FlxRealmDBRow.REALMCLASS_INDEX, FlexCoreSecurityServicesConstants.JDBC_SHIRO_REALM_CLASS);
        }
        else
        {
            criteria.andEqual(FlxRealmDBRow.REALMNAME_INDEX, pRealmName);
        }
        FlxRealmDBRow row = FlxRealmDBRow.getTableDef().selectFirst(getTransaction(), criteria);
        return row == null ? null : row.getRealmId();
    }
}
