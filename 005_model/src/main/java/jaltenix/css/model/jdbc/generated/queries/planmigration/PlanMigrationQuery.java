/*
 * Describes a five-column result (plan id and name, migration id and name, application type) for
 * the JDBC query framework and supplies the row type that holds each result. AttributesEnum fixes
 * every position: initStructure hands each column its 1-based column index, and
 * PlanMigrationQueryResultRow reads values by the matching 0-based attribute index. The enum order
 * is what ties the query and the row together.
 */
package jaltenix.css.model.jdbc.generated.queries.planmigration;

import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.css.model.jdbc.framework.CSSDBGeneratedQuery;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;

public class PlanMigrationQuery extends CSSDBGeneratedQuery<PlanMigrationQueryResultRow> {

    /**
     * Constant order fixes both indexes, so inserting or reordering a constant shifts every column
     * and every row slot at once.
     */
    public static enum AttributesEnum {
        PlanId, PlanName, PlanMigrationId, MigrationName, ApplicationType;

        /**
         * 1-based, as JDBC columns are; for example PlanName, at ordinal 1, maps to column 2.
         */
        public int columnIndex() {
            return 1 + this.ordinal();
        }

        public int attributeIndex() {
            return this.ordinal();
        }
    }

    private static final String CLZ_NAM = PlanMigrationQuery.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    protected void initStructure() {
        this.select(new FlexLongDBColumn(AttributesEnum.PlanId.columnIndex(), "PLAN_ID", Types.NUMERIC, AttributesEnum.PlanId.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.PlanName.columnIndex(), "PLAN_NAME", Types.VARCHAR, AttributesEnum.PlanName.name()));
        this.select(new FlexLongDBColumn(AttributesEnum.PlanMigrationId.columnIndex(), "PLAN_MIGRATION_ID", Types.NUMERIC, AttributesEnum.PlanMigrationId.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.MigrationName.columnIndex(), "MIGRATION_NAME", Types.VARCHAR, AttributesEnum.MigrationName.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.ApplicationType.columnIndex(), "APPLICATION_TYPE", Types.VARCHAR, AttributesEnum.ApplicationType.name()));
    }

    @Override
    public PlanMigrationQueryResultRow createRowInstance() {
        return new PlanMigrationQueryResultRow();
    }

    protected FlexLogger getLogger() {
        return LOG;
    }
}
