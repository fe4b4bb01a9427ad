/*
 * Describes ff.FLX_USER_ATTR_DEF as one shared instance: a numeric id column followed by name,
 * default value and four Created/Updated columns, plus a factory for FlxUserAttrDefDBRow.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxUserAttrDefDBRow;

import java.sql.Types;

/**
 * Table ff.FLX_USER_ATTR_DEF.
 */
public class FlxUserAttrDefTableDef extends FlexDBTable<FlxUserAttrDefDBRow>
{
    /**
     * Created when the class initializes. FlxUserAttrDefGenDBRow.getDef and getTableDef both hand
     * out this object.
     */
    private static final FlxUserAttrDefTableDef sSingleton = new FlxUserAttrDefTableDef();

    private FlxUserAttrDefTableDef()
    {
        // Positions 0 to 6 here must stay equal to the _INDEX constants in FlxUserAttrDefGenDBRow.
        // The array {0} refers to FD_USER_ATTR_DEF_ID, which is declared NUMERIC but built as a
        // FlexLongDBColumn, matching its Long accessors.
        super("ff.FLX_USER_ATTR_DEF", new int[] {0},
            new FlexLongDBColumn(0, "FD_USER_ATTR_DEF_ID", Types.NUMERIC, "FdUserAttrDefId"),
            new FlexStringDBColumn(1, "ATTRIBUTE_NAME", Types.VARCHAR, "AttributeName"),
            new FlexStringDBColumn(2, "DEFAULT_VALUE", Types.VARCHAR, "DefaultValue"),
            new FlexTimestampDBColumn(3, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(4, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(5, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(6, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"));
    }

    public static FlxUserAttrDefTableDef singleton()
    {
        return sSingleton;
    }

    @Override
    public FlxUserAttrDefDBRow createRowInstance()
    {
        return new FlxUserAttrDefDBRow();
    }
}
