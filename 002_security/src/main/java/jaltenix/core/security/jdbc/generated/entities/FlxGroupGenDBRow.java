/*
 * Maps the nine columns of ff.FLX_GROUP onto positional attribute slots inherited from FlexDBRow,
 * and converts between that row and FlxGroupDataObject. Each typed getter or setter reads or
 * writes one slot through getAttributeValue or setAttributeValue, using the *_INDEX constants,
 * which match the column positions declared in FlxGroupTableDef. toDataObject copies every slot
 * out and turns the IsActive string into a Boolean. fromDataObject and fromDataObjectPatch copy
 * only GroupName, Description, IsActive and ApplicationOwner back in, so the ID and the four audit
 * columns are never written through the data object.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.core.security.jdbc.entities.FlxGroupDBRow;
import jaltenix.core.security.pojo.FlxGroupDataObject;
import java.sql.Timestamp;

/**
 * Attributes of a ff.FLX_GROUP row and their conversion to and from FlxGroupDataObject.
 */
public abstract class FlxGroupGenDBRow extends FlexDBRow<FlxGroupDBRow, FlxGroupDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Each *_INDEX is the slot passed to getAttributeValue and equals the first argument of the
     * matching column in FlxGroupTableDef; each *_NAME equals that column's last argument.
     * Renumbering one side without the other makes the getters read the wrong column.
     */
    public static final int GROUPID_INDEX = 0;
    public static final String GROUPID_NAME = "GroupId";
    public static final int GROUPNAME_INDEX = 1;
    public static final String GROUPNAME_NAME = "GroupName";
    public static final int DESCRIPTION_INDEX = 2;
    public static final String DESCRIPTION_NAME = "Description";
    public static final int ISACTIVE_INDEX = 3;
    public static final String ISACTIVE_NAME = "IsActive";
    public static final int APPLICATIONOWNER_INDEX = 4;
    public static final String APPLICATIONOWNER_NAME = "ApplicationOwner";
    public static final int CREATEDON_INDEX = 5;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 6;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 7;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 8;
    public static final String UPDATEDBY_NAME = "UpdatedBy";

    /**
     * Static form of getDef for callers with no row at hand; both return the same eagerly built
     * instance.
     */
    public static FlxGroupTableDef getTableDef()
    {
        return FlxGroupTableDef.singleton();
    }

    @Override
    public FlxGroupTableDef getDef()
    {
        return FlxGroupTableDef.singleton();
    }

    /**
     * Because of the cast, the slot must hold a Long or null; any other type fails here with
     * ClassCastException.
     */
    public Long getGroupId()
    {
        return (Long) getAttributeValue(GROUPID_INDEX);
    }

    public void setGroupId(Long pGroupId)
    {
        setAttributeValue(GROUPID_INDEX, pGroupId);
    }

    public String getGroupName()
    {
        return (String) getAttributeValue(GROUPNAME_INDEX);
    }

    public void setGroupName(String pGroupName)
    {
        setAttributeValue(GROUPNAME_INDEX, pGroupName);
    }

    public String getDescription()
    {
        return (String) getAttributeValue(DESCRIPTION_INDEX);
    }

    public void setDescription(String pDescription)
    {
        setAttributeValue(DESCRIPTION_INDEX, pDescription);
    }

    /**
     * IsActive is kept as the raw column string; only the data-object conversions below turn it
     * into a Boolean and back.
     */
    public String getIsActive()
    {
        return (String) getAttributeValue(ISACTIVE_INDEX);
    }

    public void setIsActive(String pIsActive)
    {
        setAttributeValue(ISACTIVE_INDEX, pIsActive);
    }

    public String getApplicationOwner()
    {
        return (String) getAttributeValue(APPLICATIONOWNER_INDEX);
    }

    public void setApplicationOwner(String pApplicationOwner)
    {
        setAttributeValue(APPLICATIONOWNER_INDEX, pApplicationOwner);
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
     * Builds a new FlxGroupDataObject on each call; values are passed as they are, except
     * IsActive, which goes through the inherited toBooleanObject.
     */
    @Override
    public FlxGroupDataObject toDataObject()
    {
        FlxGroupDataObject dobj = new FlxGroupDataObject();
        dobj.setGroupId(getGroupId());
        dobj.setGroupName(getGroupName());
        dobj.setDescription(getDescription());
        dobj.setIsActive(toBooleanObject(getIsActive()));
        dobj.setApplicationOwner(getApplicationOwner());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        return dobj;
    }

    /**
     * Full overwrite of the four editable attributes: a null GroupName, Description or
     * ApplicationOwner is stored as null, and IsActive is stored as whatever
     * FlexDataAccessUtils.booleanToYesNoString returns. GroupId, CreatedOn, CreatedBy, UpdatedOn
     * and UpdatedBy keep their current values, so a caller must set them directly.
     */
    @Override
    public void fromDataObject(FlxGroupDataObject pDataObject)
    {
        setGroupName(pDataObject.getGroupName());
        setDescription(pDataObject.getDescription());
        setIsActive(FlexDataAccessUtils.booleanToYesNoString(pDataObject.getIsActive()));
        setApplicationOwner(pDataObject.getApplicationOwner());
    }

    /**
     * Partial update of the same four attributes: each one changes only when the data object's
     * value is non-null, so a null means keep the current value, and a patch can never clear a
     * column. For example, a patch with only Description set leaves GroupName, IsActive and
     * ApplicationOwner unchanged.
     */
    @Override
    public void fromDataObjectPatch(FlxGroupDataObject pDataObject)
    {
        if (pDataObject.getGroupName() != null)
        {
            setGroupName(pDataObject.getGroupName());
        }
        if (pDataObject.getDescription() != null)
        {
            setDescription(pDataObject.getDescription());
        }
        if (pDataObject.getIsActive() != null)
        {
            setIsActive(FlexDataAccessUtils.booleanToYesNoString(pDataObject.getIsActive()));
        }
        if (pDataObject.getApplicationOwner() != null)
        {
            setApplicationOwner(pDataObject.getApplicationOwner());
        }
    }
}
