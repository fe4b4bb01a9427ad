/*
 * Describes the css.REQUEST_SECURITY table as one eagerly built shared instance with five ordered
 * columns. It hands out fresh RequestSecurityDBRow objects and CSSDBQueryCriteria bound to itself.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.RequestSecurityDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.REQUEST_SECURITY.
 */
public class RequestSecurityTableDef extends FlexDBTable<RequestSecurityDBRow>
{
    /**
     * The private constructor and this static final field leave exactly one instance, created at
     * class initialization.
     */
    private static final RequestSecurityTableDef sSingleton = new RequestSecurityTableDef();

    private RequestSecurityTableDef()
    {
        // Unlike the other tables, the position array here lists three columns, {0, 1, 2}:
        // REQUEST_ID, OBJECT_TYPE and OBJECT_ID. RequestSecurityGenDBRow reads and writes them at
        // the same slots.
        super("css.REQUEST_SECURITY", new int[] {0, 1, 2},
            new FlexLongDBColumn(0, "REQUEST_ID", Types.NUMERIC, "RequestId"),
            new FlexStringDBColumn(1, "OBJECT_TYPE", Types.VARCHAR, "ObjectType"),
            new FlexLongDBColumn(2, "OBJECT_ID", Types.NUMERIC, "ObjectId"),
            new FlexTimestampDBColumn(3, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(4, "CREATED_BY", Types.VARCHAR, "CreatedBy"));
    }

    public static RequestSecurityTableDef singleton()
    {
        return sSingleton;
    }

    @Override
    public RequestSecurityDBRow createRowInstance()
    {
        return new RequestSecurityDBRow();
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
