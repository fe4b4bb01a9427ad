/*
 * Describes the six columns of a plugin details result (plugin id, name, code, application type,
 * active plugin version id and plugin version) and supplies ActivePluginDetailsQueryResultRow for
 * each result. AttributesEnum positions drive both sides: initStructure gives each column its
 * 1-based column index, and the row reads by the 0-based attribute index. Unlike
 * PluginModulesQuery, it extends FlexDBGeneratedQuery directly rather than CSSDBGeneratedQuery.
 */
package jaltenix.css.model.jdbc.generated.queries.plugin;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBGeneratedQuery;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;

public class ActivePluginDetailsQuery extends FlexDBGeneratedQuery<ActivePluginDetailsQueryResultRow> {

    public static enum AttributesEnum {
        PluginId, Name, Code, ApplicationType, ActivePluginVersionId, PluginVersion;

        public int columnIndex() {
            // For the last constant, PluginVersion at ordinal 5, this yields column 6, matching
            // the six select calls.
            return 1 + this.ordinal();
        }

        public int attributeIndex() {
            return this.ordinal();
        }
    }

    private static final String CLZ_NAM = ActivePluginDetailsQuery.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    protected void initStructure() {
        this.select(new FlexLongDBColumn(AttributesEnum.PluginId.columnIndex(), "PLUGIN_ID", Types.NUMERIC, AttributesEnum.PluginId.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.Name.columnIndex(), "NAME", Types.VARCHAR, AttributesEnum.Name.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.Code.columnIndex(), "CODE", Types.VARCHAR, AttributesEnum.Code.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.ApplicationType.columnIndex(), "APPLICATION_TYPE", Types.VARCHAR, AttributesEnum.ApplicationType.name()));
        this.select(new FlexLongDBColumn(AttributesEnum.ActivePluginVersionId.columnIndex(), "ACTIVE_PLUGIN_VERSION_ID", Types.NUMERIC, AttributesEnum.ActivePluginVersionId.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.PluginVersion.columnIndex(), "PLUGIN_VERSION", Types.VARCHAR, AttributesEnum.PluginVersion.name()));
    }

    @Override
    public ActivePluginDetailsQueryResultRow createRowInstance() {
        return new ActivePluginDetailsQueryResultRow();
    }

    protected FlexLogger getLogger() {
        return LOG;
    }
}
