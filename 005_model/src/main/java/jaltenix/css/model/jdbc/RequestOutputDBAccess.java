/*
 * Binds the generic CRUD base to the request-output table by giving it the table def, the id of a
 * data object and the primary key's attribute index. The base does all reading and writing itself.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.RequestOutputDBRow;
import jaltenix.css.model.pojo.RequestOutputDataObject;

/**
 * DB access for the outputs of requests.
 */
public class RequestOutputDBAccess extends FlexCrudDBAccess<RequestOutputDataObject, RequestOutputDBRow, Long>
{
    public RequestOutputDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    @Override
    protected FlexDBTable<RequestOutputDBRow> getTableDef()
    {
        return RequestOutputDBRow.getTableDef();
    }

    @Override
    protected Long getId(RequestOutputDataObject pDataObject)
    {
        return pDataObject.getRequestOutputId();
    }

    @Override
    protected int getPrimaryKeyAttributeIndex()
    {
        return RequestOutputDBRow.REQUESTOUTPUTID_INDEX;
    }
}
