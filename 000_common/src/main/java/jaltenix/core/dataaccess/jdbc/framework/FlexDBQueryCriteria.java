/*
 * Builds the text of a WHERE condition and its list of bind values side by side, so that the n-th
 * ? in getSql() matches the n-th value that bind() sets. Every public adder goes through
 * addClause, and groups go through startParentheses and endParentheses. These put the given AND or
 * OR between a condition and the one before it, except at the start and right after an opening
 * parenthesis. Column conditions look up the column of an attribute index, put its name in place
 * of {c} in a SQL pattern, and pair each value with that column so that bind() can let the column
 * convert it. Values of free-form clauses are paired with null and set with setObject.
 */
package jaltenix.core.dataaccess.jdbc.framework;

import jaltenix.core.dataaccess.jdbc.framework.impl.FlexDBColumn;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A WHERE condition built from attribute indexes of one table or query. Conditions join with AND
 * or OR as named, parentheses group them, and every value is a bind parameter.
 */
public class FlexDBQueryCriteria
{
    /**
     * Supplies the columns that attribute indexes resolve to; the criteria only fits tables or
     * queries with the same attribute layout.
     */
    private final FlexJDBCDef mDef;
    private final StringBuilder mSql = new StringBuilder();
    /**
     * Each entry is a pair {FlexDBColumn or null, value}, kept in the order the markers appear in
     * mSql.
     */
    private final List<Object[]> mParams = new ArrayList<>();
    /**
     * False at the start and after an opening parenthesis, so the first condition of the whole
     * criteria or of a group gets no AND or OR in front of it.
     */
    private boolean mNeedsConjunction = false;

    public FlexDBQueryCriteria(FlexJDBCDef pDef)
    {
        mDef = pDef;
    }

    public FlexJDBCDef getDef()
    {
        return mDef;
    }

    protected String getColumnName(int pAttributeIndex)
    {
        return mDef.getColumn(pAttributeIndex).getName();
    }

    /**
     * Appends one condition; each parameter is a pair {column or null, value}.
     */
    protected FlexDBQueryCriteria addClause(String pConjunction, String pSql, List<Object[]> pParams)
    {
        // Example: andEqual(a, 1) then orEqual(b, 2) gives "A = ? OR B = ?". The "AND" passed with
        // the first call is dropped because nothing comes before it.
        if (mNeedsConjunction)
        {
            mSql.append(' ').append(pConjunction).append(' ');
        }
        mSql.append(pSql);
        mParams.addAll(pParams);
        mNeedsConjunction = true;
        return this;
    }

    private FlexDBQueryCriteria addColumnClause(String pConjunction, int pIndex, String pSqlPattern, Object... pValues)
    {
        FlexDBColumn column = mDef.getColumn(pIndex);
        List<Object[]> params = new ArrayList<>();
        for (Object value : pValues)
        {
            // One pair per value. Patterns without a marker, such as IS NULL or the blank tests,
            // pass no values and so add no parameters.
            params.add(new Object[] {column, value});
        }
        // Every {c} is replaced, so a pattern may name the column more than once, as the blank
        // tests do.
        return addClause(pConjunction, pSqlPattern.replace("{c}", column.getName()), params);
    }

    public FlexDBQueryCriteria andEqual(int pIndex, Object pValue)
    {
        // A null value becomes IS NULL rather than "= ?", because "= NULL" never matches in SQL.
        return pValue == null ? addColumnClause("AND", pIndex, "{c} IS NULL") : addColumnClause("AND", pIndex, "{c} = ?", pValue);
    }

    public FlexDBQueryCriteria orEqual(int pIndex, Object pValue)
    {
        return pValue == null ? addColumnClause("OR", pIndex, "{c} IS NULL") : addColumnClause("OR", pIndex, "{c} = ?", pValue);
    }

    public FlexDBQueryCriteria andNotEqual(int pIndex, Object pValue)
    {
        return pValue == null ? addColumnClause("AND", pIndex, "{c} IS NOT NULL") : addColumnClause("AND", pIndex, "{c} <> ?", pValue);
    }

    public FlexDBQueryCriteria andEqualIgnoreCase(int pIndex, String pValue)
    {
        return addColumnClause("AND", pIndex, "UPPER({c}) = UPPER(?)", pValue);
    }

    public FlexDBQueryCriteria andLikeIgnoreCase(int pIndex, String pValue)
    {
        return addColumnClause("AND", pIndex, "UPPER({c}) LIKE UPPER(?)", pValue);
    }

    public FlexDBQueryCriteria andBefore(int pIndex, Timestamp pValue)
    {
        return addColumnClause("AND", pIndex, "{c} < ?", pValue);
    }

    public FlexDBQueryCriteria andIsNotBlank(int pIndex)
    {
        // The CAST lets TRIM work on columns that are not text. A value of only spaces counts as
        // blank, just like NULL.
        return addColumnClause("AND", pIndex, "({c} IS NOT NULL AND TRIM(CAST({c} AS VARCHAR(4000))) <> '')");
    }

    public FlexDBQueryCriteria andIsBlank(int pIndex)
    {
        return addColumnClause("AND", pIndex, "({c} IS NULL OR TRIM(CAST({c} AS VARCHAR(4000))) = '')");
    }

