/*
 * Describes the css.RUN_SETTINGS table as one eagerly built shared instance with ten ordered
 * columns. It is what RunSettingsGenDBRow returns from getDef and getTableDef, and it supplies
 * fresh RunSettingsDBRow objects and CSSDBQueryCriteria bound to itself.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.RunSettingsDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.RUN_SETTINGS.
 */
public class RunSettingsTableDef extends FlexDBTable<RunSettingsDBRow>
{
    /**
     * The private constructor and this static final field leave exactly one instance, created at
     * class initialization.
     */
    private static final RunSettingsTableDef sSingleton = new RunSettingsTableDef();

    private RunSettingsTableDef()
    {
        // Positions 0 to 9 equal the *_INDEX constants in RunSettingsGenDBRow, and each last
        // argument equals the matching *_NAME constant; the {0} array refers to RUN_SETTINGS_ID.
        // SETTINGS pairs a CLOB SQL type with the string column type, and VERSION_NUMBER uses the
        // integer column type.
        super("css.RUN_SETTINGS", new int[] {0},
            new FlexLongDBColumn(0, "RUN_SETTINGS_ID", Types.NUMERIC, "RunSettingsId"),
            new FlexLongDBColumn(1, "USER_ID", Types.NUMERIC, "UserId"),
            new FlexStringDBColumn(2, "APPLICATION_TYPE", Types.VARCHAR, "ApplicationType"),
            new FlexStringDBColumn(3, "NAME", Types.VARCHAR, "Name"),
            new FlexStringDBColumn(4, "SETTINGS", Types.CLOB, "Settings"),
            new FlexTimestampDBColumn(5, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(6, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(7, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(8, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"),
            new FlexIntegerDBColumn(9, "VERSION_NUMBER", Types.NUMERIC, "VersionNumber"));
    }

    public static RunSettingsTableDef singleton()
    {
        return sSingleton;
    }

    /**
     * Each call returns a new, separate row object for this table.
     */
    @Override
    public RunSettingsDBRow createRowInstance()
    {
        return new RunSettingsDBRow();
    }

    /**
     * Returns a new criteria object on every call, bound to this shared definition.
     */
    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new CSSDBQueryCriteria(this);
    }
}
