/*
 * Gives typed access to the slots of a css.PLAN_MIGRATION row and copies a patch from
 * CssPlanMigrationDataObject. The index constants follow CssPlanMigrationTableDef's column
 * positions, PLAN_ID ties each migration to a plan, and the audit slots can only be read.
 * fromDataObjectPatch writes only the fields that are non-null in the data object. It turns the
 * error policy enum into its name and the properties map into JSON text, and it never patches the
 * plan id.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.CssPlanMigrationDBRow;
import jaltenix.css.model.pojo.CssPlanMigrationDataObject;

import org.json.JSONObject;

import java.sql.Timestamp;

/**
 * Attributes of a css.PLAN_MIGRATION row.
 */
public abstract class CssPlanMigrationGenDBRow extends FlexDBRow<CssPlanMigrationDBRow, CssPlanMigrationDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Index 0 is the key index passed to the table definition.
     */
    public static final int PLANMIGRATIONID_INDEX = 0;
    public static final String PLANMIGRATIONID_NAME = "PlanMigrationId";
    public static final int PLANID_INDEX = 1;
    public static final String PLANID_NAME = "PlanId";
    public static final int NAME_INDEX = 2;
    public static final String NAME_NAME = "Name";
    public static final int DESCRIPTION_INDEX = 3;
    public static final String DESCRIPTION_NAME = "Description";
    /**
     * Holds the name() text of the data object's error policy, as fromDataObjectPatch writes it.
     */
    public static final int ERRORPOLICY_INDEX = 4;
    public static final String ERRORPOLICY_NAME = "ErrorPolicy";
    /**
     * JSON text kept in a CLOB column.
     */
    public static final int PROPERTIES_INDEX = 5;
    public static final String PROPERTIES_NAME = "Properties";
    public static final int CREATEDON_INDEX = 6;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 7;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 8;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 9;
    public static final String UPDATEDBY_NAME = "UpdatedBy";
    public static final int VERSIONNUMBER_INDEX = 10;
    public static final String VERSIONNUMBER_NAME = "VersionNumber";

    public static CssPlanMigrationTableDef getTableDef()
    {
        return CssPlanMigrationTableDef.singleton();
    }

    @Override
    public CssPlanMigrationTableDef getDef()
    {
        return CssPlanMigrationTableDef.singleton();
    }

    public Long getPlanMigrationId()
    {
        return (Long) getAttributeValue(PLANMIGRATIONID_INDEX);
    }

    public void setPlanMigrationId(Long pPlanMigrationId)
    {
        setAttributeValue(PLANMIGRATIONID_INDEX, pPlanMigrationId);
    }

    /**
     * PlanId has a setter but is left out of fromDataObjectPatch, so a patch never moves a
     * migration to another plan.
     */
    public Long getPlanId()
    {
        return (Long) getAttributeValue(PLANID_INDEX);
    }

    public void setPlanId(Long pPlanId)
    {
        setAttributeValue(PLANID_INDEX, pPlanId);
    }

    public String getName()
    {
        return (String) getAttributeValue(NAME_INDEX);
    }

    public void setName(String pName)
    {
        setAttributeValue(NAME_INDEX, pName);
    }

    public String getDescription()
    {
        return (String) getAttributeValue(DESCRIPTION_INDEX);
    }

    public void setDescription(String pDescription)
    {
        setAttributeValue(DESCRIPTION_INDEX, pDescription);
    }

    public String getErrorPolicy()
    {
        return (String) getAttributeValue(ERRORPOLICY_INDEX);
    }

    public void setErrorPolicy(String pErrorPolicy)
    {
        setAttributeValue(ERRORPOLICY_INDEX, pErrorPolicy);
    }

    public String getProperties()
    {
        return (String) getAttributeValue(PROPERTIES_INDEX);
    }

    public void setProperties(String pProperties)
    {
        setAttributeValue(PROPERTIES_INDEX, pProperties);
    }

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
    public void fromDataObjectPatch(CssPlanMigrationDataObject pDataObject)
    {
        // Null means leave unchanged, so a patch can never clear Name or Description; an empty
        // string is not null and does overwrite.
        if (pDataObject.getName() != null)
        {
            setName(pDataObject.getName());
        }
        if (pDataObject.getDescription() != null)
        {
            setDescription(pDataObject.getDescription());
        }
        if (pDataObject.getErrorPolicy() != null)
        {
            // name() is used rather than toString(), so an overridden toString cannot change what
            // is stored.
            setErrorPolicy(pDataObject.getErrorPolicy().name());
        }
        if (pDataObject.getProperties() != null)
        {
            // Properties are replaced whole, not merged: a patch map {"a":1} turns a stored
            // {"a":0,"b":2} into {"a":1}.
            setProperties(new JSONObject(pDataObject.getProperties()).toString());
        }
        // A null version leaves the loaded version in place.
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }
}
