/*
 * Wraps one secret string so it can travel as a data object; getValue is the only way to read it
 * back.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

/**
 * A secret value; toString never shows it.
 */
public class SecureStringDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private String mValue;

    public SecureStringDataObject()
    {
    }

    public SecureStringDataObject(String pValue)
    {
        mValue = pValue;
    }

    public String getValue()
    {
        return mValue;
    }

    public void setValue(String pValue)
    {
        mValue = pValue;
    }

    @Override
    public String toString()
    {
        // A fixed text, so logging the object or concatenating it into a message leaks nothing.
        return "SecureString[*****]";
    }
}
