/*
 * Gives typed read and write access to one css.PLAN_STEP row. Each accessor reaches its value
 * through a fixed attribute position, and each getter casts that value to Long, String, Integer or
 * Timestamp. getTableDef and getDef both return the single PlanStepTableDef instance, whose column
 * list fixes what each position means. fromDataObjectPatch merges a PlanStepDataObject into the
 * row through the same setters and rewrites the two JSON fields as it copies them.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.pojo.PlanStepDataObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.Timestamp;

/**
 * Attributes of a css.PLAN_STEP row.
 */
public abstract class PlanStepGenDBRow extends FlexDBRow<PlanStepDBRow, PlanStepDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Each _INDEX equals the matching column's position in the PlanStepTableDef constructor, and
     * each _NAME equals that column's attribute name, e.g. FILTERS_INDEX 5 pairs with FILTERS /
     * "Filters". If one side shifts and the other does not, an accessor reads a different column,
     * and its cast throws ClassCastException when the stored type differs.
     */
    public static final int PLANSTEPID_INDEX = 0;
    public static final String PLANSTEPID_NAME = "PlanStepId";
    public static final int PLANID_INDEX = 1;
    public static final String PLANID_NAME = "PlanId";
    public static final int MODULECODE_INDEX = 2;
    public static final String MODULECODE_NAME = "ModuleCode";
    public static final int STEPCODE_INDEX = 3;
    public static final String STEPCODE_NAME = "StepCode";
    public static final int SEQUENCENUM_INDEX = 4;
    public static final String SEQUENCENUM_NAME = "SequenceNum";
    public static final int FILTERS_INDEX = 5;
    public static final String FILTERS_NAME = "Filters";
    public static final int RECORDDATA_INDEX = 6;
    public static final String RECORDDATA_NAME = "RecordData";
    public static final int LASTLOADEDBY_INDEX = 7;
    public static final String LASTLOADEDBY_NAME = "LastLoadedBy";
    public static final int LASTLOADEDON_INDEX = 8;
    public static final String LASTLOADEDON_NAME = "LastLoadedOn";
    public static final int CREATEDON_INDEX = 9;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 10;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 11;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 12;
    public static final String UPDATEDBY_NAME = "UpdatedBy";
    public static final int VERSIONNUMBER_INDEX = 13;
    public static final String VERSIONNUMBER_NAME = "VersionNumber";

    /**
     * Gives static access to the table definition without needing a row; it returns the same
     * instance as getDef.
     */
    public static PlanStepTableDef getTableDef()
    {
        return PlanStepTableDef.singleton();
    }

    @Override
    public PlanStepTableDef getDef()
    {
        return PlanStepTableDef.singleton();
    }

    /**
     * Casting null yields null, so a null stored id comes back as null rather than failing.
     */
    public Long getPlanStepId()
    {
        return (Long) getAttributeValue(PLANSTEPID_INDEX);
    }

    public void setPlanStepId(Long pPlanStepId)
    {
        setAttributeValue(PLANSTEPID_INDEX, pPlanStepId);
    }

    public Long getPlanId()
    {
        return (Long) getAttributeValue(PLANID_INDEX);
    }

    public void setPlanId(Long pPlanId)
    {
        setAttributeValue(PLANID_INDEX, pPlanId);
    }

    public String getModuleCode()
    {
        return (String) getAttributeValue(MODULECODE_INDEX);
    }

    public void setModuleCode(String pModuleCode)
    {
        setAttributeValue(MODULECODE_INDEX, pModuleCode);
    }

    public String getStepCode()
    {
        return (String) getAttributeValue(STEPCODE_INDEX);
    }

    public void setStepCode(String pStepCode)
    {
        setAttributeValue(STEPCODE_INDEX, pStepCode);
    }

    public Integer getSequenceNum()
    {
        return (Integer) getAttributeValue(SEQUENCENUM_INDEX);
    }

    public void setSequenceNum(Integer pSequenceNum)
    {
        setAttributeValue(SEQUENCENUM_INDEX, pSequenceNum);
    }

    public String getFilters()
    {
        return (String) getAttributeValue(FILTERS_INDEX);
    }

    public void setFilters(String pFilters)
    {
        setAttributeValue(FILTERS_INDEX, pFilters);
    }

    public String getRecordData()
    {
        return (String) getAttributeValue(RECORDDATA_INDEX);
    }

    public void setRecordData(String pRecordData)
    {
        setAttributeValue(RECORDDATA_INDEX, pRecordData);
    }

    public String getLastLoadedBy()
    {
        return (String) getAttributeValue(LASTLOADEDBY_INDEX);
    }

    public void setLastLoadedBy(String pLastLoadedBy)
    {
        setAttributeValue(LASTLOADEDBY_INDEX, pLastLoadedBy);
    }

    public Timestamp getLastLoadedOn()
    {
        return (Timestamp) getAttributeValue(LASTLOADEDON_INDEX);
    }

    public void setLastLoadedOn(Timestamp pLastLoadedOn)
    {
        setAttributeValue(LASTLOADEDON_INDEX, pLastLoadedOn);
    }

    public void setVersionNumber(Integer pVersionNumber)
    {
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }

    /**
     * Copies only the non-null values of pDataObject.
     */
    @Override
    public void fromDataObjectPatch(PlanStepDataObject pDataObject)
    {
        // A null field leaves the row's current value in place, so this patch cannot clear a
        // column. PlanStepId, PlanId, LastLoadedBy and LastLoadedOn are never touched here, and a
        // null pDataObject throws NullPointerException at this first check.
        if (pDataObject.getModuleCode() != null)
        {
            setModuleCode(pDataObject.getModuleCode());
        }
        if (pDataObject.getStepCode() != null)
        {
            setStepCode(pDataObject.getStepCode());
        }
        if (pDataObject.getSequenceNum() != null)
        {
            setSequenceNum(pDataObject.getSequenceNum());
        }
        if (pDataObject.getFilters() != null)
        {
            // The value passes through org.json and is stored as the JSONArray's compact text,
            // e.g. the text [ 1, "a" ] is stored as [1,"a"]. Input that cannot form a JSONArray
            // throws JSONException. By then ModuleCode, StepCode and SequenceNum are already set,
            // while RecordData and VersionNumber stay unchanged.
            setFilters(new JSONArray(pDataObject.getFilters()).toString());
        }
        if (pDataObject.getRecordData() != null)
        {
            // Normalizes in the same way through JSONObject, e.g. {"k" : 2} is stored as {"k":2}.
            // Invalid input throws after the earlier fields, Filters included, are already set.
            setRecordData(new JSONObject(pDataObject.getRecordData()).toString());
        }
        // VersionNumber is copied last, so it changes only when every earlier step succeeded.
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }
}
