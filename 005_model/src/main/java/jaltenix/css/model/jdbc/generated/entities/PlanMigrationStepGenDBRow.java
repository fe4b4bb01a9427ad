/*
 * Typed accessors over one css.PLAN_MIGRATION_STEP row, each reaching one slot of the inherited
 * attribute store by a fixed index matching PlanMigrationStepTableDef. Ids, sequence number,
 * entity, data, properties and version can be read and set. The audit columns can only be read.
 * fromDataObjectPatch applies a PlanMigrationStepDataObject to the row, copying only fields that
 * are present and normalizing the two JSON fields through JSONObject.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.PlanMigrationStepDBRow;
import jaltenix.css.model.pojo.PlanMigrationStepDataObject;

import org.json.JSONObject;

import java.sql.Timestamp;

/**
 * Attributes of a css.PLAN_MIGRATION_STEP row.
 */
public abstract class PlanMigrationStepGenDBRow extends FlexDBRow<PlanMigrationStepDBRow, PlanMigrationStepDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Each _INDEX constant must equal the position of the matching column in
     * PlanMigrationStepTableDef.
     */
    public static final int PLANMIGRATIONSTEPID_INDEX = 0;
    /**
     * Each _NAME string equals the attribute name given as the last argument of the matching
     * column.
     */
    public static final String PLANMIGRATIONSTEPID_NAME = "PlanMigrationStepId";
    public static final int PLANMIGRATIONID_INDEX = 1;
    public static final String PLANMIGRATIONID_NAME = "PlanMigrationId";
    public static final int PLANSTEPID_INDEX = 2;
    public static final String PLANSTEPID_NAME = "PlanStepId";
    public static final int SEQUENCENUM_INDEX = 3;
    public static final String SEQUENCENUM_NAME = "SequenceNum";
    public static final int ENTITY_INDEX = 4;
    public static final String ENTITY_NAME = "Entity";
    public static final int DATA_INDEX = 5;
    public static final String DATA_NAME = "Data";
    public static final int PROPERTIES_INDEX = 6;
    public static final String PROPERTIES_NAME = "Properties";
    public static final int CREATEDON_INDEX = 7;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 8;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 9;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 10;
    public static final String UPDATEDBY_NAME = "UpdatedBy";
    public static final int VERSIONNUMBER_INDEX = 11;
    public static final String VERSIONNUMBER_NAME = "VersionNumber";

    /**
     * Both this static method and getDef return the same shared definition.
     */
    public static PlanMigrationStepTableDef getTableDef()
    {
        return PlanMigrationStepTableDef.singleton();
    }

    @Override
    public PlanMigrationStepTableDef getDef()
    {
        return PlanMigrationStepTableDef.singleton();
    }

    public Long getPlanMigrationStepId()
    {
        return (Long) getAttributeValue(PLANMIGRATIONSTEPID_INDEX);
    }

    public void setPlanMigrationStepId(Long pPlanMigrationStepId)
    {
        setAttributeValue(PLANMIGRATIONSTEPID_INDEX, pPlanMigrationStepId);
    }

    public Long getPlanMigrationId()
    {
        return (Long) getAttributeValue(PLANMIGRATIONID_INDEX);
    }

    public void setPlanMigrationId(Long pPlanMigrationId)
    {
        setAttributeValue(PLANMIGRATIONID_INDEX, pPlanMigrationId);
    }

    public Long getPlanStepId()
    {
        return (Long) getAttributeValue(PLANSTEPID_INDEX);
    }

    public void setPlanStepId(Long pPlanStepId)
    {
        setAttributeValue(PLANSTEPID_INDEX, pPlanStepId);
    }

    public Integer getSequenceNum()
    {
        return (Integer) getAttributeValue(SEQUENCENUM_INDEX);
    }

    public void setSequenceNum(Integer pSequenceNum)
    {
        setAttributeValue(SEQUENCENUM_INDEX, pSequenceNum);
    }

    public String getEntity()
    {
        return (String) getAttributeValue(ENTITY_INDEX);
    }

    public void setEntity(String pEntity)
    {
        setAttributeValue(ENTITY_INDEX, pEntity);
    }

    /**
     * Data and Properties are held as Strings over CLOB columns. When they are written through
     * fromDataObjectPatch, they hold the text of a JSON object.
     */
    public String getData()
    {
        return (String) getAttributeValue(DATA_INDEX);
    }

    public void setData(String pData)
    {
        setAttributeValue(DATA_INDEX, pData);
    }

    public String getProperties()
    {
        return (String) getAttributeValue(PROPERTIES_INDEX);
    }

    public void setProperties(String pProperties)
    {
        setAttributeValue(PROPERTIES_INDEX, pProperties);
    }

    /**
     * CreatedOn, CreatedBy, UpdatedOn and UpdatedBy have getters only here; no setter for them is
     * declared in this class.
     */
    public Timestamp getCreatedOn()
    {
        return (Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public String getCreatedBy()
    {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    public Timestamp getUpdatedOn()
    {
        return (Timestamp) getAttributeValue(UPDATEDON_INDEX);
    }

    public String getUpdatedBy()
    {
        return (String) getAttributeValue(UPDATEDBY_INDEX);
    }

    public Integer getVersionNumber()
    {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer pVersionNumber)
    {
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }

    /**
     * Copies only the non-null values of pDataObject.
     */
    @Override
    public void fromDataObjectPatch(PlanMigrationStepDataObject pDataObject)
    {
        // pDataObject must not be null. A null field leaves the row's current value untouched, so
        // a patch cannot clear a column to null. Only Data, PlanStepId, SequenceNum, Entity,
        // Properties and VersionNumber are patched; PlanMigrationStepId and PlanMigrationId never
        // change here.
        if (pDataObject.getData() != null)
        {
            // Whatever getData returns goes through the JSONObject constructor and is stored as
            // that object's toString. Input that cannot form a JSON object throws JSONException
            // before any field is set, because Data is handled first.
            setData(new JSONObject(pDataObject.getData()).toString());
        }
        if (pDataObject.getPlanStepId() != null)
        {
            setPlanStepId(pDataObject.getPlanStepId());
        }
        if (pDataObject.getSequenceNum() != null)
        {
            setSequenceNum(pDataObject.getSequenceNum());
        }
        if (pDataObject.getEntity() != null)
        {
            setEntity(pDataObject.getEntity());
        }
        if (pDataObject.getProperties() != null)
        {
            // Properties is normalized the same way. Since it is handled after Data, PlanStepId,
            // SequenceNum and Entity, a failure here leaves those earlier fields already changed
            // on the row.
            setProperties(new JSONObject(pDataObject.getProperties()).toString());
        }
        if (pDataObject.getVersionNumber() != null)
        {
            // The version number is copied as given when present; this method does not compare it
            // with the current value.
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }
}
