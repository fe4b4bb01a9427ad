/*
 * Typed accessors over one css.MODULE row, each reaching one slot of the inherited attribute store
 * by a fixed index matching ModuleTableDef. The second type argument is Void, so there is no
 * data-object counterpart. Code is the only column with both a getter and a setter. PluginId,
 * Name, IsActive and SecurityOverridden can only be set here, and ModuleId, the audit columns and
 * VersionNumber have constants but no accessors.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.ModuleDBRow;

/**
 * Attributes of a css.MODULE row.
 */
public abstract class ModuleGenDBRow extends FlexDBRow<ModuleDBRow, Void>
{
    private static final long serialVersionUID = 1L;

    /**
     * Each _INDEX constant must equal the position of the matching column in ModuleTableDef.
     */
    public static final int MODULEID_INDEX = 0;
    /**
     * Each _NAME string equals the attribute name given as the last argument of the matching
     * column.
     */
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

    /**
     * Both this static method and getDef return the same shared definition.
     */
    public static ModuleTableDef getTableDef()
    {
        return ModuleTableDef.singleton();
    }

    @Override
    public ModuleTableDef getDef()
    {
        return ModuleTableDef.singleton();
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

    public void setName(String pName)
    {
        setAttributeValue(NAME_INDEX, pName);
    }

    /**
     * Both flags are held as Strings for their CHAR columns, not as Booleans.
     */
    public void setIsActive(String pIsActive)
    {
        setAttributeValue(ISACTIVE_INDEX, pIsActive);
    }

    public void setSecurityOverridden(String pSecurityOverridden)
    {
        setAttributeValue(SECURITYOVERRIDDEN_INDEX, pSecurityOverridden);
    }
}
