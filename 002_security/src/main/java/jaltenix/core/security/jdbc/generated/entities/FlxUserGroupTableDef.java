/*
 * Describes the ff.FLX_USER_GROUP table to the FlexDBTable framework: the table name, an index
 * array holding only column 0, and seven typed columns, each pairing a database column name and
 * JDBC type with an attribute name. One instance is created eagerly and reached through
 * singleton(), and createRowInstance hands the framework empty FlxUserGroupDBRow objects for this
 * table.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxUserGroupDBRow;

import java.sql.Types;

/**
 * Table ff.FLX_USER_GROUP.
 */
public class FlxUserGroupTableDef extends FlexDBTable<FlxUserGroupDBRow>
{
    /**
     * Built during class initialization, so it already exists when singleton() is first called;
     * the private constructor keeps it the only instance.
     */
    private static final FlxUserGroupTableDef sSingleton = new FlxUserGroupTableDef();

    private FlxUserGroupTableDef()
    {
        // Column positions 0 to 6 follow argument order; the ids are NUMERIC, the audit times
        // TIMESTAMP and the audit users VARCHAR.
        super("ff.FLX_USER_GROUP", new int[] {0},
            new FlexLongDBColumn(0, "USER_GROUP_ID", Types.NUMERIC, "UserGroupId"),
            new FlexLongDBColumn(1, "USER_ID", Types.NUMERIC, "UserId"),
            new FlexLongDBColumn(2, "GROUP_ID", Types.NUMERIC, "GroupId"),
            new FlexTimestampDBColumn(3, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(4, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(5, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(6, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"));
    }

    public static FlxUserGroupTableDef singleton()
    {
        return sSingleton;
    }

    @Override
    public FlxUserGroupDBRow createRowInstance()
    {
        return new FlxUserGroupDBRow();
    }
}
