/*
 * Column for integer attributes: it reads result values as Integer and coerces caller values to
 * Integer before they are bound.
 */
package jaltenix.core.dataaccess.jdbc.framework.impl;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FlexIntegerDBColumn extends FlexDBColumn
{
    public FlexIntegerDBColumn(int pIndex, String pName, int pType, String pAttributeName)
    {
        super(pIndex, pName, pType, pAttributeName);
    }

    /**
     * Reads a numeric result column as Integer; SQL NULL gives null.
     */
    public static Integer getIntegerValueOfNumeric(ResultSet pResultSet, int pPosition) throws SQLException
    {
        // getInt returns 0 for SQL NULL, so wasNull is what tells a stored 0 from a missing value.
        int value = pResultSet.getInt(pPosition);
        return pResultSet.wasNull() ? null : value;
    }

    @Override
    public Serializable read(ResultSet pResultSet, int pPosition) throws SQLException
    {
        return getIntegerValueOfNumeric(pResultSet, pPosition);
    }

    @Override
    public Object convert(Object pValue)
    {
        // Other number types narrow through intValue, so 3.9 becomes 3 and 5000000000L wraps to
        // 705032704.
        if (pValue instanceof Number n && !(pValue instanceof Integer))
        {
            return n.intValue();
        }
        if (pValue instanceof String s)
        {
            // Text is parsed without trimming, so " 7" or "x" throws NumberFormatException; enums
            // fall through to the base class and become their name.
            return Integer.valueOf(s);
        }
        return super.convert(pValue);
    }
}
