/*
 * Describes the css.REQUEST_OUTPUT table as one eagerly built shared instance with six ordered
 * columns. It supplies fresh RequestOutputDBRow objects and CSSDBQueryCriteria bound to itself for
 * the framework.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.RequestOutputDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.REQUEST_OUTPUT.
 */
public class RequestOutputTableDef extends FlexDBTable<RequestOutputDBRow>
{
    /**
     * The private constructor and this static final field leave exactly one instance, created at
     * class initialization.
     */
    private static final RequestOutputTableDef sSingleton = new RequestOutputTableDef();

    private RequestOutputTableDef()
    {
        // Column positions 0 to 5 must match the *_INDEX constants in RequestOutputGenDBRow; the
        // {0} array refers to REQUEST_OUTPUT_ID. OUTPUT_DATA pairs a CLOB SQL type with the string
        // column type.
        super("css.REQUEST_OUTPUT", new int[] {0},
            new FlexLongDBColumn(0, "REQUEST_OUTPUT_ID", Types.NUMERIC, "RequestOutputId"),
            new FlexLongDBColumn(1, "REQUEST_ID", Types.NUMERIC, "RequestId"),
            new FlexStringDBColumn(2, "CODE", Types.VARCHAR, "Code"),
            new FlexStringDBColumn(3, "OUTPUT_DATA", Types.CLOB, "OutputData"),
            new FlexTimestampDBColumn(4, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(5, "CREATED_BY", Types.VARCHAR, "CreatedBy"));
    }

    public static RequestOutputTableDef singleton()
    {
        return sSingleton;
    }

    @Override
    public RequestOutputDBRow createRowInstance()
    {
        return new RequestOutputDBRow();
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
