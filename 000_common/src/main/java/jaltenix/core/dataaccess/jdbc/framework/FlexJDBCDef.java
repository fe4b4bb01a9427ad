package jaltenix.core.dataaccess.jdbc.framework;

import jaltenix.core.dataaccess.jdbc.framework.impl.FlexDBColumn;

import java.util.List;

/**
 * Column structure of a table or a generated query, as criteria and order-by criteria see it.
 */
public interface FlexJDBCDef
{
    List<FlexDBColumn> getColumns();

    /**
     * The column of an attribute index (an X_INDEX constant).
     */
    FlexDBColumn getColumn(int pAttributeIndex);

    /**
     * The attribute index of an attribute name (an X_NAME constant), compared ignoring case, or -1.
     */
    default int getAttributeIndex(String pAttributeName)
    {
        List<FlexDBColumn> columns = getColumns();
        for (int i = 0; i < columns.size(); i++)
        {
            if (columns.get(i).getAttributeName().equalsIgnoreCase(pAttributeName))
            {
                return i;
            }
        }
        return -1;
    }

    FlexDBQueryCriteria createQueryCriteria();

    FlexDBOrderByCriteria createOrderByCriteria();
}
