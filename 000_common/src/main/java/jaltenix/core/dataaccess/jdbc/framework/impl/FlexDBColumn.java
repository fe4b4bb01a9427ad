package jaltenix.core.dataaccess.jdbc.framework.impl;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One column of a table or generated query: its index (attribute slot for tables, 1-based result
 * column for queries), database name, JDBC type and attribute name.
 */
public abstract class FlexDBColumn
{
    private final int mIndex;
    private final String mName;
    private final int mType;
    private final String mAttributeName;

    protected FlexDBColumn(int pIndex, String pName, int pType, String pAttributeName)
    {
        mIndex = pIndex;
        mName = pName;
        mType = pType;
        mAttributeName = pAttributeName;
    }

    public int getIndex()
    {
        return mIndex;
    }

    public String getName()
    {
        return mName;
    }

    public int getType()
    {
        return mType;
    }

    public String getAttributeName()
    {
        return mAttributeName;
    }

    /**
     * Reads this column from result column pPosition; SQL NULL gives null.
     */
    public abstract Serializable read(ResultSet pResultSet, int pPosition) throws SQLException;

    /**
     * Converts a value given by a caller (criteria, where clauses) to this column's Java type.
     */
    public Object convert(Object pValue)
    {
        if (pValue instanceof Enum<?> e)
        {
            return e.name();
        }
        return pValue;
    }

    public void bind(PreparedStatement pStatement, int pPosition, Object pValue) throws SQLException
    {
        Object value = convert(pValue);
        if (value == null)
        {
            pStatement.setNull(pPosition, mType);
        }
        else
        {
            pStatement.setObject(pPosition, value);
        }
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
