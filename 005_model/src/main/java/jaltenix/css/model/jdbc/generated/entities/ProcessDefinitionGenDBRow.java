/*
 * Reads three values of a css.PROCESS_DEFINITION row (Name, ApplicationType and OwnerId) and
 * writes one, SecurityOverridden, each through a fixed attribute position. The positions follow
 * ProcessDefinitionTableDef, which both getTableDef and getDef return. The data-object type
 * parameter is Void, so no data object type is bound to this row.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionDBRow;

/**
 * Attributes of a css.PROCESS_DEFINITION row.
 */
public abstract class ProcessDefinitionGenDBRow extends FlexDBRow<ProcessDefinitionDBRow, Void>
{
    private static final long serialVersionUID = 1L;

    /**
     * The pairs cover all eleven columns, and each index must match its position in
     * ProcessDefinitionTableDef, e.g. OWNERID_INDEX 4 pairs with OWNER_ID. A mismatch points an
     * accessor at another column, where its cast can throw ClassCastException.
     */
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

    public String getName()
    {
        return (String) getAttributeValue(NAME_INDEX);
    }

    public String getApplicationType()
    {
        return (String) getAttributeValue(APPLICATIONTYPE_INDEX);
    }

    /**
     * OwnerId is a Long over NUMERIC; a null stored value is returned as null.
     */
    public Long getOwnerId()
    {
        return (Long) getAttributeValue(OWNERID_INDEX);
    }

    /**
     * SecurityOverridden is written as a String into a CHAR column, and no values are checked
     * here.
     */
    public void setSecurityOverridden(String pSecurityOverridden)
    {
        setAttributeValue(SECURITYOVERRIDDEN_INDEX, pSecurityOverridden);
    }
}
