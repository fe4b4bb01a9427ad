/*
 * Column for long attributes: it reads result values as Long and coerces caller values to Long
 * before binding.
 */
package jaltenix.core.dataaccess.jdbc.framework.impl;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FlexLongDBColumn extends FlexDBColumn
{
    public FlexLongDBColumn(int pIndex, String pName, int pType, String pAttributeName)
    {
        super(pIndex, pName, pType, pAttributeName);
    }

    @Override
    public Serializable read(ResultSet pResultSet, int pPosition) throws SQLException
    {
        // getLong yields 0 for SQL NULL, and wasNull decides whether null is returned instead.
        long value = pResultSet.getLong(pPosition);
        return pResultSet.wasNull() ? null : value;
    }

    @Override
    public Object convert(Object pValue)
    {
        // Any other number type goes through longValue, so 2.7 becomes 2; text that is not a
        // number throws NumberFormatException.
        if (pValue instanceof Number n && !(pValue instanceof Long))
        {
            return n.longValue();
        }
        if (pValue instanceof String s)
        {
            return Long.valueOf(s);
        }
        return super.convert(pValue);
    }
}
