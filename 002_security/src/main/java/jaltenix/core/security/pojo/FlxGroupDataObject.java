/*
 * A mutable data object for one group. It holds the group's id, name, description, active flag,
 * owning application as text, and who created and last updated it and when. Each field is written
 * and read only through its setter and getter, with no checks or defaults, and toString prints all
 * nine fields.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import java.sql.Timestamp;

public class FlxGroupDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Fields use boxed types, so each starts as null until it is set. A null Long id or Boolean
     * flag throws NullPointerException when unboxed to a primitive.
     */
    private Long mGroupId;
    private String mGroupName;
    private String mDescription;
    private Boolean mIsActive;
    /**
     * Held as a String, whereas FlxServerRegistryDataObject types its application owner as
     * ApplicationOwnerEnum, so values moving between the two need converting.
     */
    private String mApplicationOwner;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;

    public Long getGroupId()
    {
        return mGroupId;
    }

    public void setGroupId(Long pGroupId)
    {
        mGroupId = pGroupId;
    }

    public String getGroupName()
    {
        return mGroupName;
    }

    public void setGroupName(String pGroupName)
    {
        mGroupName = pGroupName;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String pDescription)
    {
        mDescription = pDescription;
    }

    /**
     * Returns null, not false, when the flag was never set, so a plain if on the result throws
     * NullPointerException.
     */
    public Boolean getIsActive()
    {
        return mIsActive;
    }

    public void setIsActive(Boolean pIsActive)
    {
        mIsActive = pIsActive;
    }

    public String getApplicationOwner()
    {
        return mApplicationOwner;
    }

    public void setApplicationOwner(String pApplicationOwner)
    {
        mApplicationOwner = pApplicationOwner;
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
        return "FlxGroupDataObject[" + "groupId=" + mGroupId + ", " + "groupName=" + mGroupName + ", " + "description=" + mDescription + ", " + "isActive=" + mIsActive + ", " + "applicationOwner=" + mApplicationOwner + ", " + "createdOn=" + mCreatedOn + ", " + "createdBy=" + mCreatedBy + ", " + "updatedOn=" + mUpdatedOn + ", " + "updatedBy=" + mUpdatedBy + "]";
    }
}
