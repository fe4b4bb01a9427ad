/*
 * Serializable bean with two string properties, each set and read only through its setter and
 * getter; neither value is checked, so either may stay null or empty.
 */
package jaltenix.core.dataaccess.graphql.pojo;

import java.io.Serializable;

/**
 * An enum constant for clients: its name and display name.
 */
public class EnumValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mName;
    private String mDisplayName;

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }

    public void setDisplayName(String pDisplayName)
    {
        mDisplayName = pDisplayName;
    }
}
