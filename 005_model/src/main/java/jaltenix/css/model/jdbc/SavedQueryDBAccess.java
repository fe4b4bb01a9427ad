/*
 * Saved-query CRUD on the generic base, plus one read of every saved query belonging to a user.
 * The overrides give the base the table def, the data object's id and the primary key's attribute
 * index.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.SavedQueryDBRow;
import jaltenix.css.model.pojo.SavedQueryDataObject;

import java.sql.SQLException;
import java.util.List;

/**
 * DB access for users' saved queries.
 */
public class SavedQueryDBAccess extends FlexCrudDBAccess<SavedQueryDataObject, SavedQueryDBRow, Long>
{
    public SavedQueryDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    @Override
    protected FlexDBTable<SavedQueryDBRow> getTableDef()
    {
        return SavedQueryDBRow.getTableDef();
    }

    @Override
    protected Long getId(SavedQueryDataObject pDataObject)
    {
        return pDataObject.getSavedQueryId();
    }

    @Override
    protected int getPrimaryKeyAttributeIndex()
    {
        return SavedQueryDBRow.SAVEDQUERYID_INDEX;
    }

    public List<SavedQueryDataObject> getSavedQueriesByUserId(Long pUserId) throws SQLException
    {
        FlexDBQueryCriteria criteria = getTableDef().createQueryCriteria();
        // Filters only on the user id and requests no order, so the list follows whatever order
        // the select returns.
        criteria.andEqual(SavedQueryDBRow.USERID_INDEX, pUserId);
        return mapToDataObjects(getTableDef().selectAll(getTransaction(), criteria));
    }
}
