package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionDBRow;

import java.sql.Timestamp;

/**
 * Attributes of a css.PROCESS_DEFINITION row.
 */
public abstract class ProcessDefinitionGenDBRow extends FlexDBRow<ProcessDefinitionDBRow, Void>
{
    private static final long serialVersionUID = 1L;

    public static final int PROCESSDEFINITIONID_INDEX = 0;
    public static final String PROCESSDEFINITIONID_NAME = "ProcessDefinitionId";
    public static final int NAME_INDEX = 1;
    public static final String NAME_NAME = "Name";
    public static final int DESCRIPTION_INDEX = 2;
    public static final String DESCRIPTION_NAME = "Description";
    public static final int APPLICATIONTYPE_INDEX = 3;
    public static final String APPLICATIONTYPE_NAME = "ApplicationType";
    public static final int OWNERID_INDEX = 4;
    public static final String OWNERID_NAME = "OwnerId";
    public static final int SECURITYOVERRIDDEN_INDEX = 5;
    public static final String SECURITYOVERRIDDEN_NAME = "SecurityOverridden";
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

    public static ProcessDefinitionTableDef getTableDef()
    {
        return ProcessDefinitionTableDef.singleton();
    }

    @Override
    public ProcessDefinitionTableDef getDef()
    {
        return ProcessDefinitionTableDef.singleton();
    }

    public Long getProcessDefinitionId()
    {
        return (Long) getAttributeValue(PROCESSDEFINITIONID_INDEX);
    }

    public void setProcessDefinitionId(Long pProcessDefinitionId)
    {
        setAttributeValue(PROCESSDEFINITIONID_INDEX, pProcessDefinitionId);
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

    public String getSecurityOverridden()
    {
        return (String) getAttributeValue(SECURITYOVERRIDDEN_INDEX);
    }

    public void setSecurityOverridden(String pSecurityOverridden)
    {
        setAttributeValue(SECURITYOVERRIDDEN_INDEX, pSecurityOverridden);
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

    public Integer getVersionNumber()
    {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer pVersionNumber)
    {
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }
}
