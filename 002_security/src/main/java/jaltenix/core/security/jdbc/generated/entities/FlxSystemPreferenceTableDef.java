/*
 * Describes the ff.FLX_SYSTEM_PREFERENCE table as one shared instance: six columns, each given a
 * position, a database name, a JDBC type and an attribute name, plus a factory for
 * FlxSystemPreferenceDBRow objects.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxSystemPreferenceDBRow;

import java.sql.Types;

/**
 * Table ff.FLX_SYSTEM_PREFERENCE.
 */
public class FlxSystemPreferenceTableDef extends FlexDBTable<FlxSystemPreferenceDBRow>
{
    /**
     * Built eagerly when the class initializes, and the private constructor allows no other
     * instance, so singleton() always returns this same object.
     */
    private static final FlxSystemPreferenceTableDef sSingleton = new FlxSystemPreferenceTableDef();

    private FlxSystemPreferenceTableDef()
    {
        // The array {0} refers to position 0, PREFERENCE_KEY. The positions 0 to 5 given to the
        // columns follow the order in which they are listed.
        super("ff.FLX_SYSTEM_PREFERENCE", new int[] {0},
            new FlexStringDBColumn(0, "PREFERENCE_KEY", Types.VARCHAR, "PreferenceKey"),
            new FlexStringDBColumn(1, "PREFERENCE_VALUE", Types.VARCHAR, "PreferenceValue"),
            new FlexTimestampDBColumn(2, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(3, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(4, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(5, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"));
    }

    public static FlxSystemPreferenceTableDef singleton()
    {
        return sSingleton;
    }

    @Override
    public FlxSystemPreferenceDBRow createRowInstance()
    {
        return new FlxSystemPreferenceDBRow();
    }
}
