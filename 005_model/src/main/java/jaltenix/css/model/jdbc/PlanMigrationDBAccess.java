/*
 * Gives CRUD access to plan migration rows and their migration step child rows. For users who are
 * not administrators, reads are limited by adding the plan read security clause for plan child
 * tables. The query overrides add that clause and then hand off to the parent class.
 * getPlanMigrationQueryRows runs the PlanMigrationQuery with the same restriction.
 * isPlanMigrationDataLoaded pairs each migration step with its plan step, builds a
 * MigrationRequestPojo and asks RequestDBAccess whether the plan data exists, turning two specific
 * error codes into a false result.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.jdbc.internal.ManageChildRows;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.css.model.jdbc.entities.CssPlanMigrationDBRow;
import jaltenix.css.model.jdbc.entities.PlanMigrationStepDBRow;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;
import jaltenix.css.model.jdbc.generated.entities.CssPlanMigrationTableDef;
import jaltenix.css.model.jdbc.generated.queries.planmigration.PlanMigrationQuery;
import jaltenix.css.model.jdbc.generated.queries.planmigration.PlanMigrationQueryResultRow;
import jaltenix.css.model.pojo.CssPlanMigrationDataObject;
import jaltenix.css.model.pojo.MigrationRequestPojo;
import jaltenix.css.model.pojo.PlanMigrationStepDataObject;
import jaltenix.css.model.pojo.PlanMigrationWithSteps;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.security.CSSSecurityManager;
import jaltenix.css.plugin.input.PluginStepMigrationInput;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;

public class PlanMigrationDBAccess extends FlexCrudDBAccess<CssPlanMigrationDataObject,
        CssPlanMigrationDBRow, Long> {
    private static final FlexLogger LOG = FlexLogger.getLogger(PlanMigrationDBAccess.class.getName());

    public PlanMigrationDBAccess(FlexTransaction pFlexTransaction) {
        super(pFlexTransaction);
    }

    protected FlexDBTable<CssPlanMigrationDBRow> getTableDef() {
        return CssPlanMigrationTableDef.singleton();
    }

    @Override
    protected Long getId(CssPlanMigrationDataObject pDataObject) {
        return pDataObject.getPlanMigrationId();
    }

    protected int getPrimaryKeyAttributeIndex() {
        return CssPlanMigrationDBRow.PLANMIGRATIONID_INDEX;
    }

    @Override
    protected boolean manageChildRows(CssPlanMigrationDBRow pRow, CssPlanMigrationDataObject pDataObject, boolean pIsPatch) throws SQLException {
        // Only a PlanMigrationWithSteps carries steps; other migration objects use the parent
        // handling.
        if(pDataObject instanceof PlanMigrationWithSteps migrationWithSteps) {
            ManageChildRows<CssPlanMigrationDataObject, PlanMigrationStepDataObject,
                    CssPlanMigrationDBRow, PlanMigrationStepDBRow> util
                    = new ManageChildRows<>(pRow.getPlanStepJoinDef());
            util.setParentRow(pRow);
            // Incoming steps are matched to existing child rows by PLANMIGRATIONSTEPID.
            util.setChildExistCheckAttributeIndex(PlanMigrationStepDBRow.PLANMIGRATIONSTEPID_INDEX);
            util.setChildExistCheckAttributeName(PlanMigrationStepDBRow.PLANMIGRATIONSTEPID_NAME);
            // Stamping the parent id is skipped when the step list is null, but the list is still
            // passed to manageChildRows unchanged.
            if(migrationWithSteps.getSteps() != null) {
                migrationWithSteps.getSteps().forEach( s -> s.setPlanMigrationId(pRow.getPlanMigrationId()));
            }
            return util.manageChildRows(getTransaction(), migrationWithSteps.getSteps(), pIsPatch);
        }
        else {
            return super.manageChildRows(pRow, pDataObject, pIsPatch);
        }
    }

    @Override
    public PaginatedResponse<CssPlanMigrationDataObject> getDataObjectsByQueryAndOrderCriteria(
            FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria,
            FlexPageInput pPageInput) throws SQLException {

        // A new CSSSecurityManager decides on each call. Administrators see all rows, and for
        // other users a null criteria object is created, so the clause always has criteria to
        // attach to.
        if(!new CSSSecurityManager().isAdministrator()) {
            if(pQueryCriteria == null) {
                pQueryCriteria = getTableDef().createQueryCriteria();
            }
            ((CSSDBQueryCriteria) pQueryCriteria).addPlanReadSecurityClauseForPlanChildTable();
        }

        return super.getDataObjectsByQueryAndOrderCriteria(pQueryCriteria, pOrderByCriteria, pPageInput);
    }

    @Override
    public List<CssPlanMigrationDataObject> getDataObjectsIN(List<Long> pKeys,
                                                             @Nullable FlexDBQueryCriteria pAdditionalCriteria) throws SQLException {
        // Same rule as the paged query: non-administrators get the plan read clause added before
        // the parent applies the key list.
        if(!new CSSSecurityManager().isAdministrator()) {
            if(pAdditionalCriteria == null) {
                pAdditionalCriteria = getTableDef().createQueryCriteria();
            }
            ((CSSDBQueryCriteria)pAdditionalCriteria).addPlanReadSecurityClauseForPlanChildTable();
        }
        return super.getDataObjectsIN(pKeys, pAdditionalCriteria);
    }

    /**
     * Return a subset of the plan migration rows if different filter criteria are provided.
     * @param pQueryCriteria Filter criteria. Can be null.
     * @param pOrderByCriteria Order by criteria. Can be null.
     * @param pPageInput Paging criteria. Can be null.
     * @return The paginated collection of plan migration rows.
     */
    public PaginatedResponse<PlanMigrationQueryResultRow> getPlanMigrationQueryRows(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput)
            throws SQLException {
        String methodName = "getPlanMigrationQueryRows";
        LOG.logFinerEntering(methodName, pQueryCriteria, pOrderByCriteria, pPageInput);

        PlanMigrationQuery query = new PlanMigrationQuery();
        // Criteria that are not CSSDBQueryCriteria pass through without the security clause. The
        // earlier overrides cast instead and would fail on such criteria.
        FlexDBQueryCriteria criteria = pQueryCriteria != null ? pQueryCriteria : query.createQueryCriteria();
        //alter criteria to include object level permission checking
        if(!new CSSSecurityManager().isAdministrator() && criteria instanceof CSSDBQueryCriteria cssCriteria) {
            cssCriteria.addPlanReadSecurityClauseForPlanChildTable();
        }
        query.setQueryCriteria(criteria);
        query.setOrderByCriteria(pOrderByCriteria);
        // Paging is applied by the query itself; a null page input is passed straight through.
        PaginatedResponse<PlanMigrationQueryResultRow> response = query.selectAll2(getTransaction(), pPageInput);
        LOG.logFinerExiting(methodName, response);
        return response;
    }

    /**
     * Query if a plan migration artifact has the data or not to be initiated
     * @param planId The plan id.
     * @param planMigrationId The plan migration id.
     */
    public boolean isPlanMigrationDataLoaded(Long planId, Long planMigrationId) throws SQLException {
        String methodName = "isPlanMigrationDataLoaded";
        LOG.logFinerEntering(methodName, planId, planMigrationId);

        // Loads every step of the plan with no ordering or paging, to be searched by plan step id
        // below.
        PaginatedResponse<PlanStepDataObject> planSteps = new PlanStepDBAccess(getTransaction())
                .getDataObjectsByQueryAndOrderCriteria(
                        PlanStepDBRow.getTableDef().createQueryCriteria()
                                .andEqual(PlanStepDBRow.PLANID_INDEX, planId), null,
                        null);
        // Migration steps are sorted by ascending sequence number, so the request's step list
        // follows sequence order.
        PaginatedResponse<PlanMigrationStepDataObject> migrationSteps = new PlanMigrationStepDBAccess(getTransaction())
                .getDataObjectsByQueryAndOrderCriteria(
                        PlanMigrationStepDBRow.getTableDef().createQueryCriteria()
                                .andEqual(PlanMigrationStepDBRow.PLANMIGRATIONID_INDEX, planMigrationId),
                        PlanMigrationStepDBRow.getTableDef().createOrderByCriteria()
                                .ascending(PlanMigrationStepDBRow.SEQUENCENUM_INDEX),
                        null);

        MigrationRequestPojo pojo = new MigrationRequestPojo();
        pojo.setPlanId(planId);
        pojo.setPlanMigrationId(planMigrationId);
        // Each migration step is joined to the plan step with the same plan step id, which
        // supplies the module and step codes; the entity comes from the migration step. A
        // migration step with no matching plan step aborts with FlexRuntimeException.
        pojo.setSteps(migrationSteps.getItems().stream().map( migStep -> {
                    PlanStepDataObject planStep = planSteps.getItems().stream()
                            .filter( ps -> ps.getPlanStepId().equals(migStep.getPlanStepId()))
                            .findFirst()
                            .orElseThrow(() -> new FlexRuntimeException("Plan step not found for plan migration step id " + migStep.getPlanMigrationStepId()));
                    PluginStepMigrationInput pluginStep = new PluginStepMigrationInput();
                    pluginStep.setModuleStepCode(planStep.getStepCode());
                    pluginStep.setModuleCode(planStep.getModuleCode());
                    pluginStep.setEntityName(migStep.getEntity());
                    return pluginStep;
                })
                .toList());
        // Starts as true and becomes false only when validation fails with one of the two listed
        // codes. Any other FlexAPIException is logged as severe and rethrown to the caller.
        boolean valid = true;
        try {
            RequestDBAccess requestDBAccess = new RequestDBAccess(getTransaction());
            requestDBAccess.validatePlanDataExists(pojo);
        } catch (FlexAPIException e) {
            if(List.of("CSSML-32801", "CSSML-32802").contains(e.getCode())) {
                valid = false;
            }
            else {
                LOG.logSevere(methodName, e, "Plan artifact validation did not pass: ");
                throw e;
            }
        }

        LOG.logFinerExiting(methodName, valid);
        return valid;
    }

}
