/*
 * Maps a user's saved query row to and from SavedQueryDataObject, copying query type, name and
 * query data as they are with no conversion. fromDataObject replaces the editable fields, nulls
 * included, and sets the user id only on a new row. fromDataObjectPatch copies only non-null
 * values, so a patch cannot clear a field.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.css.model.jdbc.generated.entities.SavedQueryGenDBRow;
import jaltenix.css.model.pojo.SavedQueryDataObject;

/**
 * A saved query of a user.
 */
public class SavedQueryDBRow extends SavedQueryGenDBRow
{
    private static final long serialVersionUID = 1L;

    public SavedQueryDBRow()
    {
        // DO NOT CALL EXTERNALLY!
    }

    @Override
    public SavedQueryDataObject toDataObject()
    {
        SavedQueryDataObject dobj = new SavedQueryDataObject();
        dobj.setSavedQueryId(getSavedQueryId());
        dobj.setUserId(getUserId());
        dobj.setQueryType(getQueryType());
        dobj.setName(getName());
        dobj.setQueryData(getQueryData());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        dobj.setVersionNumber(getVersionNumber());
        return dobj;
    }

    @Override
    public void fromDataObject(SavedQueryDataObject pDataObject)
    {
        // The user id is written only before the first insert, so an update cannot move the query
        // to another user.
        if (isNew())
        {
            setUserId(pDataObject.getUserId());
        }
        setQueryType(pDataObject.getQueryType());
        setName(pDataObject.getName());
        setQueryData(pDataObject.getQueryData());
        // The version is copied only when present, so a missing one leaves the loaded value in
        // place for the update.
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }

    @Override
    public void fromDataObjectPatch(SavedQueryDataObject pDataObject)
    {
        if (pDataObject.getQueryType() != null)
        {
            setQueryType(pDataObject.getQueryType());
        }
        if (pDataObject.getName() != null)
        {
            setName(pDataObject.getName());
        }
        if (pDataObject.getQueryData() != null)
        {
            setQueryData(pDataObject.getQueryData());
        }
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }
}
