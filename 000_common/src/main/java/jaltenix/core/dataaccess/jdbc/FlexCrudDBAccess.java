/*
 * Maps one table's rows to data objects and back on the transaction held by the base class. Reads
 * fetch rows through the table definition from getTableDef and convert them with toDataObject,
 * which by default asks the row itself. Writes go through the row: create builds and inserts a new
 * row, while update, patch and delete first lock the existing row by primary key through
 * getRowForUpdate, so a missing key or absent row fails before anything changes. manageChildRows
 * runs between copying the input onto the row and saving it, and its result tells the row update
 * whether children changed.
 */
package jaltenix.core.dataaccess.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Create, read, update, patch and delete of one table's rows as data objects.
 *
 * @param <D> data object
 * @param <R> row
 * @param <K> primary key
 */
public abstract class FlexCrudDBAccess<D, R extends FlexDBRow<R, D>, K> extends FlexDBAccess
{
    /**
     * The transaction is shared by every read and write this object makes; it is only stored here,
     * not opened or closed.
     */
    protected FlexCrudDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    protected abstract FlexDBTable<R> getTableDef();

    /**
     * Supplies the key that update and patch use to find the row; a null result makes
     * getRowForUpdate reject the input.
     */
    protected abstract K getId(D pDataObject);

    /**
     * Attribute index of the primary-key column, used to name the missing key in errors and as the
     * IN filter of getDataObjectsIN.
     */
    protected abstract int getPrimaryKeyAttributeIndex();

    /**
     * Writes the child rows of pRow from pDataObject; returns whether any changed. None by default.
     */
    protected boolean manageChildRows(R pRow, D pDataObject, boolean pIsPatch) throws SQLException
    {
        return false;
    }

    protected D toDataObject(R pRow) throws SQLException
    {
        return pRow.toDataObject();
    }

    /**
     * Converts in list order through toDataObject, so an override of that method also shapes list
     * results; an empty list gives an empty list.
     */
    protected List<D> mapToDataObjects(List<R> pRows) throws SQLException
    {
        List<D> list = new ArrayList<>();
        for (R row : pRows)
        {
            list.add(toDataObject(row));
        }
        return list;
    }

    /**
     * Plain select by key; an absent row yields null instead of the error the write methods raise.
     */
    public D getById(K pId) throws SQLException
    {
        R row = getTableDef().selectByPrimaryKey(getTransaction(), pId);
        return row == null ? null : toDataObject(row);
    }

    /**
     * Same as getById, but the row is read with the table's for-update select.
     */
    public D getByIdForUpdate(K pId) throws SQLException
    {
        R row = getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pId);
        return row == null ? null : toDataObject(row);
    }

    /**
     * Shared guard of update, patch and delete: a null key throws a missing-input error named
     * after the primary-key attribute, and a key without a row throws a not-found error, so
     * callers never get null.
     */
    private R getRowForUpdate(K pId) throws SQLException
    {
        if (pId == null)
        {
            throw new FlexMissingRequiredInputException(getTableDef().getColumn(getPrimaryKeyAttributeIndex()).getAttributeName());
        }
        R row = getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pId);
        if (row == null)
        {
            throw new FlexRowNotFoundException(pId, getTableDef().getTableName());
        }
        return row;
    }

    public D create(D pInput) throws SQLException
    {
        if (pInput == null)
        {
            throw new FlexMissingRequiredInputException("Input");
        }
        // The insert comes before manageChildRows so the parent row exists when its children are
        // written; only when they report a change is a second update issued.
        R row = getTableDef().createNewRow(getTransaction());
        row.fromDataObject(pInput);
        row.insert(getTransaction());
        if (manageChildRows(row, pInput, false))
        {
            row.update(getTransaction(), true);
        }
        return toDataObject(row);
    }

    public D update(D pInput) throws SQLException
    {
        R row = getRowForUpdate(getId(pInput));
        // Full copy of the input onto the row; patch instead uses fromDataObjectPatch and passes
        // true to manageChildRows.
        row.fromDataObject(pInput);
        boolean childRowsChanged = manageChildRows(row, pInput, false);
        // The update runs even when nothing changed; the flag only reports child changes to the
        // row.
        row.update(getTransaction(), childRowsChanged);
        return toDataObject(row);
    }

    public D patch(D pInput) throws SQLException
    {
        R row = getRowForUpdate(getId(pInput));
        row.fromDataObjectPatch(pInput);
        boolean childRowsChanged = manageChildRows(row, pInput, true);
        row.update(getTransaction(), childRowsChanged);
        return toDataObject(row);
    }

    /**
     * @return the deleted row as it was
     */
    public D delete(K pId) throws SQLException
    {
        R row = getRowForUpdate(pId);
        // Converted before the delete so the result holds the row's values while it still exists.
        D deleted = toDataObject(row);
        row.delete(getTransaction());
        return deleted;
    }

    public PaginatedResponse<D> getDataObjectsByQueryAndOrderCriteria(@Nullable FlexDBQueryCriteria pQueryCriteria,
        @Nullable FlexDBOrderByCriteria pOrderByCriteria, @Nullable FlexPageInput pPageInput) throws SQLException
    {
        // Criteria, order and page may each be null and are handed to the table unchanged; the
        // page data comes from the row response and only the items are converted.
        PaginatedResponse<R> rows = getTableDef().selectAll2(getTransaction(), pQueryCriteria, pOrderByCriteria, pPageInput);
        PaginatedResponse<D> result = new PaginatedResponse<>(rows);
        result.setItems(mapToDataObjects(rows.getItems()));
        return result;
    }

    public List<D> getDataObjectsIN(List<K> pKeys, @Nullable FlexDBQueryCriteria pAdditionalCriteria) throws SQLException
    {
        // A caller's criteria object gets the key IN filter added to it, so this call changes it;
        // without one a fresh criteria from the table is used.
        FlexDBQueryCriteria criteria = pAdditionalCriteria != null ? pAdditionalCriteria : getTableDef().createQueryCriteria();
        criteria.andIN(getPrimaryKeyAttributeIndex(), pKeys);
        return mapToDataObjects(getTableDef().selectAll(getTransaction(), criteria));
    }
}
