/*
 * Maps a user's saved run-settings row to and from RunSettingsDataObject. toDataObject copies
 * every column out, turning the application type text into an enum and the settings JSON text into
 * a map. fromDataObject and fromDataObjectPatch copy the editable fields back; the patch copies
 * only values that are non-null. The user id is written only while the row is new, and the audit
 * columns are never written here.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.generated.entities.RunSettingsGenDBRow;
import jaltenix.css.model.pojo.RunSettingsDataObject;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Saved run settings of a user.
 */
public class RunSettingsDBRow extends RunSettingsGenDBRow
{
    private static final long serialVersionUID = 1L;

    public RunSettingsDBRow()
    {
        // DO NOT CALL EXTERNALLY!
    }

    @Override
    public RunSettingsDataObject toDataObject()
    {
        RunSettingsDataObject dobj = new RunSettingsDataObject();
        dobj.setRunSettingsId(getRunSettingsId());
        dobj.setUserId(getUserId());
        // valueOf throws IllegalArgumentException when the stored text names no
        // CSSApplicationTypeEnum constant; a null column stays null.
        dobj.setApplicationType(getApplicationType() == null ? null : CSSApplicationTypeEnum.valueOf(getApplicationType()));
        dobj.setName(getName());
        dobj.setSettings(getJSONAsMap(getSettings(), Serializable.class));
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        dobj.setVersionNumber(getVersionNumber());
        return dobj;
    }

    @Override
    public void fromDataObject(RunSettingsDataObject pDataObject)
    {
        // The owner is fixed at insert, so on an existing row a different user id in pDataObject
        // is ignored.
        if (isNew())
        {
            setUserId(pDataObject.getUserId());
        }
        setApplicationType(pDataObject.getApplicationType() == null ? null : pDataObject.getApplicationType().name());
        setName(pDataObject.getName());
        // Settings are stored as JSON text, so a map {"depth": 3} is written as {"depth":3}; a
        // null map clears the column.
        setSettings(pDataObject.getSettings() == null ? null : new JSONObject(pDataObject.getSettings()).toString());
        // A null version number keeps the row's current one instead of clearing it.
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }

    @Override
    public void fromDataObjectPatch(RunSettingsDataObject pDataObject)
    {
        if (pDataObject.getApplicationType() != null)
        {
            setApplicationType(pDataObject.getApplicationType().name());
        }
        if (pDataObject.getName() != null)
        {
            setName(pDataObject.getName());
        }
        if (pDataObject.getSettings() != null)
        {
            setSettings(new JSONObject(pDataObject.getSettings()).toString());
        }
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }
}
