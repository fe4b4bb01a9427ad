/*
 * Gives each CRUD call its own transaction through useTransaction, with an overridable hook before
 * and after the database work. Pre hooks run before any transaction is opened. Post hooks run
 * inside the transaction on the stored object, so a hook that throws stops the commit. All hooks
 * are empty by default, except the pre-create check, which asks CSSAccessChecker for create access
 * when a security object type is set.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.model.security.CSSAccessChecker;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Base of the CRUD APIs: each operation runs in its own transaction through the DB access class,
 * with access checks before (on the input) and after (on the stored object) the work; a check
 * that throws rolls the work back.
 *
 * @param <D> data object
 * @param <R> row
 * @param <K> primary key
 * @param <A> DB access
 */
public abstract class AbstractCSSCrudAPI<D, R extends FlexDBRow<R, D>, K, A extends FlexCrudDBAccess<D, R, K>> extends AbstractCSSAPI
{
    /**
     * Called once per operation with that operation's transaction, so the access object never
     * outlives it.
     */
    protected abstract A getDBAccess(FlexTransaction pTransaction);

    /**
     * True when single objects of this API carry their own permissions.
     */
    protected boolean isObjectLevelSecuritySupported()
    {
        // Returns false unless a subclass overrides it; nothing in this class reads it.
        return false;
    }

    /**
     * The security object type of this API's objects, or null when it has none.
     */
    protected @Nullable FlexSecurityObjectType getFlexSecurityObjectType()
    {
        // Null turns off the default pre-create check, so a subclass must return a type to get
        // create access checked.
        return null;
    }

    protected void doPreCreateAccessCheck() throws FlexSecurityViolationException
    {
        // With the default null type, create runs with no check at all.
        if (getFlexSecurityObjectType() != null)
        {
            CSSAccessChecker.checkCreateAccess(getFlexSecurityObjectType());
        }
    }

    /**
     * The hooks below are empty; a subclass overrides them to throw FlexSecurityViolationException
     * and so block the call.
     */
    protected void doPostCreateAccessCheck(D pDataObject) throws FlexSecurityViolationException
    {
    }

    protected void doPreReadAccessCheck(K pId) throws FlexSecurityViolationException
    {
    }

    protected void doPostReadAccessCheck(D pDataObject) throws FlexSecurityViolationException
    {
    }

    protected void doPreUpdateAccessCheck(D pDataObject) throws FlexSecurityViolationException
    {
    }

    protected void doPostUpdateAccessCheck(D pDataObject) throws FlexSecurityViolationException
    {
    }

    protected void doPreDeleteAccessCheck(K pId) throws FlexSecurityViolationException
    {
    }

    protected void doPostDeleteAccessCheck(D pDataObject) throws FlexSecurityViolationException
    {
    }

    public D getById(K pId)
    {
        // This runs outside the transaction, so a rejection here opens no connection and does no
        // work.
        doPreReadAccessCheck(pId);
        return useTransaction("getById", t -> {
            D result = getDBAccess(t).getById(pId);
            // Thrown inside the lambda, before useTransaction commits, so a rejected read rolls
            // back and returns nothing.
            doPostReadAccessCheck(result);
            return result;
        });
    }

    public D create(D pInput)
    {
        doPreCreateAccessCheck();
        return useTransaction("create", t -> {
            D result = getDBAccess(t).create(pInput);
            // Checks the created object as stored, with any values the database assigned, not the
            // input.
            doPostCreateAccessCheck(result);
            return result;
        });
    }

    public D update(D pInput)
    {
        doPreUpdateAccessCheck(pInput);
        return useTransaction("update", t -> {
            D result = getDBAccess(t).update(pInput);
            doPostUpdateAccessCheck(result);
            return result;
        });
    }

    public D patch(D pInput)
    {
        // Patch uses the same hooks as update, so one override covers both.
        doPreUpdateAccessCheck(pInput);
        return useTransaction("patch", t -> {
            D result = getDBAccess(t).patch(pInput);
            doPostUpdateAccessCheck(result);
            return result;
        });
    }

    /**
     * @return the deleted object as it was
     */
    public D delete(K pId)
    {
        doPreDeleteAccessCheck(pId);
        return useTransaction("delete", t -> {
            // The access layer returns the row as it was before removal, which gives the
            // post-delete hook the whole object.
            D result = getDBAccess(t).delete(pId);
            doPostDeleteAccessCheck(result);
            return result;
        });
    }

    public List<D> getDataObjectsIN(List<K> pKeys, @Nullable FlexDBQueryCriteria pAdditionalCriteria)
    {
        // No pre hook runs here. Each returned object is checked after the query, so a single
        // rejected object fails the whole list and rolls the transaction back.
        return useTransaction("getDataObjectsIN", t -> {
            List<D> result = getDBAccess(t).getDataObjectsIN(pKeys, pAdditionalCriteria);
            for (D dataObject : result)
            {
                doPostReadAccessCheck(dataObject);
            }
            return result;
        });
    }

    public PaginatedResponse<D> getDataObjectsByQueryAndOrderCriteria(@Nullable FlexDBQueryCriteria pQueryCriteria,
                                                                      @Nullable FlexDBOrderByCriteria pOrderByCriteria,
                                                                      @Nullable FlexPageInput pPageInput)
    {
        // Only the query runs here; neither read hook is called for the paged results.
        return useTransaction("getDataObjectsByQueryAndOrderCriteria",
                              t -> getDBAccess(t).getDataObjectsByQueryAndOrderCriteria(pQueryCriteria, pOrderByCriteria, pPageInput));
    }
}
