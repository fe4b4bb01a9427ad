/*
 * Holds a query row's values in a plain array indexed by attribute slot, read and written directly
 * with no conversion or change tracking.
 */
package jaltenix.core.dataaccess.jdbc.framework;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One row of a generated query, its values held by attribute slot.
 */
public class FlexDBQueryResultRow implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Never allocated here, so it must be set before either accessor is called.
     */
    protected Serializable[] mValues;

    public Serializable getAttributeValue(int pIndex)
    {
        return mValues[pIndex];
    }

    public void setAttributeValue(int pIndex, Serializable pValue)
    {
        mValues[pIndex] = pValue;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + Arrays.toString(mValues);
    }
}
