/*
 * Immutable typed output value with a data type, a text value and an encryption flag; only the
 * text has a getter.
 */
package jaltenix.css.plugin;

import jaltenix.ff.common.core.enums.DataTypeEnum;

import java.io.Serializable;

/**
 * A typed output value of a plug-in operation, saved as a request output.
 */
public class PropertyValue implements Serializable
{
    private static final long serialVersionUID = -3287126410284716905L;

    private final DataTypeEnum mDataType;
    private final String mValue;
    private final boolean mEncrypted;

    public PropertyValue(final DataTypeEnum pDataType, final String pValue, final boolean pEncrypted)
    {
        mDataType = pDataType;
        mValue = pValue;
        mEncrypted = pEncrypted;
    }

    public String getValue()
    {
        return mValue;
    }

    @Override
    public String toString()
    {
        // The value is left out of the string form, so logging the object never prints it,
        // encrypted or not.
        return "PropertyValue{mDataType=" + mDataType + ", mEncrypted=" + mEncrypted + "}";
    }
}
