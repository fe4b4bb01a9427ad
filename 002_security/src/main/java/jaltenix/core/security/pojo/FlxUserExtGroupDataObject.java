/*
 * A mutable data object that links a user id to a group id under its own id. It has a creation
 * time but, unlike FlxUserGroupDataObject, no update audit fields. FlxUserDataObject holds a list
 * of these as its external user groups.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import java.sql.Timestamp;

public class FlxUserExtGroupDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mUserExtGroupId;
    /**
     * Only ids are kept; the linked user and group are not loaded here.
     */
    private Long mUserId;
    private Long mGroupId;
    private Timestamp mCreatedOn;

    public Long getUserExtGroupId()
    {
        return mUserExtGroupId;
    }

    public void setUserExtGroupId(Long pUserExtGroupId)
    {
        mUserExtGroupId = pUserExtGroupId;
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

    @Override
    public String toString()
    {
        return "FlxUserExtGroupDataObject[" + "userExtGroupId=" + mUserExtGroupId + ", " + "userId=" + mUserId + ", " + "groupId=" + mGroupId + ", " + "createdOn=" + mCreatedOn + "]";
    }
}
