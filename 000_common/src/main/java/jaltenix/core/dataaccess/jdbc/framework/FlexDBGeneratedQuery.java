/*
 * Runs a generated query's SQL as a subquery named Q, adding the criteria's WHERE, the order-by
 * and LIMIT/OFFSET around it, and turns each result row into a row object from createRowInstance.
 * The constructor calls initStructure, which fills the column list through select; attribute index
 * i is the position in that list, used both by criteria and when filling row slots. Criteria and
 * order-by are held by the instance, so they stay in force for every later select on it.
 */
package jaltenix.core.dataaccess.jdbc.framework;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A read-only query whose SQL is the resource &lt;QueryClass&gt;.sql beside the class. Its criteria
 * (from createQueryCriteria or setQueryCriteria) and order-by filter and sort that SQL's result
 * columns, which initStructure declares in select order.
 */
public abstract class FlexDBGeneratedQuery<T extends FlexDBQueryResultRow> implements FlexJDBCDef
{
    private static final String CLZ_NAM = FlexDBGeneratedQuery.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final List<FlexDBColumn> mColumns = new ArrayList<>();
    private FlexDBQueryCriteria mQueryCriteria;
    private FlexDBOrderByCriteria mOrderByCriteria;
    private String mSql;

    /**
     * initStructure runs inside the base constructor, before subclass field initializers, so it
     * cannot depend on subclass fields.
     */
    protected FlexDBGeneratedQuery()
    {
        initStructure();
    }

    protected abstract void initStructure();

    public abstract T createRowInstance();

    protected FlexLogger getLogger()
    {
        return LOG;
    }

    protected void select(FlexDBColumn pColumn)
    {
        // The order of calls fixes the attribute index: the first column gets index 0.
        mColumns.add(pColumn);
    }

    @Override
    public List<FlexDBColumn> getColumns()
    {
        return mColumns;
    }

    @Override
    public FlexDBColumn getColumn(int pAttributeIndex)
    {
        // The attribute index is the list position; an index past the last column throws
        // IndexOutOfBoundsException.
        return mColumns.get(pAttributeIndex);
    }

    /**
     * A new criteria that this query then applies.
     */
    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        // Replaces any criteria set before; conditions added to the returned object go into this
        // query's WHERE.
        mQueryCriteria = newQueryCriteria();
        return mQueryCriteria;
    }

    /**
     * A new empty criteria over this query's columns; subclasses may return their own kind.
     */
    protected FlexDBQueryCriteria newQueryCriteria()
    {
        return new FlexDBQueryCriteria(this);
    }

    @Override
    public FlexDBOrderByCriteria createOrderByCriteria()
    {
        // Replaces any order-by held before, in the same way as createQueryCriteria.
        mOrderByCriteria = new FlexDBOrderByCriteria(this);
        return mOrderByCriteria;
    }

    public void setQueryCriteria(FlexDBQueryCriteria pQueryCriteria)
    {
        mQueryCriteria = pQueryCriteria;
    }

    public void setOrderByCriteria(FlexDBOrderByCriteria pOrderByCriteria)
    {
        mOrderByCriteria = pOrderByCriteria;
    }

    /**
     * The query's SQL, read once from its resource.
     */
    protected String getSql()
    {
        if (mSql == null)
        {
            // The resource is looked up relative to the class, so OpenOrders reads OpenOrders.sql
            // from its own package; the trailing semicolon is stripped so the SQL can be wrapped
            // as a subquery.
            String resource = getClass().getSimpleName() + ".sql";
            try (InputStream in = getClass().getResourceAsStream(resource))
            {
                if (in == null)
                {
                    throw new FlexFrameworkException("Missing query resource " + getClass().getPackageName() + "." + resource);
                }
                mSql = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                if (mSql.endsWith(";"))
                {
                    mSql = mSql.substring(0, mSql.length() - 1);
                }
            }
            catch (IOException e)
            {
                throw new FlexFrameworkException(e);
            }
        }
        return mSql;
    }

    private String where()
    {
        // Null or empty criteria give no WHERE; the conditions apply to the columns of the wrapped
        // result Q.
        return (mQueryCriteria == null || mQueryCriteria.isEmpty()) ? "" : " WHERE " + mQueryCriteria.getSql();
    }

    /**
     * At most pLimit rows (all when pLimit &lt; 1).
     */
    public List<T> selectAll(FlexTransaction pTransaction, int pLimit) throws SQLException
    {
        // Offset 0 adds no OFFSET, and a limit below 1 adds no LIMIT.
        return select(pTransaction, pLimit, 0);
    }

    public PaginatedResponse<T> selectAll2(FlexTransaction pTransaction, FlexPageInput pPageInput) throws SQLException
    {
        // A null page input falls back to a default FlexPageInput.
        FlexPageInput page = pPageInput == null ? new FlexPageInput() : pPageInput;
        List<T> rows = select(pTransaction, page.getPageSize(), page.getOffset());
        long total;
        // The total is inferred without a count when all rows were requested or the first page
        // came back short: offset plus rows seen. With offset 0, page size 20 and 7 rows, the
        // total is 7; offset 20 with 20 rows needs the COUNT query.
        if (page.isAll() || (page.getOffset() == 0 && rows.size() < page.getPageSize()))
        {
            total = page.getOffset() + rows.size();
        }
        else
        {
            // The count wraps the same SQL and WHERE as the select, without order or paging, and
            // binds the criteria from position 1 in the same way.
            try (PreparedStatement ps = pTransaction.getConnection().prepareStatement("SELECT COUNT(*) FROM (" + getSql() + ") Q" + where()))
            {
                if (mQueryCriteria != null)
                {
                    mQueryCriteria.bind(ps, 1);
                }
                try (ResultSet rs = ps.executeQuery())
                {
                    rs.next();
                    total = rs.getLong(1);
                }
            }
        }
        return new PaginatedResponse<>(rows, page, total);
    }

    private List<T> select(FlexTransaction pTransaction, int pLimit, int pOffset) throws SQLException
    {
        final String methodName = "select";
        // Clauses are appended in SQL order: WHERE, ORDER BY, LIMIT, OFFSET.
        StringBuilder sql = new StringBuilder("SELECT * FROM (").append(getSql()).append(") Q").append(where());
        if (mOrderByCriteria != null && !mOrderByCriteria.isEmpty())
        {
            sql.append(" ORDER BY ").append(mOrderByCriteria.getSql());
        }
        if (pLimit > 0)
        {
            sql.append(" LIMIT ").append(pLimit);
        }
        if (pOffset > 0)
        {
            sql.append(" OFFSET ").append(pOffset);
        }
        getLogger().logFiner(methodName, "Query {0} criteria {1}", sql, mQueryCriteria);
        List<T> rows = new ArrayList<>();
        try (PreparedStatement ps = pTransaction.getConnection().prepareStatement(sql.toString()))
        {
            if (mQueryCriteria != null)
            {
                // The criteria binds its values to the WHERE placeholders starting at position 1,
                // as where() built them.
                mQueryCriteria.bind(ps, 1);
            }
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    T row = createRowInstance();
                    for (int i = 0; i < mColumns.size(); i++)
                    {
                        FlexDBColumn column = mColumns.get(i);
                        // Each declared column reads its value from its own result-set index and
                        // stores it in row slot i, so the order of the select calls decides which
                        // slot each result goes to.
                        row.setAttributeValue(i, column.read(rs, column.getIndex()));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}
