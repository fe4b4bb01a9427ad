/*
 * Gives CRUD access to plan rows over one FlexTransaction and limits reads to plans the current
 * user owns or has READ object-level permission on. Creating a plan inserts the row and then sets
 * up its permission rows; saving a PlanWithStepsObject also syncs its step child rows.
 * getPlanWithPermissions and updatePlanWithPermissions pair a plan with its READ and UPDATE
 * permission configs through ObjectLevelPermissionDBAccess. backfillMissingObjectLevelPermissions
 * recomputes permissions for plans that have none. Every ObjectLevelPermissionDBAccess built here
 * runs on this object's transaction, so permission statements run alongside the plan statements.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.jdbc.internal.ManageChildRows;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.CssPlanWithPermissions;
import jaltenix.css.model.pojo.PermissionActionDataObject;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.pojo.PlanWithStepsObject;
import jaltenix.css.model.security.CSSSecurityActionType;
import jaltenix.css.model.security.CSSSecurityConstants;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * DB access for plans that implements read security.
 * Only reads rows that the user owns or can read according to the object level configuration.
 */
public class PlanDBAccess extends FlexCrudDBAccess<CssPlanDataObject, CssPlanDBRow, Long> {
    private static final FlexLogger LOG = FlexLogger.getLogger(PlanDBAccess.class.getName());

    /**
     * Constructor with the flex transaction (database connection) to perform SQL statements on.
     *
     * @param pFlexTransaction the flex transaction.
     */
    public PlanDBAccess(FlexTransaction pFlexTransaction) {
        super(pFlexTransaction);
    }

    protected FlexDBTable<CssPlanDBRow> getTableDef() {
        return CssPlanDBRow.getTableDef();
    }

    @Override
    protected Long getId(CssPlanDataObject pDataObject) {
        return pDataObject.getPlanId();
    }

    protected int getPrimaryKeyAttributeIndex() {
        return CssPlanDBRow.PLANID_INDEX;
    }

    /**
     * Passed to orHasPermission in both secured read methods, so permission rows are matched by
     * this object type code.
     */
    public String getSecurityObjectType() {
        return CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN.getCode();
    }

    /**
     * The permission clause compares permission object ids against this column, so each plan is
     * checked against its own PLAN_ID.
     */
    public int getReadPermissionCheckAttributeIndex() {
        return CssPlanDBRow.PLANID_INDEX;
    }

    /**
     * Overrides parent create to initialize object-level permissions
     */
    @Override
    public CssPlanDataObject create(CssPlanDataObject pInput) throws SQLException {
        // The insert runs first so the plan has its id. The row is then read back by key, so
        // permission setup uses the stored SecurityOverridden value rather than the input object.
        CssPlanDataObject result = super.create(pInput);
        initializePlanObjectLevelPermissions(
                CssPlanDBRow.getTableDef().selectByPrimaryKey(getTransaction(), getId(result)));
        return result;
    }

    private void initializePlanObjectLevelPermissions(CssPlanDBRow pPlanRow) throws SQLException {
        ObjectLevelPermissionDBAccess permissionAccess = new ObjectLevelPermissionDBAccess(getTransaction());
        // Starts with an empty list of permission configs; the stored Y/N flag is converted to a
        // boolean before calculation.
        permissionAccess.calculateOnObjectCreation(
                CSSSecurityObjectType.PLAN,
                pPlanRow.getPlanId(),
                List.of(),
                FlexDataAccessUtils.yesNoStringToBoolean(pPlanRow.getSecurityOverridden()));
    }

    @Override
    protected boolean manageChildRows(CssPlanDBRow pRow, CssPlanDataObject pDataObject, boolean pIsPatch) throws SQLException {
        // Only a PlanWithStepsObject carries steps; any other plan object falls through to the
        // parent handling.
        if(pDataObject instanceof PlanWithStepsObject planWithSteps) {
            ManageChildRows<CssPlanDataObject, PlanStepDataObject, CssPlanDBRow, PlanStepDBRow> util = new ManageChildRows<>(pRow.getPlanStepJoinDef());
            util.setParentRow(pRow);
            // Incoming steps are matched to existing child rows by PLANSTEPID, which decides which
            // steps are inserted and which are updated.
            util.setChildExistCheckAttributeIndex(PlanStepDBRow.PLANSTEPID_INDEX);
            util.setChildExistCheckAttributeName(PlanStepDBRow.PLANSTEPID_NAME);
            // Every step is given the parent's plan id before syncing, so new steps are linked to
            // this plan even when the client omitted the id.
            planWithSteps.getSteps().forEach( s -> s.setPlanId(pRow.getPlanId()));
            return util.manageChildRows(getTransaction(), planWithSteps.getSteps(), pIsPatch);
        }
        else {
            return super.manageChildRows(pRow, pDataObject, pIsPatch);
        }
    }

