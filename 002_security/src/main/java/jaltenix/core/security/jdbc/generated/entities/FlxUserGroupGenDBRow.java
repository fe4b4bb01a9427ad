/*
 * Holds the seven ff.FLX_USER_GROUP values of one row (a row id, a user id, a group id and four
 * Created/Updated values) and converts them to and from FlxUserGroupDataObject. The accessors use
 * the inherited slot methods with the _INDEX constants, and FlxUserGroupTableDef.singleton()
 * supplies the layout. toDataObject copies every slot. fromDataObject and fromDataObjectPatch
 * write only UserId and GroupId, so within this class the row id and Created/Updated values are
 * set only through their own setters.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserGroupDBRow;
import jaltenix.core.security.pojo.FlxUserGroupDataObject;
import java.sql.Timestamp;

/**
 * Attributes of a ff.FLX_USER_GROUP row and their conversion to and from FlxUserGroupDataObject.
 */
public abstract class FlxUserGroupGenDBRow extends FlexDBRow<FlxUserGroupDBRow, FlxUserGroupDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Indices 0 to 6 are the slots the accessors use. The first four line up with those of
     * FlxUserExtGroupGenDBRow, which has nothing after CreatedOn.
     */
    public static final int USERGROUPID_INDEX = 0;
    public static final String USERGROUPID_NAME = "UserGroupId";
    public static final int USERID_INDEX = 1;
    public static final String USERID_NAME = "UserId";
    public static final int GROUPID_INDEX = 2;
    public static final String GROUPID_NAME = "GroupId";
    public static final int CREATEDON_INDEX = 3;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 4;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 5;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 6;
    public static final String UPDATEDBY_NAME = "UpdatedBy";

    /**
     * Returns the same object as getDef, and can be reached without a row.
     */
    public static FlxUserGroupTableDef getTableDef()
    {
        return FlxUserGroupTableDef.singleton();
    }

    @Override
    public FlxUserGroupTableDef getDef()
    {
        return FlxUserGroupTableDef.singleton();
    }

    /**
     * Casts slot 0 to Long. A null slot gives null, and any other type throws ClassCastException.
     */
    public Long getUserGroupId()
    {
        return (Long) getAttributeValue(USERGROUPID_INDEX);
    }

    public void setUserGroupId(Long pUserGroupId)
    {
        setAttributeValue(USERGROUPID_INDEX, pUserGroupId);
    }

    public Long getUserId()
    {
        return (Long) getAttributeValue(USERID_INDEX);
    }

    public void setUserId(Long pUserId)
    {
        setAttributeValue(USERID_INDEX, pUserId);
    }

    public Long getGroupId()
    {
        return (Long) getAttributeValue(GROUPID_INDEX);
    }

    public void setGroupId(Long pGroupId)
    {
        setAttributeValue(GROUPID_INDEX, pGroupId);
    }

    public Timestamp getCreatedOn()
    {
        return (Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public void setCreatedOn(Timestamp pCreatedOn)
    {
        setAttributeValue(CREATEDON_INDEX, pCreatedOn);
    }

    public String getCreatedBy()
    {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    public void setCreatedBy(String pCreatedBy)
    {
        setAttributeValue(CREATEDBY_INDEX, pCreatedBy);
    }

    public Timestamp getUpdatedOn()
    {
        return (Timestamp) getAttributeValue(UPDATEDON_INDEX);
    }

    public void setUpdatedOn(Timestamp pUpdatedOn)
    {
        setAttributeValue(UPDATEDON_INDEX, pUpdatedOn);
    }

    public String getUpdatedBy()
    {
        return (String) getAttributeValue(UPDATEDBY_INDEX);
    }

    public void setUpdatedBy(String pUpdatedBy)
    {
        setAttributeValue(UPDATEDBY_INDEX, pUpdatedBy);
    }

    /**
     * Creates a new data object on each call and copies all seven values, including those the from
     * methods never write.
     */
    @Override
    public FlxUserGroupDataObject toDataObject()
    {
        FlxUserGroupDataObject dobj = new FlxUserGroupDataObject();
        dobj.setUserGroupId(getUserGroupId());
        dobj.setUserId(getUserId());
        dobj.setGroupId(getGroupId());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        return dobj;
    }

    /**
     * Sets UserId and GroupId even when they are null, so a data object missing GroupId clears it
     * in the row.
     */
    @Override
    public void fromDataObject(FlxUserGroupDataObject pDataObject)
    {
        setUserId(pDataObject.getUserId());
        setGroupId(pDataObject.getGroupId());
    }

    /**
     * Skips nulls, so a data object carrying only GroupId changes only GroupId and keeps the row's
     * UserId.
     */
    @Override
    public void fromDataObjectPatch(FlxUserGroupDataObject pDataObject)
    {
        if (pDataObject.getUserId() != null)
        {
            setUserId(pDataObject.getUserId());
        }
        if (pDataObject.getGroupId() != null)
        {
            setGroupId(pDataObject.getGroupId());
        }
    }
}
