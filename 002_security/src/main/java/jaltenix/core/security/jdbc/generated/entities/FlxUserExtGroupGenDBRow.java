/*
 * Holds the four ff.FLX_USER_EXT_GROUP values of one row (a row id, a user id, a group id and a
 * creation time) and converts them to and from FlxUserExtGroupDataObject. The accessors read and
 * write indexed slots through the inherited methods, and FlxUserExtGroupTableDef.singleton()
 * supplies the layout. The row has no CreatedBy or Updated slots. The from methods write only
 * UserId and GroupId.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserExtGroupDBRow;
import jaltenix.core.security.pojo.FlxUserExtGroupDataObject;
import java.sql.Timestamp;

/**
 * Attributes of a ff.FLX_USER_EXT_GROUP row and their conversion to and from FlxUserExtGroupDataObject.
 */
public abstract class FlxUserExtGroupGenDBRow extends FlexDBRow<FlxUserExtGroupDBRow, FlxUserExtGroupDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Indices 0 to 3 must match the column positions in FlxUserExtGroupTableDef.
     */
    public static final int USEREXTGROUPID_INDEX = 0;
    public static final String USEREXTGROUPID_NAME = "UserExtGroupId";
    public static final int USERID_INDEX = 1;
    public static final String USERID_NAME = "UserId";
    public static final int GROUPID_INDEX = 2;
    public static final String GROUPID_NAME = "GroupId";
    public static final int CREATEDON_INDEX = 3;
    public static final String CREATEDON_NAME = "CreatedOn";

    public static FlxUserExtGroupTableDef getTableDef()
    {
        return FlxUserExtGroupTableDef.singleton();
    }

    @Override
    public FlxUserExtGroupTableDef getDef()
    {
        return FlxUserExtGroupTableDef.singleton();
    }

    public Long getUserExtGroupId()
    {
        return (Long) getAttributeValue(USEREXTGROUPID_INDEX);
    }

    public void setUserExtGroupId(Long pUserExtGroupId)
    {
        setAttributeValue(USEREXTGROUPID_INDEX, pUserExtGroupId);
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

    /**
     * Copies all four slots, including the id and CreatedOn, into a new data object.
     */
    @Override
    public FlxUserExtGroupDataObject toDataObject()
    {
        FlxUserExtGroupDataObject dobj = new FlxUserExtGroupDataObject();
        dobj.setUserExtGroupId(getUserExtGroupId());
        dobj.setUserId(getUserId());
        dobj.setGroupId(getGroupId());
        dobj.setCreatedOn(getCreatedOn());
        return dobj;
    }

    /**
     * Overwrites UserId and GroupId even when they are null. The id and CreatedOn are not written
     * here.
     */
    @Override
    public void fromDataObject(FlxUserExtGroupDataObject pDataObject)
    {
        setUserId(pDataObject.getUserId());
        setGroupId(pDataObject.getGroupId());
    }

    /**
     * Sets UserId or GroupId only when the data object provides a non-null value, so neither can
     * be cleared this way.
     */
    @Override
    public void fromDataObjectPatch(FlxUserExtGroupDataObject pDataObject)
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
