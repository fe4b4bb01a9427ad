/*
 * A mutable data object for one user attribute value. It holds its own id, the owning user's id,
 * the id of its attribute definition, the value as text, and audit fields. It refers to the user
 * and the definition by id alone, not by holding those objects, and FlxUserDataObject collects
 * these in its user attributes list.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import java.sql.Timestamp;

public class FlxUserAttributeDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mFdUserAttributeId;
    /**
     * Only the ids are kept, so loading the related user or definition needs a separate lookup.
     */
    private Long mUserId;
    private Long mFdUserAttrDefId;
    /**
     * The value is text whatever the attribute's kind; nothing here converts or validates it.
     */
    private String mAttributeValue;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;

    public Long getFdUserAttributeId()
    {
        return mFdUserAttributeId;
    }

    public void setFdUserAttributeId(Long pFdUserAttributeId)
    {
        mFdUserAttributeId = pFdUserAttributeId;
    }

    public Long getUserId()
    {
        return mUserId;
    }

    public void setUserId(Long pUserId)
    {
        mUserId = pUserId;
    }

    public Long getFdUserAttrDefId()
    {
        return mFdUserAttrDefId;
    }

    public void setFdUserAttrDefId(Long pFdUserAttrDefId)
    {
        mFdUserAttrDefId = pFdUserAttrDefId;
    }

    /**
     * Returns null when no value was set, which is distinct from an empty string.
     */
    public String getAttributeValue()
    {
        return mAttributeValue;
    }

    public void setAttributeValue(String pAttributeValue)
    {
        mAttributeValue = pAttributeValue;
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
        // Prints the attribute value in full together with both ids.
        return "FlxUserAttributeDataObject[" + "fdUserAttributeId=" + mFdUserAttributeId + ", " + "userId=" + mUserId + ", " + "fdUserAttrDefId=" + mFdUserAttrDefId + ", " + "attributeValue=" + mAttributeValue + ", " + "createdOn=" + mCreatedOn + ", " + "createdBy=" + mCreatedBy + ", " + "updatedOn=" + mUpdatedOn + ", " + "updatedBy=" + mUpdatedBy + "]";
    }
}
