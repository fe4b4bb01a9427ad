/*
 * Maps one plug-in version row to and from a PluginVersionDataObject. New rows start active. Reads
 * copy every column and turn the Y/N flag into a Boolean. Writes come either as a full replace or
 * as a patch that skips null fields. The owning plug-in id is written only while the row is new,
 * so after the first insert the object's plug-in id no longer changes the row.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.css.model.jdbc.generated.entities.PluginVersionGenDBRow;
import jaltenix.css.model.pojo.PluginVersionDataObject;

import java.sql.SQLException;

/**
 * One installed version of a plug-in.
 */
public class PluginVersionDBRow extends PluginVersionGenDBRow
{
    private static final long serialVersionUID = 1L;

    public PluginVersionDBRow()
    {
        // DO NOT CALL EXTERNALLY!
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException
    {
        super._initializeCalledFromCreate(pTxn);
        // New versions are active by default; the flag is stored as "Y" or "N".
        setIsActive("Y");
    }

    @Override
    public PluginVersionDataObject toDataObject()
    {
        PluginVersionDataObject dobj = new PluginVersionDataObject();
        dobj.setPluginVersionId(getPluginVersionId());
        dobj.setPluginId(getPluginId());
        dobj.setPluginVersion(getPluginVersion());
        dobj.setDescription(getDescription());
        dobj.setInstalledBy(getInstalledBy());
        dobj.setInstalledOn(getInstalledOn());
        dobj.setIsActive(toBoolean(getIsActive()));
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        dobj.setVersionNumber(getVersionNumber());
        return dobj;
    }

    @Override
    public void fromDataObject(PluginVersionDataObject pDataObject)
    {
        // The parent plug-in id is set only before the first insert; on a stored row the object's
        // plug-in id is ignored.
        if (isNew())
        {
            setPluginId(pDataObject.getPluginId());
        }
        // The remaining columns are replaced outright, so null values in the object clear them.
        setPluginVersion(pDataObject.getPluginVersion());
        setDescription(pDataObject.getDescription());
        setInstalledBy(pDataObject.getInstalledBy());
        setInstalledOn(pDataObject.getInstalledOn());
        setIsActive(FlexDataAccessUtils.booleanToYesNoString(pDataObject.getIsActive()));
        // Copied only when present, so an object without a version number leaves the row's value
        // as it is.
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }

    @Override
    public void fromDataObjectPatch(PluginVersionDataObject pDataObject)
    {
        // Both conditions must hold for the plug-in id to change: a non-null id in the object and
        // a row that is not yet stored.
        if (pDataObject.getPluginId() != null)
        {
            if (isNew())
        {
            setPluginId(pDataObject.getPluginId());
        }
        }
        if (pDataObject.getPluginVersion() != null)
        {
            setPluginVersion(pDataObject.getPluginVersion());
        }
        if (pDataObject.getDescription() != null)
        {
            setDescription(pDataObject.getDescription());
        }
        if (pDataObject.getInstalledBy() != null)
        {
            setInstalledBy(pDataObject.getInstalledBy());
        }
        if (pDataObject.getInstalledOn() != null)
        {
            setInstalledOn(pDataObject.getInstalledOn());
        }
        // Unlike the fields above this is not null-guarded, so each patch rewrites the active
        // flag.
        setIsActive(FlexDataAccessUtils.booleanToYesNoString(pDataObject.getIsActive()));
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }
}
