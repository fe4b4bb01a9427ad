/*
 * Defines table css.PLUGIN as twelve positioned columns and creates PluginDBRow rows and
 * CSSDBQueryCriteria queries bound to itself. A single instance, built eagerly and reached through
 * singleton(), is what getTableDef and getDef in PluginGenDBRow return.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.PluginDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.PLUGIN.
 */
public class PluginTableDef extends FlexDBTable<PluginDBRow>
{
    private static final PluginTableDef sSingleton = new PluginTableDef();

    private PluginTableDef()
    {
        // Each column's first argument is its position and must equal the row class's matching
        // _INDEX value; {0} passes the position of PLUGIN_ID. IS_ACTIVE uses Types.CHAR while the
        // other text columns use VARCHAR, and both id columns are Long over NUMERIC.
        super("css.PLUGIN", new int[] {0},
            new FlexLongDBColumn(0, "PLUGIN_ID", Types.NUMERIC, "PluginId"),
            new FlexLongDBColumn(1, "ACTIVE_PLUGIN_VERSION_ID", Types.NUMERIC, "ActivePluginVersionId"),
            new FlexStringDBColumn(2, "APPLICATION_TYPE", Types.VARCHAR, "ApplicationType"),
            new FlexStringDBColumn(3, "CODE", Types.VARCHAR, "Code"),
            new FlexStringDBColumn(4, "NAME", Types.VARCHAR, "Name"),
            new FlexStringDBColumn(5, "DESCRIPTION", Types.VARCHAR, "Description"),
            new FlexStringDBColumn(6, "IS_ACTIVE", Types.CHAR, "IsActive"),
            new FlexTimestampDBColumn(7, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(8, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(9, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(10, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"),
            new FlexIntegerDBColumn(11, "VERSION_NUMBER", Types.NUMERIC, "VersionNumber"));
    }

    public static PluginTableDef singleton()
    {
        return sSingleton;
    }

    @Override
    public PluginDBRow createRowInstance()
    {
        return new PluginDBRow();
    }

    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new CSSDBQueryCriteria(this);
    }
}
