/*
 * Describes the css.REQUEST_INPUT table as one eagerly built shared instance with six ordered
 * columns. It supplies fresh RequestInputDBRow objects and CSSDBQueryCriteria bound to itself for
 * the framework.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.RequestInputDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.REQUEST_INPUT.
 */
public class RequestInputTableDef extends FlexDBTable<RequestInputDBRow>
{
    /**
     * The private constructor and this static final field leave exactly one instance, created at
     * class initialization.
     */
    private static final RequestInputTableDef sSingleton = new RequestInputTableDef();

    private RequestInputTableDef()
    {
        // Column positions 0 to 5 must match the *_INDEX constants in RequestInputGenDBRow; the
        // {0} array refers to REQUEST_INPUT_ID. INPUT_DATA pairs a CLOB SQL type with the string
        // column type.
        super("css.REQUEST_INPUT", new int[] {0},
            new FlexLongDBColumn(0, "REQUEST_INPUT_ID", Types.NUMERIC, "RequestInputId"),
            new FlexLongDBColumn(1, "REQUEST_ID", Types.NUMERIC, "RequestId"),
            new FlexStringDBColumn(2, "CODE", Types.VARCHAR, "Code"),
            new FlexStringDBColumn(3, "INPUT_DATA", Types.CLOB, "InputData"),
            new FlexTimestampDBColumn(4, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(5, "CREATED_BY", Types.VARCHAR, "CreatedBy"));
    }

    public static RequestInputTableDef singleton()
    {
        return sSingleton;
    }

    @Override
    public RequestInputDBRow createRowInstance()
    {
        return new RequestInputDBRow();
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
