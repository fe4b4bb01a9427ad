/*
 * Describes table ff.FLX_GROUP as one eagerly built instance. The private constructor hands the
 * table name, an index array and nine typed column definitions to FlexDBTable, and
 * createRowInstance supplies the FlxGroupDBRow subclass that the table works with.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxGroupDBRow;

import java.sql.Types;

/**
 * Table ff.FLX_GROUP.
 */
public class FlxGroupTableDef extends FlexDBTable<FlxGroupDBRow>
{
    private static final FlxGroupTableDef sSingleton = new FlxGroupTableDef();

    private FlxGroupTableDef()
    {
        // Column positions 0 to 8 must equal the *_INDEX constants in FlxGroupGenDBRow. The int
        // array lists only position 0, GROUP_ID, which is the one value the row's inbound
        // conversions never set.
        super("ff.FLX_GROUP", new int[] {0},
            new FlexLongDBColumn(0, "GROUP_ID", Types.NUMERIC, "GroupId"),
            new FlexStringDBColumn(1, "GROUP_NAME", Types.VARCHAR, "GroupName"),
            new FlexStringDBColumn(2, "DESCRIPTION", Types.VARCHAR, "Description"),
            new FlexStringDBColumn(3, "IS_ACTIVE", Types.VARCHAR, "IsActive"),
            new FlexStringDBColumn(4, "APPLICATION_OWNER", Types.VARCHAR, "ApplicationOwner"),
            new FlexTimestampDBColumn(5, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(6, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(7, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(8, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"));
    }

    public static FlxGroupTableDef singleton()
    {
        return sSingleton;
    }

    /**
     * Returns a new, empty row on each call.
     */
    @Override
    public FlxGroupDBRow createRowInstance()
    {
        return new FlxGroupDBRow();
    }
}
