/*
 * Describes one table: its name, its columns in attribute-index order and its primary key indexes.
 * From these it builds every SELECT and COUNT on the transaction's connection. Each read goes
 * through select, which assembles the column list, then the criteria's WHERE, ORDER BY, LIMIT,
 * OFFSET and FOR UPDATE. It binds the criteria from position 1 and turns each result row into a
 * row object through createRowInstance and _loaded. The rows use the same definition to build
 * their own DML, and FlexDBQueryCriteria resolves attribute indexes through getColumn.
 */
package jaltenix.core.dataaccess.jdbc.framework;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Definition of one table (the generated *TableDef classes): its name, columns in attribute-index
 * order and primary key, with the reads that return its rows.
 */
public abstract class FlexDBTable<R extends FlexDBRow<R, ?>> implements FlexJDBCDef
{
    private final String mTableName;
    private final int[] mPrimaryKeyIndexes;
    private final List<FlexDBColumn> mColumns;

    /**
     * @param pTableName schema-qualified table name, e.g. ff.FLX_USER
     * @param pPrimaryKeyIndexes attribute indexes of the primary key
     * @param pColumns the columns, in attribute-index order
     */
    protected FlexDBTable(String pTableName, int[] pPrimaryKeyIndexes, FlexDBColumn... pColumns)
    {
        mTableName = pTableName;
        mPrimaryKeyIndexes = pPrimaryKeyIndexes;
        // List.of keeps a fixed copy of the columns and throws on a null column, so the column
        // list cannot change after construction.
        mColumns = List.of(pColumns);
    }

    /**
     * A new empty row of this table, not initialized for insert.
     */
    public abstract R createRowInstance();

    /**
     * A new row for insert, initialized by its _initializeCalledFromCreate.
     */
    public R createNewRow(FlexTransaction pTransaction) throws SQLException
    {
        // createRowInstance alone gives a bare new row; only this path runs the row's own
        // defaults.
        R row = createRowInstance();
        row._initializeCalledFromCreate(pTransaction);
        return row;
    }

    public String getTableName()
    {
        return mTableName;
    }

    public String getSchemaName()
    {
        // Example: "ff.FLX_USER" gives "ff". A name without a dot gives null, and the row then
        // asks for the sequence without a schema.
        int dot = mTableName.indexOf('.');
        return dot < 0 ? null : mTableName.substring(0, dot);
    }

    /**
     * The sequence that numbers a single-column primary key left empty on insert.
     */
    public String getSequenceName()
    {
        // The same sequence serves every table that does not override this method.
        return "CONFIGURATION_SEQ";
    }

    public int[] getPrimaryKeyIndexes()
    {
        return mPrimaryKeyIndexes;
    }

    @Override
    public List<FlexDBColumn> getColumns()
    {
        return mColumns;
    }

    @Override
    public FlexDBColumn getColumn(int pAttributeIndex)
    {
        return mColumns.get(pAttributeIndex);
    }

