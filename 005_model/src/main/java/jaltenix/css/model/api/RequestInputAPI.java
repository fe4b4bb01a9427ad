/*
 * Returns a request's inputs inside one transaction, after making users who are not administrators
 * pass the request row's read-access check.
 */
package jaltenix.css.model.api;

import jaltenix.css.model.jdbc.RequestInputDBAccess;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.pojo.RequestInputDataObject;
import jaltenix.css.model.security.CSSSecurityManager;

import java.util.List;

/**
 * API for the inputs of requests.
 */
public class RequestInputAPI extends AbstractCSSAPI
{
    /**
     * The inputs of a request the current user may read.
     */
    public List<RequestInputDataObject> getRequestInputsByRequestId(Long pRequestId)
    {
        return useTransaction("getRequestInputsByRequestId", t -> {
            if (!new CSSSecurityManager().isAdministrator())
            {
                RequestDBRow request = RequestDBRow.getTableDef().selectByPrimaryKey(t, pRequestId);
                // When no request has that id, the check is skipped and the input lookup still
                // runs.
                if (request != null)
                {
                    request.checkReadAccess(t);
                }
            }
            // The lookup comes after the check, so a check that throws stops the call before any
            // input is fetched.
            return new RequestInputDBAccess(t).getRequestInputsByRequestId(pRequestId);
        });
    }
}
