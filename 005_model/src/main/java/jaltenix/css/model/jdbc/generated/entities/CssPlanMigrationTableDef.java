/*
 * Describes the css.PLAN_MIGRATION table through one shared instance: its name, its key column
 * index and its eleven typed columns. It also creates empty CssPlanMigrationDBRow objects and
 * hands out CSSDBQueryCriteria as its criteria type, so the server's security clauses can be added
 * to queries on this table.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.CssPlanMigrationDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.PLAN_MIGRATION.
 */
public class CssPlanMigrationTableDef extends FlexDBTable<CssPlanMigrationDBRow>
{
    /**
     * Built eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final CssPlanMigrationTableDef sSingleton = new CssPlanMigrationTableDef();

    private CssPlanMigrationTableDef()
    {
        // Each column's first argument must equal its position, and its last argument must equal
        // the row's matching *_NAME constant. new int[] {0} makes PLAN_MIGRATION_ID the key.
        super("css.PLAN_MIGRATION", new int[] {0},
            new FlexLongDBColumn(0, "PLAN_MIGRATION_ID", Types.NUMERIC, "PlanMigrationId"),
            new FlexLongDBColumn(1, "PLAN_ID", Types.NUMERIC, "PlanId"),
            new FlexStringDBColumn(2, "NAME", Types.VARCHAR, "Name"),
            new FlexStringDBColumn(3, "DESCRIPTION", Types.VARCHAR, "Description"),
            new FlexStringDBColumn(4, "ERROR_POLICY", Types.VARCHAR, "ErrorPolicy"),
            new FlexStringDBColumn(5, "PROPERTIES", Types.CLOB, "Properties"),
            new FlexTimestampDBColumn(6, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(7, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(8, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(9, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"),
            new FlexIntegerDBColumn(10, "VERSION_NUMBER", Types.NUMERIC, "VersionNumber"));
    }

    public static CssPlanMigrationTableDef singleton()
    {
        return sSingleton;
    }

    @Override
    public CssPlanMigrationDBRow createRowInstance()
    {
        return new CssPlanMigrationDBRow();
    }

    /**
     * Callers can cast the result and use addPlanReadSecurityClauseForPlanChildTable, because
     * PLAN_ID converts to the attribute PlanId, which this table defines; the column is then
     * qualified as css.PLAN_MIGRATION.PLAN_ID.
     */
    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new CSSDBQueryCriteria(this);
    }
}
