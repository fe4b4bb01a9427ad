/*
 * Names one record by an entity name and an identifier and carries the new field values to apply,
 * keyed by string.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.io.Serializable;
import java.util.Map;

public class PlanStepRecordUpdatePojo extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private String mEntityName;
    private String mRecordIdentifier;
    /**
     * Values are Serializable rather than the strings used in DisplayDataRecord, so a reader must
     * check each value's type before using it; the getter returns this map itself.
     */
    private Map<String, Serializable> mUpdatedFieldValues;

    public String getEntityName()
    {
        return mEntityName;
    }

    public void setEntityName(String pEntityName)
    {
        mEntityName = pEntityName;
    }

    public String getRecordIdentifier()
    {
        return mRecordIdentifier;
    }

    public void setRecordIdentifier(String pRecordIdentifier)
    {
        mRecordIdentifier = pRecordIdentifier;
    }

    public Map<String, Serializable> getUpdatedFieldValues()
    {
        return mUpdatedFieldValues;
    }

    public void setUpdatedFieldValues(Map<String, Serializable> pUpdatedFieldValues)
    {
        mUpdatedFieldValues = pUpdatedFieldValues;
    }
}
