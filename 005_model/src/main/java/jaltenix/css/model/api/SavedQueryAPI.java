/*
 * Specializes the CRUD base for saved queries owned by the current user. Listing always asks for
 * the caller's own queries, and creation stamps the caller's user id before delegating. The
 * post-update and post-delete hooks compare the record's owner with the caller and throw a
 * security violation when they differ.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.SavedQueryDBAccess;
import jaltenix.css.model.jdbc.entities.SavedQueryDBRow;
import jaltenix.css.model.pojo.SavedQueryDataObject;

import java.util.List;
import java.util.Objects;

/**
 * API for saved queries: each user keeps and changes only their own.
 */
public class SavedQueryAPI extends AbstractCSSCrudAPI<SavedQueryDataObject, SavedQueryDBRow, Long, SavedQueryDBAccess>
{
    @Override
    protected SavedQueryDBAccess getDBAccess(FlexTransaction pTransaction)
    {
        return new SavedQueryDBAccess(pTransaction);
    }

    /**
     * The current user's saved queries.
     */
    public List<SavedQueryDataObject> getUserSavedQueries()
    {
        return useTransaction("getUserSavedQueries", t -> getDBAccess(t).getSavedQueriesByUserId(FlexDBAccess.getCurrentUserId()));
    }

    @Override
    public SavedQueryDataObject create(SavedQueryDataObject pInput)
    {
        if (pInput == null)
        {
            throw new FlexMissingRequiredInputException("SavedQuery");
        }
        // Any user id supplied by the caller is overwritten, so the base create stores the caller
        // as the owner.
        pInput.setUserId(FlexDBAccess.getCurrentUserId());
        return super.create(pInput);
    }

    @Override
    protected void doPostUpdateAccessCheck(SavedQueryDataObject pDataObject)
    {
        checkOwner(pDataObject);
    }

    @Override
    protected void doPostDeleteAccessCheck(SavedQueryDataObject pDataObject)
    {
        // The delete hook checks the data object the base passes in rather than reading the row
        // again here.
        checkOwner(pDataObject);
    }

    private static void checkOwner(SavedQueryDataObject pDataObject)
    {
        // A null object passes the check, and the two user ids are compared null-safely.
        if (pDataObject != null && !Objects.equals(pDataObject.getUserId(), FlexDBAccess.getCurrentUserId()))
        {
            throw new FlexSecurityViolationException("CSSML-32701");
        }
    }
}
