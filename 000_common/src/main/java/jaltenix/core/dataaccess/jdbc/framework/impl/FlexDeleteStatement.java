/*
 * Builds and runs one DELETE for one table from equality conditions added through andWhere. The
 * conditions collect in a query criteria that the table creates on the first call. execute turns
 * that criteria into the WHERE clause and binds its values as statement parameters.
 */
package jaltenix.core.dataaccess.jdbc.framework.impl;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Deletes the rows of a table that match its conditions in one statement (no row hooks run).
 * Without any condition it deletes nothing.
 */
public class FlexDeleteStatement<R extends FlexDBRow<R, ?>>
{
    private final FlexTransaction mTransaction;
    private final FlexDBTable<R> mTable;
    private FlexDBQueryCriteria mCriteria;

    public FlexDeleteStatement(FlexTransaction pTransaction, FlexDBTable<R> pTable)
    {
        mTransaction = pTransaction;
        mTable = pTable;
    }

    public FlexDeleteStatement<R> andWhere(String pAttributeName, Object pValue)
    {
        // Attribute names are matched ignoring case, and an unknown name fails here, before any
        // criteria exists.
        int index = mTable.getAttributeIndex(pAttributeName);
        if (index < 0)
        {
            throw new IllegalArgumentException(pAttributeName + " is no attribute of " + mTable);
        }
        if (mCriteria == null)
        {
            mCriteria = mTable.createQueryCriteria();
        }
        mCriteria.andEqual(index, pValue);
        return this;
    }

    /**
     * @return the number of rows deleted
     */
    public int execute() throws SQLException
    {
        // Returns 0 without touching the database, so a statement with no conditions never runs as
        // a bare DELETE over the whole table.
        if (mCriteria == null || mCriteria.isEmpty())
        {
            return 0;
        }
        try (PreparedStatement ps = mTransaction.getConnection()
            .prepareStatement("DELETE FROM " + mTable.getTableName() + " WHERE " + mCriteria.getSql()))
        {
            // The criteria fills its placeholders starting at parameter 1, which is the first
            // placeholder in this statement.
            mCriteria.bind(ps, 1);
            return ps.executeUpdate();
        }
    }
}
