/*
 * Gives typed access to the attribute slots of a css.PLAN row. Each index constant matches a
 * column position in CssPlanTableDef, and each name constant matches that column's attribute name.
 * Getters cast the stored value, so a slot holding another type fails with ClassCastException. The
 * creation and update audit columns have getters but no setters here. Both getDef and the static
 * getTableDef return the same CssPlanTableDef singleton.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.pojo.CssPlanDataObject;

import java.sql.Timestamp;

/**
 * Attributes of a css.PLAN row.
 */
public abstract class CssPlanGenDBRow extends FlexDBRow<CssPlanDBRow, CssPlanDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Index values must match the positions in CssPlanTableDef's constructor; PLANID_INDEX 0 is
     * also the table's key index.
     */
    public static final int PLANID_INDEX = 0;
    public static final String PLANID_NAME = "PlanId";
    public static final int NAME_INDEX = 1;
    public static final String NAME_NAME = "Name";
    public static final int DESCRIPTION_INDEX = 2;
    public static final String DESCRIPTION_NAME = "Description";
    public static final int APPLICATIONTYPE_INDEX = 3;
    public static final String APPLICATIONTYPE_NAME = "ApplicationType";
    /**
     * OWNER_ID is the column that CSSDBQueryCriteria's plan read clause compares with the current
     * user id.
     */
    public static final int OWNERID_INDEX = 4;
    public static final String OWNERID_NAME = "OwnerId";
    public static final int LANGUAGE_INDEX = 5;
    public static final String LANGUAGE_NAME = "Language";
    public static final int ENTITIES_INDEX = 6;
    public static final String ENTITIES_NAME = "Entities";
    /**
     * Backed by a CHAR column and held as text, not a Boolean; its values are not interpreted
     * here.
     */
    public static final int SECURITYOVERRIDDEN_INDEX = 7;
    public static final String SECURITYOVERRIDDEN_NAME = "SecurityOverridden";
    public static final int CREATEDON_INDEX = 8;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 9;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 10;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 11;
    public static final String UPDATEDBY_NAME = "UpdatedBy";
    public static final int VERSIONNUMBER_INDEX = 12;
    public static final String VERSIONNUMBER_NAME = "VersionNumber";
    /**
     * EnvironmentId is the last slot, index 13, placed after the audit and version slots both here
     * and in CssPlanTableDef.
     */
    public static final int ENVIRONMENTID_INDEX = 13;
    public static final String ENVIRONMENTID_NAME = "EnvironmentId";

    /**
     * Static access to the table definition for code that has no row instance; it returns the same
     * object as getDef.
     */
    public static CssPlanTableDef getTableDef()
    {
        return CssPlanTableDef.singleton();
    }

    @Override
    public CssPlanTableDef getDef()
    {
        return CssPlanTableDef.singleton();
    }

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

    public String getApplicationType()
    {
        return (String) getAttributeValue(APPLICATIONTYPE_INDEX);
    }

    public void setApplicationType(String pApplicationType)
    {
        setAttributeValue(APPLICATIONTYPE_INDEX, pApplicationType);
    }

    public Long getOwnerId()
    {
        return (Long) getAttributeValue(OWNERID_INDEX);
    }

    public void setOwnerId(Long pOwnerId)
    {
        setAttributeValue(OWNERID_INDEX, pOwnerId);
    }

    public String getLanguage()
    {
        return (String) getAttributeValue(LANGUAGE_INDEX);
    }

    public void setLanguage(String pLanguage)
    {
        setAttributeValue(LANGUAGE_INDEX, pLanguage);
    }

    public String getEntities()
    {
        // Entities comes from a CLOB column as plain text; any structure in it is not parsed here.
        return (String) getAttributeValue(ENTITIES_INDEX);
    }

    public void setEntities(String pEntities)
    {
        setAttributeValue(ENTITIES_INDEX, pEntities);
    }

    public String getSecurityOverridden()
    {
        return (String) getAttributeValue(SECURITYOVERRIDDEN_INDEX);
    }

    public void setSecurityOverridden(String pSecurityOverridden)
    {
        setAttributeValue(SECURITYOVERRIDDEN_INDEX, pSecurityOverridden);
    }

    /**
     * The audit values are read-only in this class, because CREATED_ON, CREATED_BY, UPDATED_ON and
     * UPDATED_BY have no setters.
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

    /**
     * Integer, to match the FlexIntegerDBColumn declared for VERSION_NUMBER.
     */
    public Integer getVersionNumber()
    {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer pVersionNumber)
    {
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }

    public Long getEnvironmentId()
    {
        return (Long) getAttributeValue(ENVIRONMENTID_INDEX);
    }

    public void setEnvironmentId(Long pEnvironmentId)
    {
        setAttributeValue(ENVIRONMENTID_INDEX, pEnvironmentId);
    }
}
