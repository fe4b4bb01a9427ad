/*
 * Column for text attributes: it reads values with getString, which gives null for SQL NULL, and
 * turns caller values into strings.
 */
package jaltenix.core.dataaccess.jdbc.framework.impl;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FlexStringDBColumn extends FlexDBColumn
{
    public FlexStringDBColumn(int pIndex, String pName, int pType, String pAttributeName)
    {
        super(pIndex, pName, pType, pAttributeName);
    }

    @Override
    public Serializable read(ResultSet pResultSet, int pPosition) throws SQLException
    {
        return pResultSet.getString(pPosition);
    }

    @Override
    public Object convert(Object pValue)
    {
        // Enums first become their name through the base class, and any other non-string goes
        // through toString, so 42 binds as "42".
        Object value = super.convert(pValue);
        return (value == null || value instanceof String) ? value : value.toString();
    }
}
