package jaltenix.core.dataaccess.jdbc.framework;

/**
 * ORDER BY over attribute indexes of one table or query, in the order added.
 */
public class FlexDBOrderByCriteria
{
    private final FlexJDBCDef mDef;
    private final StringBuilder mSql = new StringBuilder();

    public FlexDBOrderByCriteria(FlexJDBCDef pDef)
    {
        mDef = pDef;
    }

    public FlexDBOrderByCriteria ascending(int pIndex)
    {
        return add(pIndex, "ASC");
    }

    public FlexDBOrderByCriteria descending(int pIndex)
    {
        return add(pIndex, "DESC");
    }

    private FlexDBOrderByCriteria add(int pIndex, String pDirection)
    {
        mSql.append(mSql.length() == 0 ? "" : ", ").append(mDef.getColumn(pIndex).getName()).append(' ').append(pDirection);
        return this;
    }

    public boolean isEmpty()
    {
        return mSql.length() == 0;
    }

    /**
     * The list without ORDER BY; empty when there is none.
     */
    public String getSql()
    {
        return mSql.toString();
    }

    @Override
    public String toString()
    {
        return getSql();
    }
}
