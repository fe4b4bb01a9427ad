/*
 * Describes the six columns of a plugin-module result (plugin id, application type, module id,
 * code and two flag columns) and supplies PluginModulesQueryResultRow for each result. The
 * AttributesEnum order sets each column's 1-based index in initStructure and the 0-based slot the
 * row reads. Both stay aligned only while the enum and the select calls keep the same order.
 */
package jaltenix.css.model.jdbc.generated.queries.plugin;

import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.css.model.jdbc.framework.CSSDBGeneratedQuery;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;

public class PluginModulesQuery extends CSSDBGeneratedQuery<PluginModulesQueryResultRow> {

    public static enum AttributesEnum {
        PluginId, ApplicationType, ModuleId, Code, IsActive, SecurityOverridden;

        /**
         * For example IsActive, at ordinal 4, becomes column 5.
         */
        public int columnIndex() {
            return 1 + this.ordinal();
        }

        public int attributeIndex() {
            return this.ordinal();
        }
    }

    private static final String CLZ_NAM = PluginModulesQuery.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    protected void initStructure() {
        this.select(new FlexLongDBColumn(AttributesEnum.PluginId.columnIndex(), "PLUGIN_ID", Types.NUMERIC, AttributesEnum.PluginId.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.ApplicationType.columnIndex(), "APPLICATION_TYPE", Types.VARCHAR, AttributesEnum.ApplicationType.name()));
        this.select(new FlexLongDBColumn(AttributesEnum.ModuleId.columnIndex(), "MODULE_ID", Types.NUMERIC, AttributesEnum.ModuleId.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.Code.columnIndex(), "CODE", Types.VARCHAR, AttributesEnum.Code.name()));
        // IS_ACTIVE and SECURITY_OVERRIDDEN are CHAR columns read through the string column type,
        // so the row exposes them as String rather than boolean.
        this.select(new FlexStringDBColumn(AttributesEnum.IsActive.columnIndex(), "IS_ACTIVE", Types.CHAR, AttributesEnum.IsActive.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.SecurityOverridden.columnIndex(), "SECURITY_OVERRIDDEN", Types.CHAR, AttributesEnum.SecurityOverridden.name()));
    }

    @Override
    public PluginModulesQueryResultRow createRowInstance() {
        return new PluginModulesQueryResultRow();
    }

    protected FlexLogger getLogger() {
        return LOG;
    }
}
