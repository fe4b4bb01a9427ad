/*
 * Maps one plug-in table row to and from a PluginDataObject. A new row is marked active once the
 * generated base class has initialized it. toDataObject copies every column out and turns the
 * stored Y/N flag into a Boolean. fromDataObject overwrites the editable columns from the object,
 * while fromDataObjectPatch touches only columns whose value in the object is non-null. Neither
 * write path copies the plug-in id from the object into the row.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.css.model.jdbc.generated.entities.PluginGenDBRow;
import jaltenix.css.model.pojo.PluginDataObject;

import java.sql.SQLException;

/**
 * An installed plug-in of an application type and its active version.
 */
public class PluginDBRow extends PluginGenDBRow
{
    private static final long serialVersionUID = 1L;

    public PluginDBRow()
    {
        // DO NOT CALL EXTERNALLY!
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException
    {
        super._initializeCalledFromCreate(pTxn);
        // New plug-ins start active; the column holds the strings "Y" or "N" rather than a
        // boolean, and the conversion methods translate in both directions.
        setIsActive("Y");
    }

    @Override
    public PluginDataObject toDataObject()
    {
        PluginDataObject dobj = new PluginDataObject();
        dobj.setPluginId(getPluginId());
        dobj.setActivePluginVersionId(getActivePluginVersionId());
        dobj.setApplicationType(getApplicationType());
        dobj.setCode(getCode());
        dobj.setName(getName());
        dobj.setDescription(getDescription());
        // toBoolean turns the stored Y/N string into the object's Boolean flag.
        dobj.setIsActive(toBoolean(getIsActive()));
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        dobj.setVersionNumber(getVersionNumber());
        return dobj;
    }

    /**
     * Full replacement: every editable column takes the object's value, nulls included, so an
     * object without a description clears it. Id and audit fields (created/updated on and by) are
     * not copied in.
     */
    @Override
    public void fromDataObject(PluginDataObject pDataObject)
    {
        setActivePluginVersionId(pDataObject.getActivePluginVersionId());
        setApplicationType(pDataObject.getApplicationType());
        setCode(pDataObject.getCode());
        setName(pDataObject.getName());
        setDescription(pDataObject.getDescription());
        setIsActive(FlexDataAccessUtils.booleanToYesNoString(pDataObject.getIsActive()));
        // The version number is copied only when the object carries one, so an object built
        // without it keeps the row's current value.
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }

    /**
     * Partial update: a null field in the object means leave that column unchanged.
     */
    @Override
    public void fromDataObjectPatch(PluginDataObject pDataObject)
    {
        if (pDataObject.getPluginId() != null)
        {
            }
        if (pDataObject.getActivePluginVersionId() != null)
        {
            setActivePluginVersionId(pDataObject.getActivePluginVersionId());
        }
        if (pDataObject.getApplicationType() != null)
        {
            setApplicationType(pDataObject.getApplicationType());
        }
        if (pDataObject.getCode() != null)
        {
            setCode(pDataObject.getCode());
        }
        if (pDataObject.getName() != null)
        {
            setName(pDataObject.getName());
        }
        if (pDataObject.getDescription() != null)
        {
            setDescription(pDataObject.getDescription());
        }
        // Not guarded by a null check like the fields above, so every patch rewrites the active
        // flag from the object's value.
        setIsActive(FlexDataAccessUtils.booleanToYesNoString(pDataObject.getIsActive()));
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }
}
