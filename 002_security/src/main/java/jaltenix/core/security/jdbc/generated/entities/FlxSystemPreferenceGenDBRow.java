/*
 * Maps the six columns of ff.FLX_SYSTEM_PREFERENCE onto FlexDBRow slots, and converts them to and
 * from FlxSystemPreferenceDataObject. The columns are a string key, a string value and four audit
 * columns. Unlike the group, realm and server-registry rows, every attribute passes through
 * unchanged in both directions, with no boolean or enum conversion. The inbound conversions also
 * write the key and the audit columns. The *_INDEX constants select the slot that each accessor
 * reads or writes.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.security.jdbc.entities.FlxSystemPreferenceDBRow;
import jaltenix.core.security.pojo.FlxSystemPreferenceDataObject;
import java.sql.Timestamp;

/**
 * Attributes of a ff.FLX_SYSTEM_PREFERENCE row and their conversion to and from FlxSystemPreferenceDataObject.
 */
public abstract class FlxSystemPreferenceGenDBRow extends FlexDBRow<FlxSystemPreferenceDBRow, FlxSystemPreferenceDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * PreferenceKey sits at slot 0 and is a String, whereas the group, realm and server-registry
     * rows hold a Long ID at slot 0.
     */
    public static final int PREFERENCEKEY_INDEX = 0;
    public static final String PREFERENCEKEY_NAME = "PreferenceKey";
    public static final int PREFERENCEVALUE_INDEX = 1;
    public static final String PREFERENCEVALUE_NAME = "PreferenceValue";
    public static final int CREATEDON_INDEX = 2;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 3;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 4;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 5;
    public static final String UPDATEDBY_NAME = "UpdatedBy";

    /**
     * Static form for callers with no row at hand; it and getDef return the same shared
     * definition.
     */
    public static FlxSystemPreferenceTableDef getTableDef()
    {
        return FlxSystemPreferenceTableDef.singleton();
    }

    @Override
    public FlxSystemPreferenceTableDef getDef()
    {
        return FlxSystemPreferenceTableDef.singleton();
    }

    public String getPreferenceKey()
    {
        return (String) getAttributeValue(PREFERENCEKEY_INDEX);
    }

    public void setPreferenceKey(String pPreferenceKey)
    {
        setAttributeValue(PREFERENCEKEY_INDEX, pPreferenceKey);
    }

    public String getPreferenceValue()
    {
        return (String) getAttributeValue(PREFERENCEVALUE_INDEX);
    }

    public void setPreferenceValue(String pPreferenceValue)
    {
        setAttributeValue(PREFERENCEVALUE_INDEX, pPreferenceValue);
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
     * Creates a new data object on each call; all six values, key and audit fields included, are
     * passed as they are.
     */
    @Override
    public FlxSystemPreferenceDataObject toDataObject()
    {
        FlxSystemPreferenceDataObject dobj = new FlxSystemPreferenceDataObject();
        dobj.setPreferenceKey(getPreferenceKey());
        dobj.setPreferenceValue(getPreferenceValue());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        return dobj;
    }

    /**
     * Full overwrite of all six attributes, key included, so it replaces whatever key this row
     * held, and a null field in the data object becomes a null attribute. The audit values also
     * come from the data object; nothing here stamps CreatedOn or UpdatedOn.
     */
    @Override
    public void fromDataObject(FlxSystemPreferenceDataObject pDataObject)
    {
        setPreferenceKey(pDataObject.getPreferenceKey());
        setPreferenceValue(pDataObject.getPreferenceValue());
        setCreatedOn(pDataObject.getCreatedOn());
        setCreatedBy(pDataObject.getCreatedBy());
        setUpdatedOn(pDataObject.getUpdatedOn());
        setUpdatedBy(pDataObject.getUpdatedBy());
    }

    /**
     * Patch form: each attribute, key and audit fields included, is written only when it is
     * non-null. For example, a data object carrying just PreferenceValue and UpdatedBy changes
     * those two and keeps the existing key, CreatedOn, CreatedBy and UpdatedOn.
     */
    @Override
    public void fromDataObjectPatch(FlxSystemPreferenceDataObject pDataObject)
    {
        if (pDataObject.getPreferenceKey() != null)
        {
            setPreferenceKey(pDataObject.getPreferenceKey());
        }
        if (pDataObject.getPreferenceValue() != null)
        {
            setPreferenceValue(pDataObject.getPreferenceValue());
        }
        if (pDataObject.getCreatedOn() != null)
        {
            setCreatedOn(pDataObject.getCreatedOn());
        }
        if (pDataObject.getCreatedBy() != null)
        {
            setCreatedBy(pDataObject.getCreatedBy());
        }
        if (pDataObject.getUpdatedOn() != null)
        {
            setUpdatedOn(pDataObject.getUpdatedOn());
        }
        if (pDataObject.getUpdatedBy() != null)
        {
            setUpdatedBy(pDataObject.getUpdatedBy());
        }
    }
}
