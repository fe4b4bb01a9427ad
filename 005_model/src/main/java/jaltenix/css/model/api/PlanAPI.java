/*
 * Exposes plan create, read, update, patch and delete on top of AbstractCSSCrudAPI, with a fresh
 * PlanDBAccess for each transaction and plan-specific access checks. Update, patch and
 * updatePlanWithPermissions load the stored plan before writing, so they can tell whether the name
 * changed. Only after a successful commit do they schedule a FlexDeployDiscoverRetry discovery
 * keyed by the plan's application type. Delete schedules that discovery whether or not the name
 * changed. The pre-read, pre-update and pre-delete checks are empty, so rights are enforced after
 * the row is loaded, and the current owner skips the CSSAccessChecker call.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.model.api.internal.FlexDeployDiscoverRetry;
import jaltenix.css.model.jdbc.PlanDBAccess;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.CssPlanWithPermissions;
import jaltenix.css.model.security.CSSAccessChecker;
import jaltenix.css.model.security.CSSSecurityConstants;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import org.jspecify.annotations.Nullable;

public class PlanAPI extends AbstractCSSCrudAPI<CssPlanDataObject, CssPlanDBRow, Long, PlanDBAccess>
{
    private static final FlexLogger LOG = FlexLogger.getLogger(PlanAPI.class.getName());

    public PlanAPI()
    {
    }

    @Override
    protected PlanDBAccess getDBAccess(FlexTransaction pTransaction)
    {
        // Each call wraps the given transaction in a new PlanDBAccess, so reads and writes made
        // through it share that transaction's commit or rollback.
        return new PlanDBAccess(pTransaction);
    }

    protected boolean isObjectLevelSecuritySupported()
    {
        return true;
    }

    @Override
    protected @Nullable FlexSecurityObjectType getFlexSecurityObjectType()
    {
        return CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN;
    }

    /**
     * The access check runs inside the useTransaction lambda, so a security violation stops the
     * result from being returned; a null row passes the check untouched.
     */
    public CssPlanWithPermissions getPlanWithPermissions(Long pPlanId)
    {
        final String methodName = "getPlanWithPermissions";
        LOG.logInfoEntering(methodName, pPlanId);

        CssPlanWithPermissions response = useTransaction(methodName,
                t -> {
                    CssPlanWithPermissions pojo = getDBAccess(t).getPlanWithPermissions(pPlanId);
                    // Checking after the read is needed because the owner id comes from the loaded
                    // row.
                    doPostReadAccessCheck(pojo);
                    return pojo;
                });

        LOG.logInfoExiting(methodName, response);

        return response;
    }

    /**
     * Accepts a null pojo or a pojo without a plan id; existing then stays null, nameChanged stays
     * false and no discovery is scheduled.
     */
    public CssPlanWithPermissions updatePlanWithPermissions(CssPlanWithPermissions pPojo)
    {
        final String methodName = "updatePlanWithPermissions";
        LOG.logInfoEntering(methodName, pPojo);

        CssPlanWithPermissions response = null;
        boolean nameChanged = false;

        try (CSSAPITransaction transaction = initiateTransaction(methodName))
        {
            PlanDBAccess dbAccess = getDBAccess(transaction);

            // The old row is read in the same transaction before the write, because after the
            // update only the new name would be visible.
            CssPlanDataObject existing = (pPojo != null && pPojo.getPlanId() != null)
                    ? dbAccess.getById(pPojo.getPlanId())
                    : null;

            response = dbAccess.updatePlanWithPermissions(pPojo);

            // Old name "A" and returned name "B" give true; if either object is null the result is
            // false.
            nameChanged = (existing != null && response != null)
                    && FlexCommonUtils.areNotEqual(existing.getName(), response.getName());

            // This check runs before commit, so a violation skips the commit, goes through
            // handleException and never reaches the discovery step.
            doPostUpdateAccessCheck(response);

            transaction.commit();
        }
        catch (Exception e)
        {
            // handleException returns the exception to throw, so every failure in the try block
            // leaves the method here and nameChanged is never acted on.
            throw handleException(e);
        }

        // Rediscovery is scheduled only after the transaction has completed
        if (nameChanged)
        {
            scheduleFlexDeployDiscoverForPlan(response);
        }

        LOG.logInfoExiting(methodName, response);
        return response;
    }

    /**
     * Unlike updatePlanWithPermissions, this calls pInput.getPlanId() without a null guard, so a
     * null input fails inside the try and is rethrown through handleException.
     */
    @Override
    public CssPlanDataObject update(CssPlanDataObject pInput)
    {
        final String methodName = "update";
        LOG.logInfoEntering(methodName, pInput);

        // The pre-update check is empty in this class, so real enforcement comes from
        // doPostUpdateAccessCheck on the written row.
        doPreUpdateAccessCheck(pInput);

        CssPlanDataObject newPojo = null;
        boolean nameChanged = false;

        try (CSSAPITransaction transaction = initiateTransaction(methodName))
        {
            PlanDBAccess dbAccess = getDBAccess(transaction);

            CssPlanDataObject existing = dbAccess.getById(pInput.getPlanId());

            newPojo = dbAccess.update(pInput);

            nameChanged = (existing != null && newPojo != null)
                    && FlexCommonUtils.areNotEqual(existing.getName(), newPojo.getName());

            doPostUpdateAccessCheck(newPojo);

            transaction.commit();
        }
        catch (Exception e)
        {
            throw handleException(e);
        }

        if (nameChanged)
        {
            scheduleFlexDeployDiscoverForPlan(newPojo);
        }

        LOG.logInfoExiting(methodName, newPojo);
        return newPojo;
    }

    /**
     * Follows the same read, write, compare, check, commit and discover sequence as update, but
     * writes through dbAccess.patch.
     */
    @Override
    public CssPlanDataObject patch(CssPlanDataObject pInput)
    {
        final String methodName = "patch";
        LOG.logInfoEntering(methodName, pInput);

        doPreUpdateAccessCheck(pInput);

        CssPlanDataObject newPojo = null;
        boolean nameChanged = false;

        try (CSSAPITransaction transaction = initiateTransaction(methodName))
        {
            PlanDBAccess dbAccess = getDBAccess(transaction);

            CssPlanDataObject existing = dbAccess.getById(pInput.getPlanId());

            newPojo = dbAccess.patch(pInput);

            nameChanged = (existing != null && newPojo != null)
                    && FlexCommonUtils.areNotEqual(existing.getName(), newPojo.getName());

            doPostUpdateAccessCheck(newPojo);

            transaction.commit();
        }
        catch (Exception e)
        {
            throw handleException(e);
        }

        if (nameChanged)
        {
            scheduleFlexDeployDiscoverForPlan(newPojo);
        }

        LOG.logInfoExiting(methodName, newPojo);
        return newPojo;
    }

    @Override
    public CssPlanDataObject delete(Long pId)
    {
        // Discovery follows each delete whose returned plan has an application type, since a
        // removed plan changes what discovery should find.
        CssPlanDataObject deleted = super.delete(pId);
        scheduleFlexDeployDiscoverForPlan(deleted);
        return deleted;
    }

    /**
     * Does nothing when the plan or its application type is null; otherwise String.valueOf turns
     * the type into the discovery key.
     */
    private void scheduleFlexDeployDiscoverForPlan(CssPlanDataObject pPlan)
    {
        if (pPlan == null || pPlan.getApplicationType() == null)
        {
            return;
        }

        FlexDeployDiscoverRetry.scheduleDiscover(
                String.valueOf(pPlan.getApplicationType())
        );
    }

    @Override
    protected void doPreCreateAccessCheck()
            throws FlexSecurityViolationException
    {
        // Create rights are checked by object type only, with no plan id, because the plan does
        // not exist yet.
        CSSAccessChecker.checkCreateAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN);
    }

    /**
     * Left empty: read rights depend on the owner id, which is only known after loading.
     */
    @Override
    protected void doPreReadAccessCheck(Long pId)
            throws FlexSecurityViolationException
    {
    }

    @Override
    protected void doPostReadAccessCheck(CssPlanDataObject pDataObject)
            throws FlexSecurityViolationException
    {
        if (pDataObject != null)
        {
            // The current user's internal id comes from the profile on the FlexContext singleton.
            Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();

            // The owner skips the check: with user 7 and owner 7 nothing is called, while owner 9
            // triggers checkReadAccess for that plan id.
            if(FlexCommonUtils.areNotEqual(currentUserId, pDataObject.getOwnerId()))
            {
                CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN, pDataObject.getPlanId());
            }
        }
    }

    @Override
    protected void doPreUpdateAccessCheck(CssPlanDataObject pDataObject)
            throws FlexSecurityViolationException
    {
    }

    /**
     * Uses the same owner bypass as the read check, but non-owners are checked with
     * checkCreateUpdateAccess against the written plan's id.
     */
    @Override
    protected void doPostUpdateAccessCheck(CssPlanDataObject pDataObject)
            throws FlexSecurityViolationException
    {
        if (pDataObject != null)
        {
            Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();

            if(FlexCommonUtils.areNotEqual(currentUserId, pDataObject.getOwnerId()))
            {
                CSSAccessChecker.checkCreateUpdateAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN, pDataObject.getPlanId());
            }
        }
    }

    @Override
    protected void doPreDeleteAccessCheck(Long pId)
            throws FlexSecurityViolationException
    {
    }

    /**
     * Same owner bypass again; non-owners need delete rights on the deleted plan's id.
     */
    @Override
    protected void doPostDeleteAccessCheck(CssPlanDataObject pDataObject)
            throws FlexSecurityViolationException
    {
        if (pDataObject != null)
        {
            Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();

            if(FlexCommonUtils.areNotEqual(currentUserId, pDataObject.getOwnerId()))
            {
                CSSAccessChecker.checkDeleteAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN, pDataObject.getPlanId());
            }
        }
    }
}
