/*
 * Holds the seven ff.FLX_USER_ATTR_DEF values of one row in indexed slots and moves them to and
 * from FlxUserAttrDefDataObject. Each typed getter and setter reads or writes its slot through the
 * inherited getAttributeValue and setAttributeValue, using an _INDEX constant.
 * FlxUserAttrDefTableDef.singleton() supplies the matching column layout. toDataObject copies
 * every slot out, while fromDataObject and fromDataObjectPatch write back only AttributeName and
 * DefaultValue, so the id and the Created/Updated slots are set only through their own setters.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserAttrDefDBRow;
import jaltenix.core.security.pojo.FlxUserAttrDefDataObject;
import java.sql.Timestamp;

/**
 * Attributes of a ff.FLX_USER_ATTR_DEF row and their conversion to and from FlxUserAttrDefDataObject.
 */
public abstract class FlxUserAttrDefGenDBRow extends FlexDBRow<FlxUserAttrDefDBRow, FlxUserAttrDefDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Each _INDEX equals the position that FlxUserAttrDefTableDef gives the column, and each _NAME
     * equals that column's attribute name. If one of them changes here but not in the table
     * definition, the accessors read the wrong slot.
     */
    public static final int FDUSERATTRDEFID_INDEX = 0;
    public static final String FDUSERATTRDEFID_NAME = "FdUserAttrDefId";
    public static final int ATTRIBUTENAME_INDEX = 1;
    public static final String ATTRIBUTENAME_NAME = "AttributeName";
    public static final int DEFAULTVALUE_INDEX = 2;
    public static final String DEFAULTVALUE_NAME = "DefaultValue";
    public static final int CREATEDON_INDEX = 3;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 4;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 5;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 6;
    public static final String UPDATEDBY_NAME = "UpdatedBy";

    /**
     * The static and instance forms return the same singleton, so code without a row at hand can
     * still reach the table layout.
     */
    public static FlxUserAttrDefTableDef getTableDef()
    {
        return FlxUserAttrDefTableDef.singleton();
    }

    @Override
    public FlxUserAttrDefTableDef getDef()
    {
        return FlxUserAttrDefTableDef.singleton();
    }

    public Long getFdUserAttrDefId()
    {
        // The cast throws ClassCastException if the slot holds anything other than a Long, and a
        // null slot comes back as null.
        return (Long) getAttributeValue(FDUSERATTRDEFID_INDEX);
    }

    public void setFdUserAttrDefId(Long pFdUserAttrDefId)
    {
        setAttributeValue(FDUSERATTRDEFID_INDEX, pFdUserAttrDefId);
    }

    public String getAttributeName()
    {
        return (String) getAttributeValue(ATTRIBUTENAME_INDEX);
    }

    public void setAttributeName(String pAttributeName)
    {
        setAttributeValue(ATTRIBUTENAME_INDEX, pAttributeName);
    }

    public String getDefaultValue()
    {
        return (String) getAttributeValue(DEFAULTVALUE_INDEX);
    }

    public void setDefaultValue(String pDefaultValue)
    {
        setAttributeValue(DEFAULTVALUE_INDEX, pDefaultValue);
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
     * Builds a new data object on each call and copies all seven values, including the id and the
     * Created/Updated fields.
     */
    @Override
    public FlxUserAttrDefDataObject toDataObject()
    {
        FlxUserAttrDefDataObject dobj = new FlxUserAttrDefDataObject();
        dobj.setFdUserAttrDefId(getFdUserAttrDefId());
        dobj.setAttributeName(getAttributeName());
        dobj.setDefaultValue(getDefaultValue());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        return dobj;
    }

    /**
     * Overwrites only AttributeName and DefaultValue, null values included. For example, a data
     * object whose DefaultValue is null clears the row's default, whereas fromDataObjectPatch
     * would keep the old value.
     */
    @Override
    public void fromDataObject(FlxUserAttrDefDataObject pDataObject)
    {
        setAttributeName(pDataObject.getAttributeName());
        setDefaultValue(pDataObject.getDefaultValue());
    }

    /**
     * Copies a field only when it is non-null, so a patch can set a value but never clear it.
     */
    @Override
    public void fromDataObjectPatch(FlxUserAttrDefDataObject pDataObject)
    {
        if (pDataObject.getAttributeName() != null)
        {
            setAttributeName(pDataObject.getAttributeName());
        }
        if (pDataObject.getDefaultValue() != null)
        {
            setDefaultValue(pDataObject.getDefaultValue());
        }
    }
}