    public FlexDBQueryCriteria orIsBlank(int pIndex)
    {
        return addColumnClause("OR", pIndex, "({c} IS NULL OR TRIM(CAST({c} AS VARCHAR(4000))) = '')");
    }

    /**
     * IN over the given values; a Collection or array among them counts as its elements, so
     * {@code andIN(i, new Object[]{list})} and {@code andIN(i, list)} both work. No values match no
     * row.
     */
    public FlexDBQueryCriteria andIN(int pIndex, Object... pValues)
    {
        // Example: andIN(i, 1, List.of(2, 3)) flattens to three values and adds "C IN (?, ?, ?)",
        // where C is the column name.
        return addIN("AND", pIndex, "{c}", "?", flatten(pValues));
    }

    public FlexDBQueryCriteria andINIgnoreCase(int pIndex, Object... pValues)
    {
        return addIN("AND", pIndex, "UPPER({c})", "UPPER(?)", flatten(pValues));
    }

    private FlexDBQueryCriteria addIN(String pConjunction, int pIndex, String pColumnSql, String pMarker, List<Object> pValues)
    {
        if (pValues.isEmpty())
        {
            // An IN list with no elements is not valid SQL, so an always-false condition stands in
            // for it and no parameters are added.
            return addClause(pConjunction, "1 = 0", List.of());
        }
        StringBuilder sql = new StringBuilder(pColumnSql).append(" IN (");
        for (int i = 0; i < pValues.size(); i++)
        {
            // Builds one marker per value, comma-separated. The {c} inside pColumnSql is filled in
            // later by addColumnClause.
            sql.append(i == 0 ? "" : ", ").append(pMarker);
        }
        sql.append(')');
        return addColumnClause(pConjunction, pIndex, sql.toString(), pValues.toArray());
    }

    private static List<Object> flatten(Object[] pValues)
    {
        List<Object> values = new ArrayList<>();
        if (pValues != null)
        {
            for (Object value : pValues)
            {
                // Flattening is recursive, so nested collections and arrays at any depth become
                // single values. A null element is kept as a value and gets its own marker.
                if (value instanceof Collection<?> c)
                {
                    values.addAll(flatten(c.toArray()));
                }
                else if (value instanceof Object[] a)
                {
                    values.addAll(flatten(a));
                }
                else
                {
                    values.add(value);
                }
            }
        }
        return values;
    }

    /**
     * Appends SQL as given (column names of this table or query); pValues bind its markers.
     */
    public FlexDBQueryCriteria andWhereClause(String pSql, Object... pValues)
    {
        List<Object[]> params = new ArrayList<>();
        Arrays.stream(pValues).forEach(v -> params.add(new Object[] {null, v}));
        // The parentheses keep an OR inside pSql from binding with the conditions around it.
        // Values get no column, so bind() sets them with setObject.
        return addClause("AND", "(" + pSql + ")", params);
    }

    public FlexDBQueryCriteria orWhereClause(String pSql, Object... pValues)
    {
        List<Object[]> params = new ArrayList<>();
        Arrays.stream(pValues).forEach(v -> params.add(new Object[] {null, v}));
        return addClause("OR", "(" + pSql + ")", params);
    }

    public FlexDBQueryCriteria andStartParentheses()
    {
        return startParentheses("AND");
    }

    public FlexDBQueryCriteria orStartParentheses()
    {
        return startParentheses("OR");
    }

    private FlexDBQueryCriteria startParentheses(String pConjunction)
    {
        if (mNeedsConjunction)
        {
            mSql.append(' ').append(pConjunction).append(' ');
        }
        mSql.append('(');
        // Reset so the first condition inside the group gets no conjunction.
        mNeedsConjunction = false;
        return this;
    }

    public FlexDBQueryCriteria endParentheses()
    {
        // Still false means nothing was added since the opening parenthesis. "1 = 1" keeps "()"
        // from being emitted as invalid SQL.
        if (!mNeedsConjunction)
        {
            // an empty group
            mSql.append("1 = 1");
        }
        mSql.append(')');
        // The closed group counts as one condition, so whatever follows gets a conjunction.
        mNeedsConjunction = true;
        return this;
    }

    public boolean isEmpty()
    {
        return mSql.length() == 0;
    }

    /**
     * The condition without WHERE; empty when there is none.
     */
    public String getSql()
    {
        return mSql.toString();
    }

    /**
     * Binds this criteria's values starting at pPosition; returns the next free position.
     */
    public int bind(PreparedStatement pStatement, int pPosition) throws SQLException
    {
        int position = pPosition;
        for (Object[] param : mParams)
        {
            FlexDBColumn column = (FlexDBColumn) param[0];
            if (column != null)
            {
                // A column binds its own value so that its type conversion applies; free-form
                // values go through setObject.
                column.bind(pStatement, position++, param[1]);
            }
            else
            {
                pStatement.setObject(position++, param[1]);
            }
        }
        // Returning the next position lets a caller bind further parameters after the criteria's
        // own.
        return position;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(getSql()).append(" [");
        // For logging: the SQL followed by each bound value and a semicolon.
        mParams.forEach(p -> sb.append(p[1]).append(';'));
        return sb.append(']').toString();
    }
}
