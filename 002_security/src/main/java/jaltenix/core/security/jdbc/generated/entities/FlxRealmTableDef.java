/*
 * Defines table ff.FLX_REALM as one eagerly created instance. The private constructor passes the
 * table name, an index array and twenty typed column definitions to FlexDBTable, and
 * createRowInstance produces the FlxRealmDBRow subclass that the table hands out.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxRealmDBRow;

import java.sql.Types;

/**
 * Table ff.FLX_REALM.
 */
public class FlxRealmTableDef extends FlexDBTable<FlxRealmDBRow>
{
    private static final FlxRealmTableDef sSingleton = new FlxRealmTableDef();

    private FlxRealmTableDef()
    {
        // Each column's first argument is its slot position and must equal the matching *_INDEX in
        // FlxRealmGenDBRow; its last argument must equal the matching *_NAME. The int array lists
        // only position 0, REALM_ID. REALM_ORDER, CONNECT_TIMEOUT and READ_TIMEOUT use
        // FlexIntegerDBColumn with Types.INTEGER, in line with the Integer casts in the row
        // getters. REALM_ID pairs FlexLongDBColumn with Types.NUMERIC for its Long getter.
        super("ff.FLX_REALM", new int[] {0},
            new FlexLongDBColumn(0, "REALM_ID", Types.NUMERIC, "RealmId"),
            new FlexStringDBColumn(1, "REALM_NAME", Types.VARCHAR, "RealmName"),
            new FlexStringDBColumn(2, "REALM_CLASS", Types.VARCHAR, "RealmClass"),
            new FlexStringDBColumn(3, "IS_ACTIVE", Types.VARCHAR, "IsActive"),
            new FlexIntegerDBColumn(4, "REALM_ORDER", Types.INTEGER, "RealmOrder"),
            new FlexStringDBColumn(5, "REALM_CONFIG", Types.VARCHAR, "RealmConfig"),
            new FlexStringDBColumn(6, "USER_SEARCH_BASE", Types.VARCHAR, "UserSearchBase"),
            new FlexStringDBColumn(7, "USER_SEARCH_FILTER", Types.VARCHAR, "UserSearchFilter"),
            new FlexStringDBColumn(8, "URL", Types.VARCHAR, "Url"),
            new FlexStringDBColumn(9, "SYSTEM_USER_NAME", Types.VARCHAR, "SystemUserName"),
            new FlexStringDBColumn(10, "SYSTEM_PASSWORD", Types.VARCHAR, "SystemPassword"),
            new FlexIntegerDBColumn(11, "CONNECT_TIMEOUT", Types.INTEGER, "ConnectTimeout"),
            new FlexIntegerDBColumn(12, "READ_TIMEOUT", Types.INTEGER, "ReadTimeout"),
            new FlexStringDBColumn(13, "FOLLOW_REFERRALS", Types.VARCHAR, "FollowReferrals"),
            new FlexStringDBColumn(14, "IS_GROUP_MAPPING_ENABLED", Types.VARCHAR, "IsGroupMappingEnabled"),
            new FlexStringDBColumn(15, "GROUP_ATTRIBUTE_NAME", Types.VARCHAR, "GroupAttributeName"),
            new FlexTimestampDBColumn(16, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(17, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(18, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(19, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"));
    }

    /**
     * Returns the instance built when the class is initialised; there is no lazy creation or
     * locking.
     */
    public static FlxRealmTableDef singleton()
    {
        return sSingleton;
    }

    /**
     * Returns a new, empty row on each call.
     */
    @Override
    public FlxRealmDBRow createRowInstance()
    {
        return new FlxRealmDBRow();
    }
}
