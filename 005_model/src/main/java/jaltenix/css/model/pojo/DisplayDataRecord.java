/*
 * Forms a tree of display records. Each node carries an entity name, an identifier and a separate
 * display identifier, its field values as strings, and lists of child records of the same type
 * under string keys. This class puts no limit on nesting depth and does not stop a record from
 * being placed under itself, so a recursive walk over mChildRecords would not end if the data held
 * a cycle.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.util.List;
import java.util.Map;

/**
 * A record of a plan step's data as shown to users: its identifiers, its field values and its
 * child records by sub-step code.
 */
public class DisplayDataRecord extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private String mEntityName;
    private String mRecordIdentifier;
    /**
     * Kept apart from mRecordIdentifier, so the value shown to users can differ from the value
     * that identifies the record.
     */
    private String mRecordDisplayIdentifier;
    /**
     * Every value is a string here, unlike the Serializable values in PlanStepRecordUpdatePojo.
     */
    private Map<String, String> mFieldValues;
    private Map<String, List<DisplayDataRecord>> mChildRecords;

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

    public String getRecordDisplayIdentifier()
    {
        return mRecordDisplayIdentifier;
    }

    public void setRecordDisplayIdentifier(String pRecordDisplayIdentifier)
    {
        mRecordDisplayIdentifier = pRecordDisplayIdentifier;
    }

    public Map<String, String> getFieldValues()
    {
        return mFieldValues;
    }

    public void setFieldValues(Map<String, String> pFieldValues)
    {
        mFieldValues = pFieldValues;
    }

    public Map<String, List<DisplayDataRecord>> getChildRecords()
    {
        return mChildRecords;
    }

    public void setChildRecords(Map<String, List<DisplayDataRecord>> pChildRecords)
    {
        mChildRecords = pChildRecords;
    }
}
