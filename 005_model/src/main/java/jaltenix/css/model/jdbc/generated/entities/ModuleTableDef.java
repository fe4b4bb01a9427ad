/*
 * Declares the css.MODULE table for the Flex JDBC framework as one shared instance, with eleven
 * columns given by position, physical name, SQL type and attribute name. An int array naming
 * column 0 is passed with the table name. The definition creates ModuleDBRow rows and builds
 * CSSDBQueryCriteria bound to itself.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.ModuleDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.MODULE.
 */
public class ModuleTableDef extends FlexDBTable<ModuleDBRow>
{
    /**
     * Built eagerly at class load; the private constructor makes this the only instance.
     */
    private static final ModuleTableDef sSingleton = new ModuleTableDef();

    private ModuleTableDef()
    {
        // Positions must match ModuleGenDBRow's _INDEX constants. IS_ACTIVE and
        // SECURITY_OVERRIDDEN are CHAR columns read as strings.
        super("css.MODULE", new int[] {0},
            new FlexLongDBColumn(0, "MODULE_ID", Types.NUMERIC, "ModuleId"),
            new FlexLongDBColumn(1, "PLUGIN_ID", Types.NUMERIC, "PluginId"),
            new FlexStringDBColumn(2, "CODE", Types.VARCHAR, "Code"),
            new FlexStringDBColumn(3, "NAME", Types.VARCHAR, "Name"),
            new FlexStringDBColumn(4, "IS_ACTIVE", Types.CHAR, "IsActive"),
            new FlexStringDBColumn(5, "SECURITY_OVERRIDDEN", Types.CHAR, "SecurityOverridden"),
            new FlexTimestampDBColumn(6, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(7, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(8, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(9, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"),
            new FlexIntegerDBColumn(10, "VERSION_NUMBER", Types.NUMERIC, "VersionNumber"));
    }

    public static ModuleTableDef singleton()
    {
        return sSingleton;
    }

    /**
     * Returns a new row on each call.
     */
    @Override
    public ModuleDBRow createRowInstance()
    {
        return new ModuleDBRow();
    }

    /**
     * New criteria on each call, bound to this table.
     */
    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new CSSDBQueryCriteria(this);
    }
}