    @Override
    public PaginatedResponse<CssPlanDataObject> getDataObjectsByQueryAndOrderCriteria(
                FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria,
                FlexPageInput pPageInput) throws SQLException {
        String methodName = "getDataObjectsByQueryAndOrderCriteria";
        LOG.logFinerEntering(methodName, pQueryCriteria, pOrderByCriteria, pPageInput);

        // A null criteria object is replaced with an empty one, so the security clause is still
        // applied when the caller gives no filter.
        if(pQueryCriteria == null) {
            pQueryCriteria = getTableDef().createQueryCriteria();
        }
        // The group keeps the owner-or-permission OR from widening the caller's filter. For
        // example, a caller filter on status becomes: status filter AND (OWNER_ID = current user
        // OR user has READ on PLAN_ID).
        pQueryCriteria.andStartParentheses();
        // The cast below requires criteria created as CSSDBQueryCriteria; any other criteria type
        // raises ClassCastException.
        pQueryCriteria.andEqual(CssPlanDBRow.OWNERID_INDEX,
                FlexContext.singleton().getUserProfile().getUserInternalId());
        // Implement object level permission checking
        ((CSSDBQueryCriteria)pQueryCriteria).orHasPermission(CSSSecurityActionType.READ.name(), getSecurityObjectType(),
                getReadPermissionCheckAttributeIndex());
        pQueryCriteria.endParentheses();

        // The paginated response is built from the row response, and its items are then replaced
        // with the mapped data objects.
        PaginatedResponse<CssPlanDBRow> rows = getTableDef().selectAll2(
                getTransaction(), pQueryCriteria, pOrderByCriteria, pPageInput
        );
        PaginatedResponse<CssPlanDataObject> results = new PaginatedResponse<>(rows);
        results.setItems(mapToDataObjects(rows.getItems()));

        LOG.logFinerExiting(methodName, results);
        return results;
    }

    @Override
    public List<CssPlanDataObject> getDataObjectsIN(List<Long> pKeys, @Nullable FlexDBQueryCriteria pAdditionalCriteria) throws SQLException {
        String methodName = "getDataObjectsIN";
        LOG.logFinerEntering(methodName, pKeys);

        // When the caller passes criteria, the security group and key filter are appended to that
        // same criteria object.
        FlexDBQueryCriteria criteria = pAdditionalCriteria != null ? pAdditionalCriteria : getTableDef().createQueryCriteria();
        criteria.andStartParentheses();
        criteria.andEqual(CssPlanDBRow.OWNERID_INDEX,
                FlexContext.singleton().getUserProfile().getUserInternalId());
        // Implement object level permission checking
        ((CSSDBQueryCriteria) criteria).orHasPermission(CSSSecurityActionType.READ.name(), getSecurityObjectType(),
                getReadPermissionCheckAttributeIndex());
        criteria.endParentheses();
        // The key list is ANDed after the security group, so requested ids the user may not read
        // are left out of the returned list and no error is raised.
        criteria.andIN(getPrimaryKeyAttributeIndex(), pKeys);

        // Query the result rows
        List<CssPlanDBRow> rows = getTableDef().selectAll(getTransaction(), criteria);
        List<CssPlanDataObject> pojoList =
                mapToDataObjects(rows);

        LOG.logFinerExiting(methodName, pojoList);
        return pojoList;
    }

    /**
     * Returns the plan with the list of read/update permissions
     */
    public CssPlanWithPermissions getPlanWithPermissions(Long pPlanId) throws SQLException {
        String methodName = "getPlanWithPermissions";
        LOG.logFinerEntering(methodName, pPlanId);

        // The plan is loaded through getByIdForUpdate before its permissions are read.
        CssPlanDataObject plan = getByIdForUpdate(pPlanId);

        CssPlanWithPermissions planWithPermissions = new CssPlanWithPermissions(plan);
        ObjectLevelPermissionDBAccess permissionAccess = new ObjectLevelPermissionDBAccess(getTransaction());
        // The map is keyed by action name. An action with no entry gives a null config on the
        // result.
        Map<String, PermissionActionDataObject> permissions =
                permissionAccess.getObjectLevelPermissionsForObjectType(
                        CSSSecurityObjectType.PLAN, pPlanId);
        planWithPermissions.setReadPermissionConfig(permissions.get(CSSSecurityActionType.READ.name()));
        planWithPermissions.setUpdatePermissionConfig(permissions.get(CSSSecurityActionType.UPDATE.name()));

        LOG.logFinerExiting(methodName, planWithPermissions);
        return planWithPermissions;
    }

