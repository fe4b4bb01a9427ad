/*
 * Column for timestamp attributes: it reads values with getTimestamp and coerces caller values to
 * Timestamp before binding.
 */
package jaltenix.core.dataaccess.jdbc.framework.impl;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class FlexTimestampDBColumn extends FlexDBColumn
{
    public FlexTimestampDBColumn(int pIndex, String pName, int pType, String pAttributeName)
    {
        super(pIndex, pName, pType, pAttributeName);
    }

    @Override
    public Serializable read(ResultSet pResultSet, int pPosition) throws SQLException
    {
        return pResultSet.getTimestamp(pPosition);
    }

    @Override
    public Object convert(Object pValue)
    {
        // A Date that is not already a Timestamp, java.sql.Date included, is copied by its
        // millisecond value; a Timestamp passes through unchanged.
        if (pValue instanceof Date d && !(pValue instanceof Timestamp))
        {
            return new Timestamp(d.getTime());
        }
        if (pValue instanceof Number n)
        {
            // Numbers are taken as epoch milliseconds, so 0 becomes the start of 1970 UTC; strings
            // are passed on unparsed.
            return new Timestamp(n.longValue());
        }
        return super.convert(pValue);
    }
}
