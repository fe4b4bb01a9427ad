/*
 * Request-input CRUD on the generic base, plus one read of all inputs of a request. The overrides
 * give the base the table def, the data object's id and the primary key's attribute index.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.RequestInputDBRow;
import jaltenix.css.model.pojo.RequestInputDataObject;

import java.sql.SQLException;
import java.util.List;

/**
 * DB access for the inputs of requests.
 */
public class RequestInputDBAccess extends FlexCrudDBAccess<RequestInputDataObject, RequestInputDBRow, Long>
{
    public RequestInputDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    @Override
    protected FlexDBTable<RequestInputDBRow> getTableDef()
    {
        return RequestInputDBRow.getTableDef();
    }

    @Override
    protected Long getId(RequestInputDataObject pDataObject)
    {
        return pDataObject.getRequestInputId();
    }

    @Override
    protected int getPrimaryKeyAttributeIndex()
    {
        return RequestInputDBRow.REQUESTINPUTID_INDEX;
    }

    public List<RequestInputDataObject> getRequestInputsByRequestId(Long pRequestId) throws SQLException
    {
        FlexDBQueryCriteria criteria = getTableDef().createQueryCriteria();
        criteria.andEqual(RequestInputDBRow.REQUESTID_INDEX, pRequestId);
        // No order is requested, so the inputs come back in whatever order the select gives.
        return mapToDataObjects(getTableDef().selectAll(getTransaction(), criteria));
    }
}
