/*
 * Exposes request operations on top of the shared CRUD base. Each public method logs entry and
 * exit and runs its work in one transaction, through a RequestDBAccess built on that transaction.
 * Ad hoc and plan-based creation share one private path that differs only in the method name
 * passed to logging and to the transaction. Resubmission and status change delegate in the same
 * way. The post-read hook adds a row-level read check for users who are not administrators.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.enums.CSSRequestStatusEnum;
import jaltenix.css.model.jdbc.RequestDBAccess;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.pojo.AdhocRequestPojo;
import jaltenix.css.model.pojo.PlanBasedRequestPojo;
import jaltenix.css.model.pojo.RequestCreatePojo;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.model.pojo.ResubmitRequestInput;
import jaltenix.css.model.security.CSSSecurityManager;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;

/**
 * API for requests: creating (ad hoc or from a plan), resubmitting, reading and changing their
 * status. The DB access checks licence and access while it creates.
 */
public class RequestAPI extends AbstractCSSCrudAPI<RequestDataObject, RequestDBRow, Long, RequestDBAccess>
{
    private static final String CLZ_NAM = RequestAPI.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    @Override
    protected RequestDBAccess getDBAccess(FlexTransaction pTransaction)
    {
        // Built per call on the transaction it is given; every caller here obtains it inside
        // useTransaction, so it works on that transaction only.
        return new RequestDBAccess(pTransaction);
    }

    public RequestDataObject createRequest(AdhocRequestPojo pPojo)
    {
        // Both overloads end in the same DB access createRequest, and only the method name
        // differs: "createRequest" here, "createPlanBasedRequest" for plans.
        return create("createRequest", pPojo);
    }

    public RequestDataObject createRequest(PlanBasedRequestPojo pPojo)
    {
        return create("createPlanBasedRequest", pPojo);
    }

    private RequestDataObject create(String pMethodName, RequestCreatePojo pPojo)
    {
        LOG.logInfoEntering(pMethodName, pPojo);
        // Entry logging happens before the transaction opens and exit logging after it finishes,
        // so the exit line shows the object as returned from the committed work.
        RequestDataObject result = useTransaction(pMethodName, t -> getDBAccess(t).createRequest(pPojo));
        LOG.logInfoExiting(pMethodName, result);
        return result;
    }

    public RequestDataObject resubmitRequest(ResubmitRequestInput pInput)
    {
        final String methodName = "resubmitRequest";
        LOG.logInfoEntering(methodName, pInput);
        RequestDataObject result = useTransaction(methodName, t -> getDBAccess(t).resubmitRequest(pInput));
        LOG.logInfoExiting(methodName, result);
        return result;
    }

    public RequestDataObject updateRequestStatus(Long pRequestId, CSSRequestStatusEnum pRequestStatus)
    {
        final String methodName = "updateRequestStatus";
        LOG.logInfoEntering(methodName, pRequestId, pRequestStatus);
        RequestDataObject result = useTransaction(methodName, t -> getDBAccess(t).updateRequestStatus(pRequestId, pRequestStatus));
        LOG.logInfoExiting(methodName, result);
        return result;
    }

    /**
     * Users other than administrators read a request only when they may read it.
     */
    @Override
    protected void doPostReadAccessCheck(RequestDataObject pDataObject)
    {
        // A null object means nothing was read, so there is nothing to check, and administrators
        // skip the check altogether.
        if (pDataObject != null && !new CSSSecurityManager().isAdministrator())
        {
            try
            {
                // The hook has no transaction parameter, so the check joins the transaction
                // already current on this thread.
                FlexTransaction transaction = FlexTransaction.getCurrent();
                // The request row is read again by primary key because the read-access check is a
                // method of the DB row, not of the data object.
                RequestDBRow.getTableDef().selectByPrimaryKey(transaction, pDataObject.getRequestId()).checkReadAccess(transaction);
            }
            catch (SQLException e)
            {
                // SQLException is checked, so it goes through handleException and whatever that
                // returns is thrown.
                throw handleException(e);
            }
        }
    }
}
