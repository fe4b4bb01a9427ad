/*
 * A mutable data object that links one user id to one group id under its own id, with full
 * creation and update audit fields. FlxUserDataObject holds a list of these as its user groups,
 * and the group id has the same Long type as the id in FlxGroupDataObject.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import java.sql.Timestamp;

public class FlxUserGroupDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set, a boxed Long like the other ids.
     */
    private Long mUserGroupId;
    /**
     * Both ends of the link are plain ids; nothing here checks that the user or group exists or
     * that the pair is not already present.
     */
    private Long mUserId;
    private Long mGroupId;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;

    public Long getUserGroupId()
    {
        return mUserGroupId;
    }

    public void setUserGroupId(Long pUserGroupId)
    {
        mUserGroupId = pUserGroupId;
    }

    public Long getUserId()
    {
        return mUserId;
    }

    public void setUserId(Long pUserId)
    {
        mUserId = pUserId;
    }

    public Long getGroupId()
    {
        return mGroupId;
    }

    public void setGroupId(Long pGroupId)
    {
        mGroupId = pGroupId;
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
        // Prints all seven fields, including both ids.
        return "FlxUserGroupDataObject[" + "userGroupId=" + mUserGroupId + ", " + "userId=" + mUserId + ", " + "groupId=" + mGroupId + ", " + "createdOn=" + mCreatedOn + ", " + "createdBy=" + mCreatedBy + ", " + "updatedOn=" + mUpdatedOn + ", " + "updatedBy=" + mUpdatedBy + "]";
    }
}
