/*
 * A mutable data object for one user attribute definition: an id, the attribute's name and default
 * value as text, and audit fields. FlxUserAttributeDataObject carries a field with the same name,
 * FdUserAttrDefId, and the same Long type, which matches a stored value to a definition here.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import java.sql.Timestamp;

public class FlxUserAttrDefDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mFdUserAttrDefId;
    /**
     * The name is free text with no uniqueness or format check here.
     */
    private String mAttributeName;
    /**
     * The default is stored as text; nothing here applies it when a user has no value.
     */
    private String mDefaultValue;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;

    /**
     * A boxed Long, so it stays null for a definition that was never given an id.
     */
    public Long getFdUserAttrDefId()
    {
        return mFdUserAttrDefId;
    }

    public void setFdUserAttrDefId(Long pFdUserAttrDefId)
    {
        mFdUserAttrDefId = pFdUserAttrDefId;
    }

    public String getAttributeName()
    {
        return mAttributeName;
    }

    public void setAttributeName(String pAttributeName)
    {
        mAttributeName = pAttributeName;
    }

    public String getDefaultValue()
    {
        return mDefaultValue;
    }

    public void setDefaultValue(String pDefaultValue)
    {
        mDefaultValue = pDefaultValue;
    }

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
        // Lists all seven fields in declaration order.
        return "FlxUserAttrDefDataObject[" + "fdUserAttrDefId=" + mFdUserAttrDefId + ", " + "attributeName=" + mAttributeName + ", " + "defaultValue=" + mDefaultValue + ", " + "createdOn=" + mCreatedOn + ", " + "createdBy=" + mCreatedBy + ", " + "updatedOn=" + mUpdatedOn + ", " + "updatedBy=" + mUpdatedBy + "]";
    }
}