    /**
     * The attribute index of a database column name, or -1.
     */
    public int getColumnIndex(String pColumnName)
    {
        // Case-insensitive linear scan by column name; the row uses it to find its audit columns
        // on every insert and update.
        for (int i = 0; i < mColumns.size(); i++)
        {
            if (mColumns.get(i).getName().equalsIgnoreCase(pColumnName))
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new FlexDBQueryCriteria(this);
    }

    @Override
    public FlexDBOrderByCriteria createOrderByCriteria()
    {
        return new FlexDBOrderByCriteria(this);
    }

    public R selectByPrimaryKey(FlexTransaction pTransaction, Object... pKeys) throws SQLException
    {
        return selectByPrimaryKey(pTransaction, false, pKeys);
    }

    public R selectByPrimaryKeyForUpdate(FlexTransaction pTransaction, Object... pKeys) throws SQLException
    {
        return selectByPrimaryKey(pTransaction, true, pKeys);
    }

    private R selectByPrimaryKey(FlexTransaction pTransaction, boolean pForUpdate, Object... pKeys) throws SQLException
    {
        FlexDBQueryCriteria criteria = createQueryCriteria();
        for (int i = 0; i < mPrimaryKeyIndexes.length; i++)
        {
            // A missing or null key part returns null without querying, since "= NULL" would never
            // match and andEqual would turn it into IS NULL.
            if (pKeys == null || i >= pKeys.length || pKeys[i] == null)
            {
                return null;
            }
            criteria.andEqual(mPrimaryKeyIndexes[i], pKeys[i]);
        }
        List<R> rows = select(pTransaction, null, criteria, null, 1, 0, pForUpdate);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The only row that matches, or null; more than one match is an error.
     */
    public R selectOne(FlexTransaction pTransaction, FlexDBQueryCriteria pCriteria) throws SQLException
    {
        // Fetches at most two rows, enough to detect a duplicate without reading every match.
        List<R> rows = select(pTransaction, null, pCriteria, null, 2, 0, false);
        if (rows.size() > 1)
        {
            throw new FlexFrameworkException("More than one " + mTableName + " row matches " + pCriteria);
        }
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The first row that matches, or null.
     */
    public R selectFirst(FlexTransaction pTransaction, FlexDBQueryCriteria pCriteria) throws SQLException
    {
        List<R> rows = select(pTransaction, null, pCriteria, null, 1, 0, false);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<R> selectAll(FlexTransaction pTransaction, FlexDBQueryCriteria pCriteria) throws SQLException
    {
        return select(pTransaction, null, pCriteria, null, -1, 0, false);
    }

    /**
     * At most pLimit rows (all when pLimit &lt; 1).
     */
    public List<R> selectAll(FlexTransaction pTransaction, FlexDBQueryCriteria pCriteria, int pLimit) throws SQLException
    {
        return select(pTransaction, null, pCriteria, null, pLimit, 0, false);
    }

    public List<R> selectAll(FlexTransaction pTransaction, FlexDBQueryCriteria pCriteria, FlexDBOrderByCriteria pOrderBy, int pLimit)
        throws SQLException
    {
        return select(pTransaction, null, pCriteria, pOrderBy, pLimit, 0, false);
    }

    public List<R> selectAllNoCriteria(FlexTransaction pTransaction, int pLimit) throws SQLException
    {
        return select(pTransaction, null, null, null, pLimit, 0, false);
    }

    /**
     * One page of the matching rows with the total count.
     */
    public PaginatedResponse<R> selectAll2(FlexTransaction pTransaction, FlexDBQueryCriteria pCriteria,
                                           FlexDBOrderByCriteria pOrderBy, FlexPageInput pPageInput) throws SQLException
    {
        FlexPageInput page = pPageInput == null ? new FlexPageInput() : pPageInput;
        List<R> rows = select(pTransaction, null, pCriteria, pOrderBy, page.getPageSize(), page.getOffset(), false);
        // The count query is skipped when the page covers everything, or when a first page came
        // back short. Example: page size 20, offset 0, 7 rows gives a total of 7. At offset 40,
        // COUNT(*) runs.
        long total = (page.isAll() || (page.getOffset() == 0 && rows.size() < page.getPageSize()))
            ? page.getOffset() + rows.size() : count(pTransaction, pCriteria);
        return new PaginatedResponse<>(rows, page, total);
    }

    public long count(FlexTransaction pTransaction, FlexDBQueryCriteria pCriteria) throws SQLException
    {
        // Uses the same WHERE text and bind order as select, so it counts exactly the rows select
        // would page through.
        String sql = "SELECT COUNT(*) FROM " + mTableName + where(pCriteria);
        try (PreparedStatement ps = pTransaction.getConnection().prepareStatement(sql))
        {
            if (pCriteria != null)
            {
                pCriteria.bind(ps, 1);
            }
            try (ResultSet rs = ps.executeQuery())
            {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    private static String where(FlexDBQueryCriteria pCriteria)
    {
        // Null or empty criteria add no WHERE, so every row matches.
        return (pCriteria == null || pCriteria.isEmpty()) ? "" : " WHERE " + pCriteria.getSql();
    }

    /**
     * Reads rows; pAttributeIndexes null reads every column, otherwise only those attributes are
     * filled.
     */
    public List<R> select(FlexTransaction pTransaction, int[] pAttributeIndexes, FlexDBQueryCriteria pCriteria,
                          FlexDBOrderByCriteria pOrderBy, int pLimit, int pOffset, boolean pForUpdate) throws SQLException
    {
        int[] indexes = pAttributeIndexes;
        if (indexes == null)
        {
            indexes = new int[mColumns.size()];
            // Without a projection, every column is read in attribute order: {0, 1, ..., n-1}.
            Arrays.setAll(indexes, i -> i);
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < indexes.length; i++)
        {
            sql.append(i == 0 ? "" : ", ").append(mColumns.get(indexes[i]).getName());
        }
        sql.append(" FROM ").append(mTableName).append(where(pCriteria));
        if (pOrderBy != null && !pOrderBy.isEmpty())
        {
            sql.append(" ORDER BY ").append(pOrderBy.getSql());
        }
        // A limit or offset of zero or less leaves its clause out, so -1 reads every row.
        if (pLimit > 0)
        {
            sql.append(" LIMIT ").append(pLimit);
        }
        if (pOffset > 0)
        {
            sql.append(" OFFSET ").append(pOffset);
        }
        if (pForUpdate)
        {
            sql.append(" FOR UPDATE");
        }
        List<R> rows = new ArrayList<>();
        try (PreparedStatement ps = pTransaction.getConnection().prepareStatement(sql.toString()))
        {
            if (pCriteria != null)
            {
                pCriteria.bind(ps, 1);
            }
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    R row = createRowInstance();
                    // Always full width, so attributes not selected stay null and the row can
                    // still be indexed by attribute.
                    Serializable[] values = new Serializable[mColumns.size()];
                    for (int i = 0; i < indexes.length; i++)
                    {
                        // Result columns follow the order of indexes, hence position i + 1.
                        // Example: indexes {3, 0} fill values[3] from result column 1 and
                        // values[0] from column 2.
                        values[indexes[i]] = mColumns.get(indexes[i]).read(rs, i + 1);
                    }
                    // Marks the row as loaded, not new, with no attributes changed, so a later
                    // update writes only what is set afterwards.
                    row._loaded(values);
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    @Override
    public String toString()
    {
        return mTableName;
    }
}
