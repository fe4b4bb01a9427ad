/*
 * A mutable data object that pairs a preference key with a value and adds creation and update
 * audit fields. It has plain accessors and a toString that prints every field, including the
 * value.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import java.sql.Timestamp;

public class FlxSystemPreferenceDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    /**
     * A plain text key; this class does not check it for null or duplicates.
     */
    private String mPreferenceKey;
    /**
     * The value is kept as untyped text, and nothing here converts it to another type.
     */
    private String mPreferenceValue;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;

    public String getPreferenceKey()
    {
        return mPreferenceKey;
    }

    public void setPreferenceKey(String pPreferenceKey)
    {
        mPreferenceKey = pPreferenceKey;
    }

    public String getPreferenceValue()
    {
        return mPreferenceValue;
    }

    public void setPreferenceValue(String pPreferenceValue)
    {
        mPreferenceValue = pPreferenceValue;
    }

    /**
     * Callers set the audit timestamps and user names; nothing here fills them in.
     */
    public Timestamp getCreatedOn()
    {
        return mCreatedOn;
    }

    public void setCreatedOn(Timestamp pCreatedOn)
    {
        mCreatedOn = pCreatedOn;
    }

    public String getCreatedBy()
    {
        return mCreatedBy;
    }

    public void setCreatedBy(String pCreatedBy)
    {
        mCreatedBy = pCreatedBy;
    }

    public Timestamp getUpdatedOn()
    {
        return mUpdatedOn;
    }

    public void setUpdatedOn(Timestamp pUpdatedOn)
    {
        mUpdatedOn = pUpdatedOn;
    }

    public String getUpdatedBy()
    {
        return mUpdatedBy;
    }

    public void setUpdatedBy(String pUpdatedBy)
    {
        mUpdatedBy = pUpdatedBy;
    }

    @Override
    public String toString()
    {
        // Prints the preference value in full alongside its key.
        return "FlxSystemPreferenceDataObject[" + "preferenceKey=" + mPreferenceKey + ", " + "preferenceValue=" + mPreferenceValue + ", " + "createdOn=" + mCreatedOn + ", " + "createdBy=" + mCreatedBy + ", " + "updatedOn=" + mUpdatedOn + ", " + "updatedBy=" + mUpdatedBy + "]";
    }
}
