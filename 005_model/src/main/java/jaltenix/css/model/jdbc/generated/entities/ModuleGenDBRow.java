package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.ModuleDBRow;

import java.sql.Timestamp;

/**
 * Attributes of a css.MODULE row.
 */
public abstract class ModuleGenDBRow extends FlexDBRow<ModuleDBRow, Void>
{
    private static final long serialVersionUID = 1L;

    public static final int MODULEID_INDEX = 0;
    public static final String MODULEID_NAME = "ModuleId";
    public static final int PLUGINID_INDEX = 1;
    public static final String PLUGINID_NAME = "PluginId";
    public static final int CODE_INDEX = 2;
    public static final String CODE_NAME = "Code";
    public static final int NAME_INDEX = 3;
    public static final String NAME_NAME = "Name";
    public static final int ISACTIVE_INDEX = 4;
    public static final String ISACTIVE_NAME = "IsActive";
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

    public static ModuleTableDef getTableDef()
    {
        return ModuleTableDef.singleton();
    }

    @Override
    public ModuleTableDef getDef()
    {
        return ModuleTableDef.singleton();
    }

    public Long getModuleId()
    {
        return (Long) getAttributeValue(MODULEID_INDEX);
    }

    public void setModuleId(Long pModuleId)
    {
        setAttributeValue(MODULEID_INDEX, pModuleId);
    }

    public Long getPluginId()
    {
        return (Long) getAttributeValue(PLUGINID_INDEX);
    }

    public void setPluginId(Long pPluginId)
    {
        setAttributeValue(PLUGINID_INDEX, pPluginId);
    }

    public String getCode()
    {
        return (String) getAttributeValue(CODE_INDEX);
    }

    public void setCode(String pCode)
    {
        setAttributeValue(CODE_INDEX, pCode);
    }

    public String getName()
    {
        return (String) getAttributeValue(NAME_INDEX);
    }

    public void setName(String pName)
    {
        setAttributeValue(NAME_INDEX, pName);
    }

    public String getIsActive()
    {
        return (String) getAttributeValue(ISACTIVE_INDEX);
    }

    public void setIsActive(String pIsActive)
    {
        setAttributeValue(ISACTIVE_INDEX, pIsActive);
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
