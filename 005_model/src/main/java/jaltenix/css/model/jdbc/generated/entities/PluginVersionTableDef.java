/*
 * Defines css.PLUGIN_VERSION as twelve positioned columns and supplies new PluginVersionDBRow rows
 * and CSSDBQueryCriteria queries for it. The single instance is made eagerly with the class and
 * shared through singleton(), which PluginVersionGenDBRow uses for both of its table lookups.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.PluginVersionDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.PLUGIN_VERSION.
 */
public class PluginVersionTableDef extends FlexDBTable<PluginVersionDBRow>
{
    /**
     * Static final initialization builds the instance once, when the class initializes, and the
     * private constructor keeps it the only one.
     */
    private static final PluginVersionTableDef sSingleton = new PluginVersionTableDef();

    private PluginVersionTableDef()
    {
        // Positions here must equal PluginVersionGenDBRow's _INDEX constants, e.g. INSTALLED_ON at
        // 5 matches INSTALLEDON_INDEX 5; {0} passes the position of PLUGIN_VERSION_ID. IS_ACTIVE
        // is CHAR, and INSTALLED_ON is a TIMESTAMP that the row class casts to java.sql.Timestamp.
        super("css.PLUGIN_VERSION", new int[] {0},
            new FlexLongDBColumn(0, "PLUGIN_VERSION_ID", Types.NUMERIC, "PluginVersionId"),
            new FlexLongDBColumn(1, "PLUGIN_ID", Types.NUMERIC, "PluginId"),
            new FlexStringDBColumn(2, "PLUGIN_VERSION", Types.VARCHAR, "PluginVersion"),
            new FlexStringDBColumn(3, "DESCRIPTION", Types.VARCHAR, "Description"),
            new FlexStringDBColumn(4, "INSTALLED_BY", Types.VARCHAR, "InstalledBy"),
            new FlexTimestampDBColumn(5, "INSTALLED_ON", Types.TIMESTAMP, "InstalledOn"),
            new FlexStringDBColumn(6, "IS_ACTIVE", Types.CHAR, "IsActive"),
            new FlexTimestampDBColumn(7, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(8, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(9, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(10, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"),
            new FlexIntegerDBColumn(11, "VERSION_NUMBER", Types.NUMERIC, "VersionNumber"));
    }

    public static PluginVersionTableDef singleton()
    {
        return sSingleton;
    }

    @Override
    public PluginVersionDBRow createRowInstance()
    {
        return new PluginVersionDBRow();
    }

    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new CSSDBQueryCriteria(this);
    }
}
