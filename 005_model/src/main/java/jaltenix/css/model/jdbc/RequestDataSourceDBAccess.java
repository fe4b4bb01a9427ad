/*
 * Request-data-source CRUD on the generic base, with one read that lists a request's data sources
 * by sort number. The three overrides give the base the table def, the id of a data object and the
 * primary key's attribute index.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;

import java.sql.SQLException;
import java.util.List;

/**
 * DB access for the data sources of requests.
 */
public class RequestDataSourceDBAccess extends FlexCrudDBAccess<RequestDataSourceDataObject, RequestDataSourceDBRow, Long>
{
    public RequestDataSourceDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    @Override
    protected FlexDBTable<RequestDataSourceDBRow> getTableDef()
    {
        return RequestDataSourceDBRow.getTableDef();
    }

    @Override
    protected Long getId(RequestDataSourceDataObject pDataObject)
    {
        return pDataObject.getRequestDataSourceId();
    }

    @Override
    protected int getPrimaryKeyAttributeIndex()
    {
        return RequestDataSourceDBRow.REQUESTDATASOURCEID_INDEX;
    }

    /**
     * The request's data sources in sort order.
     */
    public List<RequestDataSourceDataObject> getRequestDataSourcesByRequestId(Long pRequestId) throws SQLException
    {
        FlexDBQueryCriteria criteria = getTableDef().createQueryCriteria();
        criteria.andEqual(RequestDataSourceDBRow.REQUESTID_INDEX, pRequestId);
        // Ascending by sort number. Rows with equal sort numbers come back in no order this call
        // fixes. The final -1 is passed unchanged to selectAll, unlike the two-argument form used
        // by the other reads.
        return mapToDataObjects(getTableDef().selectAll(getTransaction(), criteria,
                                                        getTableDef().createOrderByCriteria().ascending(RequestDataSourceDBRow.SORTNUMBER_INDEX), -1));
    }
}
