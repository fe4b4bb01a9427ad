/*
 * Specializes the CRUD base for run settings so that each record is tied to the current user.
 * Creation stamps the caller's user id onto the input before delegating. The update hooks require
 * an object and an id beforehand and compare the owner with the caller afterwards. Deletion loads
 * the stored record in its own transaction and applies the same owner comparison before the base
 * delete goes ahead. Listing takes the user id from its caller.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.RunSettingsDBAccess;
import jaltenix.css.model.jdbc.entities.RunSettingsDBRow;
import jaltenix.css.model.pojo.RunSettingsDataObject;

import java.util.List;
import java.util.Objects;

/**
 * API for run settings: each user keeps and changes only their own.
 */
public class RunSettingsAPI extends AbstractCSSCrudAPI<RunSettingsDataObject, RunSettingsDBRow, Long, RunSettingsDBAccess>
{
    @Override
    protected RunSettingsDBAccess getDBAccess(FlexTransaction pTransaction)
    {
        return new RunSettingsDBAccess(pTransaction);
    }

    public List<RunSettingsDataObject> getRunSettingsByUserId(Long pUserId)
    {
        return useTransaction("getRunSettingsByUserId", t -> getDBAccess(t).getRunSettingsByUserId(pUserId));
    }

    @Override
    public RunSettingsDataObject create(RunSettingsDataObject pInput)
    {
        if (pInput == null)
        {
            throw new FlexValidationException("CSSML-00154");
        }
        // Any user id supplied by the caller is replaced with the current user's id before the
        // base create runs.
        pInput.setUserId(FlexDBAccess.getCurrentUserId());
        return super.create(pInput);
    }

    @Override
    protected void doPreUpdateAccessCheck(RunSettingsDataObject pDataObject)
    {
        if (pDataObject == null)
        {
            throw new FlexValidationException("CSSML-00154");
        }
        // An update needs the key to find the row, so a missing id is reported by its field name.
        if (pDataObject.getRunSettingsId() == null)
        {
            throw new FlexMissingRequiredInputException("RunSettingsId");
        }
    }

    /**
     * Only the owner changes run settings, and the owner stays.
     */
    @Override
    protected void doPostUpdateAccessCheck(RunSettingsDataObject pDataObject)
    {
        checkOwner(pDataObject);
    }

    @Override
    protected void doPreDeleteAccessCheck(Long pId)
    {
        // The stored record is read in a separate transaction before the delete. When no row has
        // that id, checkOwner receives null and lets the call go on to the base delete.
        RunSettingsDataObject existing = useTransaction("getById", t -> getDBAccess(t).getById(pId));
        checkOwner(existing);
    }

    private static void checkOwner(RunSettingsDataObject pDataObject)
    {
        // A null object passes. Objects.equals handles a null user id on either side without an
        // exception: a stored owner of 7 with current user 7 passes, while 7 against 9 throws.
        if (pDataObject != null && !Objects.equals(pDataObject.getUserId(), FlexDBAccess.getCurrentUserId()))
        {
            throw new FlexSecurityViolationException("CSSML-00155");
        }
    }
}
