/*
 * Describes the css.PLAN table through one shared instance: its name, its key column index and its
 * fourteen typed columns. It also creates empty CssPlanDBRow objects and returns
 * CSSDBQueryCriteria, so the server's object-level read clauses can be added to plan queries.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.PLAN.
 */
public class CssPlanTableDef extends FlexDBTable<CssPlanDBRow>
{
    /**
     * Created once during class loading; the private constructor stops any other instance from
     * being made.
     */
    private static final CssPlanTableDef sSingleton = new CssPlanTableDef();

    private CssPlanTableDef()
    {
        // Column positions 0 to 13 must match the *_INDEX constants in CssPlanGenDBRow. The last
        // argument is the attribute name that CSSDBQueryCriteria finds by converting column names,
        // for example OWNER_ID to OwnerId. {0} marks PLAN_ID as the key.
        super("css.PLAN", new int[] {0},
            new FlexLongDBColumn(0, "PLAN_ID", Types.NUMERIC, "PlanId"),
            new FlexStringDBColumn(1, "NAME", Types.VARCHAR, "Name"),
            new FlexStringDBColumn(2, "DESCRIPTION", Types.VARCHAR, "Description"),
            new FlexStringDBColumn(3, "APPLICATION_TYPE", Types.VARCHAR, "ApplicationType"),
            new FlexLongDBColumn(4, "OWNER_ID", Types.NUMERIC, "OwnerId"),
            new FlexStringDBColumn(5, "LANGUAGE", Types.VARCHAR, "Language"),
            new FlexStringDBColumn(6, "ENTITIES", Types.CLOB, "Entities"),
            new FlexStringDBColumn(7, "SECURITY_OVERRIDDEN", Types.CHAR, "SecurityOverridden"),
            new FlexTimestampDBColumn(8, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(9, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(10, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(11, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"),
            new FlexIntegerDBColumn(12, "VERSION_NUMBER", Types.NUMERIC, "VersionNumber"),
            new FlexLongDBColumn(13, "ENVIRONMENT_ID", Types.NUMERIC, "EnvironmentId"));
    }

    public static CssPlanTableDef singleton()
    {
        return sSingleton;
    }

    @Override
    public CssPlanDBRow createRowInstance()
    {
        return new CssPlanDBRow();
    }

    /**
     * Because this definition is a FlexDBTable, CSSDBQueryCriteria qualifies columns with the
     * table name, so PLAN_ID becomes css.PLAN.PLAN_ID and still refers to the outer row inside
     * sub-queries.
     */
    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new CSSDBQueryCriteria(this);
    }
}
