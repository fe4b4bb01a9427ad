/*
 * Collects attribute names to read and equality conditions, then runs one select on the table and
 * keeps the rows for getRows. Names resolve to attribute indexes ignoring case. Conditions build
 * on a criteria that is created on first use or replaced through setQueryCriteria.
 */
package jaltenix.core.dataaccess.jdbc.framework.impl;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads only some attributes (by attribute name) of a table's rows; the other attributes of the
 * rows stay null.
 */
public class FlexSelectPartialStatement<R extends FlexDBRow<R, ?>>
{
    private final FlexTransaction mTransaction;
    private final FlexDBTable<R> mTable;
    private final int mLimit;
    /**
     * Holds indexes in the order select was called; a repeated name is kept as a repeated entry.
     */
    private final List<Integer> mSelected = new ArrayList<>();
    private FlexDBQueryCriteria mCriteria;
    /**
     * Empty until execute runs, and replaced by each later execute.
     */
    private List<R> mRows = new ArrayList<>();

    /**
     * @param pLimit at most this many rows; all when below 1
     */
    public FlexSelectPartialStatement(FlexTransaction pTransaction, FlexDBTable<R> pTable, int pLimit)
    {
        mTransaction = pTransaction;
        mTable = pTable;
        mLimit = pLimit;
    }

    private int indexOf(String pAttributeName)
    {
        int index = mTable.getAttributeIndex(pAttributeName);
        if (index < 0)
        {
            throw new IllegalArgumentException(pAttributeName + " is no attribute of " + mTable);
        }
        return index;
    }

    public FlexSelectPartialStatement<R> select(String... pAttributeNames)
    {
        for (String name : pAttributeNames)
        {
            mSelected.add(indexOf(name));
        }
        return this;
    }

    public FlexSelectPartialStatement<R> andWhere(String pAttributeName, Object pValue)
    {
        if (mCriteria == null)
        {
            mCriteria = mTable.createQueryCriteria();
        }
        mCriteria.andEqual(indexOf(pAttributeName), pValue);
        return this;
    }

    /**
     * Replaces any conditions already added through andWhere, and later andWhere calls add to the
     * given criteria object itself.
     */
    public void setQueryCriteria(FlexDBQueryCriteria pCriteria)
    {
        mCriteria = pCriteria;
    }

    public void execute() throws SQLException
    {
        // With no select call the table receives null rather than an empty index array. Rows are
        // read from offset 0, with no order-by, up to the limit.
        int[] indexes = mSelected.isEmpty() ? null : mSelected.stream().mapToInt(Integer::intValue).toArray();
        mRows = mTable.select(mTransaction, indexes, mCriteria, null, mLimit, 0, false);
    }

    public List<R> getRows()
    {
        return mRows;
    }
}
