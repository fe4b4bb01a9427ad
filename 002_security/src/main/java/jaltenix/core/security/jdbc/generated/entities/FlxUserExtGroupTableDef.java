/*
 * Describes ff.FLX_USER_EXT_GROUP as one shared instance with three numeric id columns and a
 * creation timestamp, plus a factory for FlxUserExtGroupDBRow.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxUserExtGroupDBRow;

import java.sql.Types;

/**
 * Table ff.FLX_USER_EXT_GROUP.
 */
public class FlxUserExtGroupTableDef extends FlexDBTable<FlxUserExtGroupDBRow>
{
    /**
     * Created at class initialization and returned by FlxUserExtGroupGenDBRow.getDef and
     * getTableDef.
     */
    private static final FlxUserExtGroupTableDef sSingleton = new FlxUserExtGroupTableDef();

    private FlxUserExtGroupTableDef()
    {
        // Positions 0 to 3 track the _INDEX constants in FlxUserExtGroupGenDBRow, and {0} refers
        // to USER_EXT_GROUP_ID.
        super("ff.FLX_USER_EXT_GROUP", new int[] {0},
            new FlexLongDBColumn(0, "USER_EXT_GROUP_ID", Types.NUMERIC, "UserExtGroupId"),
            new FlexLongDBColumn(1, "USER_ID", Types.NUMERIC, "UserId"),
            new FlexLongDBColumn(2, "GROUP_ID", Types.NUMERIC, "GroupId"),
            new FlexTimestampDBColumn(3, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"));
    }

    public static FlxUserExtGroupTableDef singleton()
    {
        return sSingleton;
    }

    /**
     * Each call returns a separate FlxUserExtGroupDBRow instance.
     */
    @Override
    public FlxUserExtGroupDBRow createRowInstance()
    {
        return new FlxUserExtGroupDBRow();
    }
}
