/*
 * Describes a five-column plugin-version result (version id, plugin id, version string, code and
 * update time) and supplies PluginVersionPurgeCandidatesQueryResultRow for each result. As in the
 * other generated queries, AttributesEnum sets the 1-based column index passed in initStructure
 * and the 0-based slot the row reads. It extends FlexDBGeneratedQuery directly, unlike the queries
 * built on CSSDBGeneratedQuery.
 */
package jaltenix.css.model.jdbc.generated.queries.plugin;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBGeneratedQuery;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;

public class PluginVersionPurgeCandidatesQuery extends FlexDBGeneratedQuery<PluginVersionPurgeCandidatesQueryResultRow> {

    public static enum AttributesEnum {
        PluginVersionId, PluginId, PluginVersion, Code, UpdatedOn;

        public int columnIndex() {
            return 1 + this.ordinal();
        }

        /**
         * Gives the 0-based slot in the row's value array; UpdatedOn, at ordinal 4, is slot 4.
         */
        public int attributeIndex() {
            return this.ordinal();
        }
    }

    private static final String CLZ_NAM = PluginVersionPurgeCandidatesQuery.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    protected void initStructure() {
        this.select(new FlexLongDBColumn(AttributesEnum.PluginVersionId.columnIndex(), "PLUGIN_VERSION_ID", Types.NUMERIC, AttributesEnum.PluginVersionId.name()));
        this.select(new FlexLongDBColumn(AttributesEnum.PluginId.columnIndex(), "PLUGIN_ID", Types.NUMERIC, AttributesEnum.PluginId.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.PluginVersion.columnIndex(), "PLUGIN_VERSION", Types.VARCHAR, AttributesEnum.PluginVersion.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.Code.columnIndex(), "CODE", Types.VARCHAR, AttributesEnum.Code.name()));
        // This is the only timestamp column here: it uses FlexTimestampDBColumn with
        // Types.TIMESTAMP, which the row's getUpdatedOn reads back as java.sql.Timestamp.
        this.select(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, AttributesEnum.UpdatedOn.name()));
    }

    @Override
    public PluginVersionPurgeCandidatesQueryResultRow createRowInstance() {
        return new PluginVersionPurgeCandidatesQueryResultRow();
    }

    protected FlexLogger getLogger() {
        return LOG;
    }
}
