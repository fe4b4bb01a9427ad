/*
 * Gives typed access to the twelve slots of a css.ENVIRONMENT row, with index constants that match
 * EnvironmentTableDef's column positions. It adds two helpers. deletePermissionsForObjectType
 * removes an object's permission rows inside the caller's transaction. setValid(false) registers
 * the row as changed with the current transaction. IsActive and SecurityOverridden are held as
 * text, and the audit slots have getters only.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.ObjectLevelPermissionDBAccess;
import jaltenix.css.model.jdbc.entities.EnvironmentDBRow;
import jaltenix.css.model.pojo.EnvironmentDataObject;
import jaltenix.css.model.security.CSSSecurityObjectType;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Attributes of a css.ENVIRONMENT row.
 */
public abstract class EnvironmentGenDBRow extends FlexDBRow<EnvironmentDBRow, EnvironmentDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * The index constants run from 0 to 11 with no gaps and must match the column positions of the
     * table definition.
     */
    public static final int ENVIRONMENTID_INDEX = 0;
    public static final String ENVIRONMENTID_NAME = "EnvironmentId";
    public static final int APPLICATIONTYPE_INDEX = 1;
    public static final String APPLICATIONTYPE_NAME = "ApplicationType";
    public static final int CODE_INDEX = 2;
    public static final String CODE_NAME = "Code";
    public static final int NAME_INDEX = 3;
    public static final String NAME_NAME = "Name";
    public static final int DESCRIPTION_INDEX = 4;
    public static final String DESCRIPTION_NAME = "Description";
    /**
     * IsActive is a String slot, not a Boolean; no allowed values are checked here.
     */
    public static final int ISACTIVE_INDEX = 5;
    public static final String ISACTIVE_NAME = "IsActive";
    public static final int SECURITYOVERRIDDEN_INDEX = 6;
    public static final String SECURITYOVERRIDDEN_NAME = "SecurityOverridden";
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

    public static EnvironmentTableDef getTableDef()
    {
        return EnvironmentTableDef.singleton();
    }

    @Override
    public EnvironmentTableDef getDef()
    {
        return EnvironmentTableDef.singleton();
    }

    /**
     * Getters cast the raw slot value, so a slot loaded with another type fails with
     * ClassCastException when read.
     */
    public Long getEnvironmentId()
    {
        return (Long) getAttributeValue(ENVIRONMENTID_INDEX);
    }

    public void setEnvironmentId(Long pEnvironmentId)
    {
        setAttributeValue(ENVIRONMENTID_INDEX, pEnvironmentId);
    }

    public String getApplicationType()
    {
        return (String) getAttributeValue(APPLICATIONTYPE_INDEX);
    }

    public void setApplicationType(String pApplicationType)
    {
        setAttributeValue(APPLICATIONTYPE_INDEX, pApplicationType);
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

    public String getDescription()
    {
        return (String) getAttributeValue(DESCRIPTION_INDEX);
    }

    public void setDescription(String pDescription)
    {
        setAttributeValue(DESCRIPTION_INDEX, pDescription);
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
     * Deletes the object-level permissions of the object pObjectId of pObjectType.
     */
    protected void deletePermissionsForObjectType(FlexTransaction pTxn, CSSSecurityObjectType pObjectType, Long pObjectId)
        throws SQLException
    {
        // Runs on pTxn, so the permission delete commits or rolls back with the rest of that
        // transaction; an SQLException passes to the caller.
        new ObjectLevelPermissionDBAccess(pTxn).deletePermissions(pObjectType, pObjectId);
    }

    /**
     * pValid false marks the row as changed in the current transaction, so that its commit checks
     * run again although none of its own attributes changed.
     */
    public void setValid(boolean pValid)
    {
        // setValid(true) does nothing, and outside a transaction setValid(false) also does
        // nothing, with no error.
        if (!pValid && FlexTransaction.getCurrent() != null)
        {
            FlexTransaction.getCurrent().registerChangedRow(this);
        }
    }
}
