/*
 * Holds the eight ff.FLX_USER_ATTRIBUTE values of one row in indexed slots and converts them to
 * and from FlxUserAttributeDataObject. The typed accessors go through the inherited slot methods
 * with the _INDEX constants, and FlxUserAttributeTableDef.singleton() gives the column layout
 * those indices follow. toDataObject copies every slot. fromDataObject and fromDataObjectPatch
 * write back only UserId, FdUserAttrDefId and AttributeValue, and leave the row id and the
 * Created/Updated slots untouched.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserAttributeDBRow;
import jaltenix.core.security.pojo.FlxUserAttributeDataObject;
import java.sql.Timestamp;

/**
 * Attributes of a ff.FLX_USER_ATTRIBUTE row and their conversion to and from FlxUserAttributeDataObject.
 */
public abstract class FlxUserAttributeGenDBRow extends FlexDBRow<FlxUserAttributeDBRow, FlxUserAttributeDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Positions match FlxUserAttributeTableDef. FdUserAttrDefId, at position 2, carries the same
     * attribute name as the key column of ff.FLX_USER_ATTR_DEF.
     */
    public static final int FDUSERATTRIBUTEID_INDEX = 0;
    public static final String FDUSERATTRIBUTEID_NAME = "FdUserAttributeId";
    public static final int USERID_INDEX = 1;
    public static final String USERID_NAME = "UserId";
    public static final int FDUSERATTRDEFID_INDEX = 2;
    public static final String FDUSERATTRDEFID_NAME = "FdUserAttrDefId";
    public static final int ATTRIBUTEVALUE_INDEX = 3;
    public static final String ATTRIBUTEVALUE_NAME = "AttributeValue";
    public static final int CREATEDON_INDEX = 4;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 5;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 6;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 7;
    public static final String UPDATEDBY_NAME = "UpdatedBy";

    /**
     * Returns the same object as getDef, without needing a row instance.
     */
    public static FlxUserAttributeTableDef getTableDef()
    {
        return FlxUserAttributeTableDef.singleton();
    }

    @Override
    public FlxUserAttributeTableDef getDef()
    {
        return FlxUserAttributeTableDef.singleton();
    }

    public Long getFdUserAttributeId()
    {
        return (Long) getAttributeValue(FDUSERATTRIBUTEID_INDEX);
    }

    public void setFdUserAttributeId(Long pFdUserAttributeId)
    {
        setAttributeValue(FDUSERATTRIBUTEID_INDEX, pFdUserAttributeId);
    }

    public Long getUserId()
    {
        return (Long) getAttributeValue(USERID_INDEX);
    }

    public void setUserId(Long pUserId)
    {
        setAttributeValue(USERID_INDEX, pUserId);
    }

    public Long getFdUserAttrDefId()
    {
        return (Long) getAttributeValue(FDUSERATTRDEFID_INDEX);
    }

    public void setFdUserAttrDefId(Long pFdUserAttrDefId)
    {
        setAttributeValue(FDUSERATTRDEFID_INDEX, pFdUserAttrDefId);
    }

    /**
     * The no-argument getAttributeValue() returns this row's attribute value, while the inherited
     * one-argument getAttributeValue(int) reads any slot. Java picks between them by argument
     * count, so the call below reaches the slot reader. The cast throws ClassCastException if slot
     * 3 holds something other than a String.
     */
    public String getAttributeValue()
    {
        return (String) getAttributeValue(ATTRIBUTEVALUE_INDEX);
    }

    /**
     * Likewise, the single String parameter separates this setter from the inherited
     * setAttributeValue(int, Object), which it calls to write slot 3.
     */
    public void setAttributeValue(String pAttributeValue)
    {
        setAttributeValue(ATTRIBUTEVALUE_INDEX, pAttributeValue);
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
     * Builds a new data object on each call with all eight values, including the id and
     * Created/Updated fields that the two from methods never write.
     */
    @Override
    public FlxUserAttributeDataObject toDataObject()
    {
        FlxUserAttributeDataObject dobj = new FlxUserAttributeDataObject();
        dobj.setFdUserAttributeId(getFdUserAttributeId());
        dobj.setUserId(getUserId());
        dobj.setFdUserAttrDefId(getFdUserAttrDefId());
        dobj.setAttributeValue(getAttributeValue());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        return dobj;
    }

    /**
     * Writes the three values unconditionally, so a null in the data object becomes null in the
     * row. For example, a data object with only AttributeValue set also nulls UserId and
     * FdUserAttrDefId.
     */
    @Override
    public void fromDataObject(FlxUserAttributeDataObject pDataObject)
    {
        setUserId(pDataObject.getUserId());
        setFdUserAttrDefId(pDataObject.getFdUserAttrDefId());
        setAttributeValue(pDataObject.getAttributeValue());
    }

    /**
     * Skips each null field. A data object with only AttributeValue set changes just slot 3 and
     * keeps UserId and FdUserAttrDefId.
     */
    @Override
    public void fromDataObjectPatch(FlxUserAttributeDataObject pDataObject)
    {
        if (pDataObject.getUserId() != null)
        {
            setUserId(pDataObject.getUserId());
        }
        if (pDataObject.getFdUserAttrDefId() != null)
        {
            setFdUserAttrDefId(pDataObject.getFdUserAttrDefId());
        }
        if (pDataObject.getAttributeValue() != null)
        {
            setAttributeValue(pDataObject.getAttributeValue());
        }
    }
}