    /**
     * Updates plan and it's read/update permission configurations.
     */
    public CssPlanWithPermissions updatePlanWithPermissions(CssPlanWithPermissions pPojo) throws SQLException {
        String methodName = "updatePlanWithPermissions";
        LOG.logFinerEntering(methodName, pPojo);

        // A null input is rejected before any row is selected.
        if(pPojo == null) {
            throw new FlexMissingRequiredInputException("Plan");
        }

        // The row is selected for update and overlaid with the input fields. The security flag is
        // then set separately, converted from boolean to its Y/N string form.
        CssPlanDBRow planRow = CssPlanDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pPojo.getPlanId());
        planRow.fromDataObject(pPojo);
        planRow.setSecurityOverridden(FlexDataAccessUtils.booleanToYesNoString(pPojo.getSecurityOverridden()));
        planRow.update(getTransaction());

        ObjectLevelPermissionDBAccess dbAccess = new ObjectLevelPermissionDBAccess(getTransaction());
        // The list holds the READ config first and the UPDATE config second; either entry may be
        // null if the input did not set it.
        List<PermissionActionDataObject> permissions = new ArrayList<>();
        permissions.add(pPojo.getReadPermissionConfig());
        permissions.add(pPojo.getUpdatePermissionConfig());
        // The flag passed here is the one just written to the row, so the recalculation matches
        // the saved plan.
        boolean permissionsChanged = dbAccess.recalculateOnObjectPermissionChange(CSSSecurityObjectType.PLAN,
                planRow.getPlanId(), permissions, FlexDataAccessUtils.yesNoStringToBoolean(planRow.getSecurityOverridden()));
        // When permissions changed, the plan row is written again with forceUpdate, even if no
        // plan column changed in this call.
        if(permissionsChanged) {
            planRow.forceUpdate(getTransaction());
        }
        // The result is re-read from the database, so the caller sees the stored plan and
        // permission state rather than its own input.
        CssPlanWithPermissions planWithPermissions = getPlanWithPermissions(planRow.getPlanId());

        LOG.logFinerExiting(methodName, planWithPermissions);
        return planWithPermissions;
    }

    /**
     * Backfill security on Plans where the security overridden flag = 'N' and NO READ rows exist in FF.FLX_PERMISSION
     */
    public int backfillMissingObjectLevelPermissions() throws SQLException {
        String methodName = "backfillMissingObjectLevelPermissions";
        LOG.logFinerEntering(methodName);

        // Selects plans whose security is not overridden and that have no READ row in
        // FF.FLX_PERMISSION, correlated on PLAN_ID.
        FlexDBQueryCriteria criteria = CssPlanDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(CssPlanDBRow.SECURITYOVERRIDDEN_INDEX, "N");
        criteria.andWhereClause("NOT EXISTS " +
                "(SELECT 1 FROM FF.FLX_PERMISSION fp" +
                " WHERE fp.APPLICATION_OWNER = 'CSS' AND fp.OBJECT_TYPE = 'PLAN'" +
                " AND fp.ACTION_TYPE = 'READ' AND fp.OBJECT_ID = PLAN_ID)");

        List<CssPlanDBRow> planRows = CssPlanDBRow.getTableDef().selectAll(getTransaction(), criteria, -1);
        ObjectLevelPermissionDBAccess permissionDBAccess = new ObjectLevelPermissionDBAccess(getTransaction());
        int backfilledCount = 0;
        for(CssPlanDBRow planRow : planRows) {
            // Each plan is recalculated with no explicit configs and with the override flag off.
            // The count includes every selected plan, whatever the recalculation returns.
            permissionDBAccess.recalculateOnObjectPermissionChange(CSSSecurityObjectType.PLAN,
                    planRow.getPlanId(), List.of(), false);
            backfilledCount++;
        }

        LOG.logFinerExiting(methodName, backfilledCount);
        return backfilledCount;
    }
}
