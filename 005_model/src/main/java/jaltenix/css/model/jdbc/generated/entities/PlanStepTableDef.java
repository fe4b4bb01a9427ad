/*
 * Describes table css.PLAN_STEP as fourteen typed columns and creates its PlanStepDBRow rows and
 * CSSDBQueryCriteria queries. One instance exists, built eagerly when the class initializes and
 * reached through singleton(), which both getTableDef and getDef in PlanStepGenDBRow call.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.PLAN_STEP.
 */
public class PlanStepTableDef extends FlexDBTable<PlanStepDBRow>
{
    /**
     * Static final initialization builds the one shared instance without locking, and the private
     * constructor stops further instances from being made.
     */
    private static final PlanStepTableDef sSingleton = new PlanStepTableDef();

    private PlanStepTableDef()
    {
        // Each column's first argument is its position and must equal the row class's matching
        // _INDEX; {0} passes the position of PLAN_STEP_ID. Long and Integer attributes both map to
        // NUMERIC, and FILTERS and RECORD_DATA, which hold JSON text, map to CLOB.
        super("css.PLAN_STEP", new int[] {0},
            new FlexLongDBColumn(0, "PLAN_STEP_ID", Types.NUMERIC, "PlanStepId"),
            new FlexLongDBColumn(1, "PLAN_ID", Types.NUMERIC, "PlanId"),
            new FlexStringDBColumn(2, "MODULE_CODE", Types.VARCHAR, "ModuleCode"),
            new FlexStringDBColumn(3, "STEP_CODE", Types.VARCHAR, "StepCode"),
            new FlexIntegerDBColumn(4, "SEQUENCE_NUM", Types.NUMERIC, "SequenceNum"),
            new FlexStringDBColumn(5, "FILTERS", Types.CLOB, "Filters"),
            new FlexStringDBColumn(6, "RECORD_DATA", Types.CLOB, "RecordData"),
            new FlexStringDBColumn(7, "LAST_LOADED_BY", Types.VARCHAR, "LastLoadedBy"),
            new FlexTimestampDBColumn(8, "LAST_LOADED_ON", Types.TIMESTAMP, "LastLoadedOn"),
            new FlexTimestampDBColumn(9, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(10, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(11, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(12, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"),
            new FlexIntegerDBColumn(13, "VERSION_NUMBER", Types.NUMERIC, "VersionNumber"));
    }

    public static PlanStepTableDef singleton()
    {
        return sSingleton;
    }

    @Override
    public PlanStepDBRow createRowInstance()
    {
        return new PlanStepDBRow();
    }

    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new CSSDBQueryCriteria(this);
    }
}
