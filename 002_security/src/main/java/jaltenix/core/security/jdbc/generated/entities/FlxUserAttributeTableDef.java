/*
 * Describes ff.FLX_USER_ATTRIBUTE as one shared instance: three numeric id columns, a text value
 * and four Created/Updated columns, plus a factory for FlxUserAttributeDBRow.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxUserAttributeDBRow;

import java.sql.Types;

/**
 * Table ff.FLX_USER_ATTRIBUTE.
 */
public class FlxUserAttributeTableDef extends FlexDBTable<FlxUserAttributeDBRow>
{
    /**
     * Initialized with the class. getDef and getTableDef in FlxUserAttributeGenDBRow return this
     * same object.
     */
    private static final FlxUserAttributeTableDef sSingleton = new FlxUserAttributeTableDef();

    private FlxUserAttributeTableDef()
    {
        // Column positions 0 to 7 must equal the _INDEX constants in FlxUserAttributeGenDBRow. The
        // three NUMERIC columns use FlexLongDBColumn to match the Long accessors, and {0} refers
        // to FD_USER_ATTRIBUTE_ID.
        super("ff.FLX_USER_ATTRIBUTE", new int[] {0},
            new FlexLongDBColumn(0, "FD_USER_ATTRIBUTE_ID", Types.NUMERIC, "FdUserAttributeId"),
            new FlexLongDBColumn(1, "USER_ID", Types.NUMERIC, "UserId"),
            new FlexLongDBColumn(2, "FD_USER_ATTR_DEF_ID", Types.NUMERIC, "FdUserAttrDefId"),
            new FlexStringDBColumn(3, "ATTRIBUTE_VALUE", Types.VARCHAR, "AttributeValue"),
            new FlexTimestampDBColumn(4, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(5, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(6, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(7, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"));
    }

    public static FlxUserAttributeTableDef singleton()
    {
        return sSingleton;
    }

    /**
     * Returns a separate new row on every call.
     */
    @Override
    public FlxUserAttributeDBRow createRowInstance()
    {
        return new FlxUserAttributeDBRow();
    }
}
