/*
 * Makes one parent's stored child rows match a list of child data objects in a single pass.
 * Callers set the parent row and the exist-check index and name before calling manageChildRows.
 * That method loads the current children by the join attribute, matches each object to at most one
 * of them, and inserts or updates. It then deletes or keeps the leftover rows, depending on patch
 * mode, and hands the resulting list to the parent through ReadJoinedDBRows.setChildRows.
 */
package jaltenix.core.dataaccess.jdbc.internal;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Makes a parent row's child rows match a list of child data objects. A child is matched to an
 * existing row by the exist-check attribute (read from the data object through get&lt;Name&gt;):
 * matched rows are updated, unmatched objects inserted, and, unless patching, rows no object
 * matched are deleted. The parent's child list is then set to the resulting rows.
 *
 * @param <PD> parent data object
 * @param <CD> child data object
 * @param <P> parent row
 * @param <C> child row
 */
public class ManageChildRows<PD, CD, P extends FlexDBRow<P, PD>, C extends FlexDBRow<C, CD>>
{
    private final FlexRowJoinDef<P, C> mJoinDef;
    private P mParentRow;
    /**
     * The child attribute that is compared with the data object's value, -1 until set. The
     * separately set name is used only to find the getter on the data object.
     */
    private int mExistCheckIndex = -1;
    private String mExistCheckName;
    private boolean mExistCheckRequired;
    /**
     * Set on the first insert, update or delete and not cleared afterwards, so it stays true
     * across later calls on the same instance.
     */
    private boolean mUpdated;

    public ManageChildRows(FlexRowJoinDef<P, C> pJoinDef)
    {
        mJoinDef = pJoinDef;
    }

    public void setParentRow(P pParentRow)
    {
        mParentRow = pParentRow;
    }

    public void setChildExistCheckAttributeIndex(int pIndex)
    {
        mExistCheckIndex = pIndex;
    }

    public void setChildExistCheckAttributeName(String pName)
    {
        mExistCheckName = pName;
    }

    public void setChildExistCheckAttributeRequired(boolean pRequired)
    {
        mExistCheckRequired = pRequired;
    }

    public boolean isUpdated()
    {
        return mUpdated;
    }

    /**
     * @return whether any child row was inserted, updated or deleted
     */
    public boolean manageChildRows(FlexTransaction pTransaction, List<CD> pChildObjects, boolean pPatch) throws SQLException
    {
        Serializable parentKey = mParentRow.getAttributeValue(mJoinDef.getParentIndex());
        FlexDBQueryCriteria criteria = mJoinDef.getChildDef().createQueryCriteria();
        criteria.andEqual(mJoinDef.getChildIndex(), parentKey);
        List<C> existing = new ArrayList<>(mJoinDef.getChildDef().selectAll(pTransaction, criteria));
        List<C> result = new ArrayList<>();
        // Starts as every current child, and each match removes its row. A row can therefore be
        // claimed by only one object, and a second object with the same key is inserted as a new
        // row.
        List<C> unmatched = new ArrayList<>(existing);

        if (pChildObjects != null)
        {
            for (CD childObject : pChildObjects)
            {
                Object key = readExistCheckValue(childObject);
                // A missing key is an error only when required; otherwise the object is inserted
                // as a new row.
                if (key == null && mExistCheckRequired)
                {
                    throw new FlexMissingRequiredInputException(mExistCheckName);
                }
                C row = null;
                if (key != null)
                {
                    // The key is converted to the column's Java type before the comparison, so a
                    // getter returning "42" can match a long column holding 42.
                    Object columnKey = mJoinDef.getChildDef().getColumn(mExistCheckIndex).convert(key);
                    row = unmatched.stream().filter(c -> Objects.equals(c.getAttributeValue(mExistCheckIndex), columnKey))
                        .findFirst().orElse(null);
                }
                if (row == null)
                {
                    row = mJoinDef.getChildDef().createNewRow(pTransaction);
                    row.fromDataObject(childObject);
                    // The join attribute is set after the object's data is copied, so the child
                    // always points at this parent whatever value the object carried.
                    row.setAttributeValue(mJoinDef.getChildIndex(), parentKey);
                    row.insert(pTransaction);
                    mUpdated = true;
                }
                else
                {
                    unmatched.remove(row);
                    if (pPatch)
                    {
                        row.fromDataObjectPatch(childObject);
                    }
                    else
                    {
                        row.fromDataObject(childObject);
                    }
                    // The join attribute is restored here for the same reason, and the update runs
                    // only when the row reports a change.
                    row.setAttributeValue(mJoinDef.getChildIndex(), parentKey);
                    if (row.isUpdated())
                    {
                        row.update(pTransaction);
                        mUpdated = true;
                    }
                }
                result.add(row);
            }
        }
        // Patch mode keeps the untouched children, appended after the matched and inserted rows;
        // otherwise each one is deleted. With a null object list, patching keeps every child and a
        // full sync deletes them all.
        if (pPatch)
        {
            result.addAll(unmatched);
        }
        else
        {
            for (C row : unmatched)
            {
                row.delete(pTransaction);
                mUpdated = true;
            }
        }
        ReadJoinedDBRows.setChildRows(mParentRow, mJoinDef.getName(), result);
        return mUpdated;
    }

    private Object readExistCheckValue(CD pChildObject)
    {
        if (mExistCheckName == null)
        {
            return null;
        }
        try
        {
            // getMethod finds only public getters, inherited ones included; a missing or failing
            // getter surfaces as FlexFrameworkException.
            Method getter = pChildObject.getClass().getMethod("get" + mExistCheckName);
            return getter.invoke(pChildObject);
        }
        catch (ReflectiveOperationException e)
        {
            throw new FlexFrameworkException(e);
        }
    }
}
