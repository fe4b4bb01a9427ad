/*
 * Describes the css.REQUEST table as one eagerly built shared instance with twenty ordered
 * columns. It is what RequestGenDBRow returns from getDef and getTableDef, and it supplies fresh
 * RequestDBRow objects and CSSDBQueryCriteria bound to itself.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.REQUEST.
 */
public class RequestTableDef extends FlexDBTable<RequestDBRow>
{
    /**
     * The private constructor and this static final field leave exactly one instance, created at
     * class initialization.
     */
    private static final RequestTableDef sSingleton = new RequestTableDef();

    private RequestTableDef()
    {
        // Positions 0 to 19 equal the *_INDEX constants in RequestGenDBRow, and each last argument
        // equals the matching *_NAME constant, so inserting or reordering a column means
        // renumbering both files. The {0} array refers to REQUEST_ID. Most NUMERIC columns use the
        // long column type, but VERSION_NUMBER at 19 uses the integer one, which is why its getter
        // casts to Integer.
        super("css.REQUEST", new int[] {0},
            new FlexLongDBColumn(0, "REQUEST_ID", Types.NUMERIC, "RequestId"),
            new FlexStringDBColumn(1, "NAME", Types.VARCHAR, "Name"),
            new FlexStringDBColumn(2, "APPLICATION_TYPE", Types.VARCHAR, "ApplicationType"),
            new FlexStringDBColumn(3, "RUN_TYPE", Types.VARCHAR, "RunType"),
            new FlexStringDBColumn(4, "REQUEST_STATUS", Types.VARCHAR, "RequestStatus"),
            new FlexStringDBColumn(5, "TRIGGER_TYPE", Types.VARCHAR, "TriggerType"),
            new FlexLongDBColumn(6, "REQUESTED_BY_USER_ID", Types.NUMERIC, "RequestedByUserId"),
            new FlexTimestampDBColumn(7, "REQUESTED_ON", Types.TIMESTAMP, "RequestedOn"),
            new FlexLongDBColumn(8, "PROCESS_DEFINITION_ID", Types.NUMERIC, "ProcessDefinitionId"),
            new FlexLongDBColumn(9, "PLAN_ID", Types.NUMERIC, "PlanId"),
            new FlexLongDBColumn(10, "PLAN_MIGRATION_ID", Types.NUMERIC, "PlanMigrationId"),
            new FlexLongDBColumn(11, "ORIGIN_REQUEST_ID", Types.NUMERIC, "OriginRequestId"),
            new FlexTimestampDBColumn(12, "SCHEDULE_RUN_TIME", Types.TIMESTAMP, "ScheduleRunTime"),
            new FlexTimestampDBColumn(13, "START_TIME", Types.TIMESTAMP, "StartTime"),
            new FlexTimestampDBColumn(14, "END_TIME", Types.TIMESTAMP, "EndTime"),
            new FlexTimestampDBColumn(15, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(16, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(17, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(18, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"),
            new FlexIntegerDBColumn(19, "VERSION_NUMBER", Types.NUMERIC, "VersionNumber"));
    }

    public static RequestTableDef singleton()
    {
        return sSingleton;
    }

    /**
     * Each call returns a new, separate row object for this table.
     */
    @Override
    public RequestDBRow createRowInstance()
    {
        return new RequestDBRow();
    }

    /**
     * Returns a new criteria object on every call, bound to this shared definition.
     */
    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new CSSDBQueryCriteria(this);
    }
}
