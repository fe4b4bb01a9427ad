package jaltenix.css.report.process.sql;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the clauses of one SELECT. Empty clause parts are ignored; FROM parts are joined with
 * commas and WHERE parts with AND.
 */
public class SQLBuilder
{
    private final List<String> mSelect = new ArrayList<>();
    private final List<String> mFrom = new ArrayList<>();
    private final List<String> mWhere = new ArrayList<>();
    private final List<String> mGroupBy = new ArrayList<>();
    private final List<String> mOrderBy = new ArrayList<>();

    public SQLBuilder select(String pSelect)
    {
        add(mSelect, pSelect);
        return this;
    }

    public SQLBuilder from(String pFrom)
    {
        add(mFrom, pFrom);
        return this;
    }

    public SQLBuilder where(String pWhere)
    {
        add(mWhere, pWhere);
        return this;
    }

    public SQLBuilder groupBy(String pGroupBy)
    {
        add(mGroupBy, pGroupBy);
        return this;
    }

    public SQLBuilder orderBy(String pOrderBy)
    {
        add(mOrderBy, pOrderBy);
        return this;
    }

    private static void add(List<String> pClause, String pPart)
    {
        if (FlexCommonUtils.isNotEmpty(pPart) && !pPart.isBlank())
        {
            pClause.add(pPart.trim());
        }
    }

    /**
     * The FROM parts without the keyword, e.g. "A a, B b".
     */
    public String getFromString()
    {
        return String.join(", ", mFrom);
    }

    /**
     * The WHERE parts without the keyword, each in parentheses, e.g. "(a.x = 1) AND (b.y = a.y)".
     */
    public String getWhereString()
    {
        return String.join(" AND ", mWhere.stream().map(w -> "(" + w + ")").toList());
    }

    public String toSQLString()
    {
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", mSelect));
        if (!mFrom.isEmpty())
        {
            sql.append(" FROM ").append(getFromString());
        }
        if (!mWhere.isEmpty())
        {
            sql.append(" WHERE ").append(getWhereString());
        }
        if (!mGroupBy.isEmpty())
        {
            sql.append(" GROUP BY ").append(String.join(", ", mGroupBy));
        }
        if (!mOrderBy.isEmpty())
        {
            sql.append(" ORDER BY ").append(String.join(", ", mOrderBy));
        }
        return sql.toString();
    }

    @Override
    public String toString()
    {
        return toSQLString();
    }
}
