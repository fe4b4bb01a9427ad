/*
 * Resolvers for plan reads and writes and for plan-step data, each a static method that builds a
 * fresh PlanAPI or PlanStepAPI per call and returns its result unchanged, so calls share no state.
 * Callers see the query and mutation names given in the annotations, not the Java method names.
 * The paged plan query takes filter, sort and page inputs and can filter through the steps
 * relation that PlanFilterJoinConfig defines. Only the step load request changes its input before
 * delegating.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.dataaccess.graphql.reflectionschema.GQLMutation;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLPagedQuery;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.core.dataaccess.graphql.reflectionschema.filter.FilterJoinConfig;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.css.model.api.PlanAPI;
import jaltenix.css.model.api.PlanStepAPI;
import jaltenix.css.model.jdbc.generated.entities.CssPlanTableDef;
import jaltenix.css.model.jdbc.generated.entities.PlanStepTableDef;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.CssPlanWithPermissions;
import jaltenix.css.model.pojo.DisplayDataRecord;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.pojo.PlanStepRecordUpdatePojo;
import jaltenix.css.model.pojo.PlanWithStepsObject;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class PlanGraph {

	@GQLQuery(name = "plan", description = "Get Plan by id")
	public static CssPlanDataObject getPlan(Long id) {
		return new PlanAPI().getById(id);
	}

	@GQLQuery(name = "planWithPermissions")
	public static CssPlanWithPermissions getPlanWithPermissions(Long planId) {
		return new PlanAPI().getPlanWithPermissions(planId);
	}

	/**
	 * Criteria, ordering and page input pass straight to the API; the annotation ties filtering to
	 * the plan table and to the joins of PlanFilterJoinConfig.
	 */
	@GQLPagedQuery(name = "plans", jdbcDef = CssPlanTableDef.class, joinConfig = PlanFilterJoinConfig.class)
	public static PaginatedResponse<CssPlanDataObject> getPlans(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderBy, FlexPageInput pPageInput) {
		return new PlanAPI().getDataObjectsByQueryAndOrderCriteria(pQueryCriteria, pOrderBy, pPageInput);
	}

	/**
	 * Create and update both take a plan together with its steps, but return only the plan data
	 * object.
	 */
	@GQLMutation(name = "createPlan", description = "Create a new Plan")
	public static CssPlanDataObject createPlan(PlanWithStepsObject input) {
		return new PlanAPI().create(input);
	}

	@GQLMutation(name = "updatePlan", description = "Update an existing Plan")
	public static CssPlanDataObject updatePlan(PlanWithStepsObject input) {
		return new PlanAPI().update(input);
	}

	@GQLMutation(name = "updatePlanWithPermissions", description = "Update an existing Plan and its permissions")
	public static CssPlanWithPermissions updatePlanWithPermissions(CssPlanWithPermissions input) {
		return new PlanAPI().updatePlanWithPermissions(input);
	}

	@GQLMutation(name = "deletePlan", description = "Delete a Plan by id")
	public static CssPlanDataObject deletePlan(Long id) {
		return new PlanAPI().delete(id);
	}

	/**
	 * runOptions can arrive as null when the argument is omitted; entities can also be null and is
	 * passed on as given.
	 */
	@GQLMutation(name = "submitStepLoadRequest", description = "Submits a request to load data records into a plan step.")
	public static List<RequestDataObject> submitStepLoadRequest(Long planId, Long sourceId, PluginDataSourceTypeEnum sourceType, List<PlanStepDataObject> steps, @Nullable Map<String, Serializable> runOptions, @Nullable Map<String, List<String>> entities) {
		// An absent runOptions becomes an empty mutable map, so PlanStepAPI always receives a
		// non-null map.
		if (runOptions == null) {
			runOptions = new HashMap<>();
		}
		return new PlanStepAPI().submitStepLoadRequest(planId, sourceId, sourceType, steps, runOptions, entities);
	}

	@GQLMutation(name = "updatePlanStepRecordData")
	public static PlanStepDataObject updatePlanStepRecordData(Long planStepId, List<PlanStepRecordUpdatePojo> recordData) {
		return new PlanStepAPI().updatePlanStepRecordData(planStepId, recordData);
	}

	/**
	 * entityName is optional and reaches PlanStepAPI as null when it is omitted.
	 */
	@GQLQuery(name = "planStepData")
	public static List<DisplayDataRecord> getPlanStepData(Long planId, Long planStepId, @Nullable String entityName) {
		return new PlanStepAPI().getPlanStepData(planId, planStepId, entityName);
	}

	/**
	 * Lets plan filters reach into related plan steps: the key steps joins PLAN_ID on the plan
	 * table to PLAN_ID on the plan step table.
	 */
	public static class PlanFilterJoinConfig extends FilterJoinConfig {
		private static final long serialVersionUID = -7048141062117283383L;

		@Override
		public Map<String, FilterJoinConfigEntry> getJoinConfig() {
			// Map.of builds an immutable map on each call; to make another relation filterable,
			// add a key here with its join columns and table definition.
			return Map.of(
			"steps", new FilterJoinConfigEntry("PLAN_ID", "PLAN_ID", PlanStepTableDef.singleton()));
		}

	}

}
