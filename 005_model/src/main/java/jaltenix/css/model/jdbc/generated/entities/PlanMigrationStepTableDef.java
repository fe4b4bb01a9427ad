/*
 * Declares the css.PLAN_MIGRATION_STEP table for the Flex JDBC framework as one shared instance,
 * with twelve columns given by position, physical name, SQL type and attribute name. An int array
 * naming column 0 is passed with the table name. The definition creates PlanMigrationStepDBRow
 * rows and builds CSSDBQueryCriteria bound to itself.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.PlanMigrationStepDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.PLAN_MIGRATION_STEP.
 */
public class PlanMigrationStepTableDef extends FlexDBTable<PlanMigrationStepDBRow>
{
    /**
     * Built eagerly at class load; the private constructor makes this the only instance.
     */
    private static final PlanMigrationStepTableDef sSingleton = new PlanMigrationStepTableDef();

    private PlanMigrationStepTableDef()
    {
        // Positions must match PlanMigrationStepGenDBRow's _INDEX constants. DATA and PROPERTIES
        // are CLOB columns mapped as strings, which is how the row's JSON text is held.
        // SEQUENCE_NUM and VERSION_NUMBER map NUMERIC to Integer.
        super("css.PLAN_MIGRATION_STEP", new int[] {0},
            new FlexLongDBColumn(0, "PLAN_MIGRATION_STEP_ID", Types.NUMERIC, "PlanMigrationStepId"),
            new FlexLongDBColumn(1, "PLAN_MIGRATION_ID", Types.NUMERIC, "PlanMigrationId"),
            new FlexLongDBColumn(2, "PLAN_STEP_ID", Types.NUMERIC, "PlanStepId"),
            new FlexIntegerDBColumn(3, "SEQUENCE_NUM", Types.NUMERIC, "SequenceNum"),
            new FlexStringDBColumn(4, "ENTITY", Types.VARCHAR, "Entity"),
            new FlexStringDBColumn(5, "DATA", Types.CLOB, "Data"),
            new FlexStringDBColumn(6, "PROPERTIES", Types.CLOB, "Properties"),
            new FlexTimestampDBColumn(7, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(8, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(9, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(10, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"),
            new FlexIntegerDBColumn(11, "VERSION_NUMBER", Types.NUMERIC, "VersionNumber"));
    }

    public static PlanMigrationStepTableDef singleton()
    {
        return sSingleton;
    }

    /**
     * Returns a new row on each call.
     */
    @Override
    public PlanMigrationStepDBRow createRowInstance()
    {
        return new PlanMigrationStepDBRow();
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
