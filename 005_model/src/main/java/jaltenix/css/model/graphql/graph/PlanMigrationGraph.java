/*
 * Resolvers for plan migrations: lookup, paging, create, update, delete, submission against an
 * environment, a data-loaded check and several property definition lookups by application type.
 * Each static method builds a new PlanMigrationAPI per call and returns what it returns, so calls
 * share no state. Unlike the plan query, the paged query declares no join configuration and
 * filters on the plan migration table alone. The step property query takes
 * MetadataGraph.StepModule items, so its input shape follows that nested type.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.dataaccess.graphql.reflectionschema.GQLMutation;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLPagedQuery;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinition;
import jaltenix.css.model.api.PlanMigrationAPI;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.generated.entities.CssPlanMigrationTableDef;
import jaltenix.css.model.pojo.CssPlanMigrationDataObject;
import jaltenix.css.model.pojo.MigrationStepPropertiesPojo;
import jaltenix.css.model.pojo.PlanMigrationWithSteps;
import jaltenix.css.model.pojo.RequestDataObject;

import java.util.List;

import javax.annotation.Nullable;

public class PlanMigrationGraph {

	@GQLQuery(name = "planMigration", description = "Get Plan Migration by id")
	public static CssPlanMigrationDataObject getPlanMigration(Long id) {
		return new PlanMigrationAPI().getById(id);
	}

	@GQLPagedQuery(name = "planMigrations", jdbcDef = CssPlanMigrationTableDef.class)
	public static PaginatedResponse<CssPlanMigrationDataObject> getPlanMigrations(FlexDBQueryCriteria where, FlexDBOrderByCriteria sort, FlexPageInput page) {
		return new PlanMigrationAPI().getDataObjectsByQueryAndOrderCriteria(where, sort, page);
	}

	@GQLMutation(name = "createPlanMigration", description = "Create a new Plan Migration")
	public static CssPlanMigrationDataObject createPlanMigration(PlanMigrationWithSteps input) {
		return new PlanMigrationAPI().create(input);
	}

	@GQLMutation(name = "updatePlanMigration", description = "Update an existing Plan Migration")
	public static CssPlanMigrationDataObject updatePlanMigration(PlanMigrationWithSteps input) {
		return new PlanMigrationAPI().update(input);
	}

	@GQLMutation(name = "deletePlanMigration", description = "Delete a Plan Migration by id")
	public static CssPlanMigrationDataObject deletePlanMigration(Long id) {
		return new PlanMigrationAPI().delete(id);
	}

	/**
	 * Submits one migration against one target environment id and returns the single request
	 * object from the API unchanged.
	 */
	@GQLMutation(name = "submitPlanMigration", description = "Submits a plan migration request")
	public static RequestDataObject submitPlanMigration(Long migrationId, Long environmentId) {
		return new PlanMigrationAPI().submitPlanMigration(migrationId, environmentId);
	}

	/**
	 * The API result is reduced to a strict true or false: Boolean.TRUE.equals maps both false and
	 * null to false, so this query never returns null.
	 */
	@GQLQuery(name = "isPlanMigrationDataLoaded", description = "Returns true when plan.zip contains required step XML and entity slices for this migration (same validation as creating a migration request).")
	public static Boolean isPlanMigrationDataLoaded(Long planId, Long migrationId) {
		return Boolean.TRUE.equals(new PlanMigrationAPI().isPlanMigrationDataLoaded(planId, migrationId));
	}

	/**
	 * environmentId is optional; a null value is handed to the API as it is.
	 */
	@GQLQuery(name = "allMigrationPropertyDefinitions", description = "Returns all property definitions for the MIGRATION plugin operation for the given application type. Environment ID is used to resolve SQL list data if present.")
	public static List<CSSPropertyDefinition> getAllMigrationProperties(CSSApplicationTypeEnum applicationType, @Nullable Long environmentId) {
		return new PlanMigrationAPI().getAllMigrationPropertyDefinitions(applicationType, environmentId);
	}

	/**
	 * The two property queries call different API methods: this one calls
	 * getRefinedMigrationProperties with the application type alone, while
	 * allMigrationPropertyDefinitions also passes an environment id.
	 */
	@GQLQuery(name = "migrationPropertyDefinitions", description = "Returns MIGRATION-scoped property definitions for the given application type")
	public static List<CSSPropertyDefinition> getMigrationPropertyDefinitions(CSSApplicationTypeEnum applicationType) {
		return new PlanMigrationAPI().getRefinedMigrationProperties(applicationType);
	}

	/**
	 * The whole steps list goes to the API together with the application type, and the API returns
	 * one MigrationStepPropertiesPojo list.
	 */
	@GQLQuery(name = "migrationStepPropertyDefinitionsIN", description = "Returns MIGRATION_STEP-scoped property definitions for each step, grouped by module and step with default values resolved")
	public static List<MigrationStepPropertiesPojo> getRefinedMigrationStepPropertiesIN(CSSApplicationTypeEnum applicationType, List<MetadataGraph.StepModule> steps) {
		return new PlanMigrationAPI().getRefinedMigrationStepPropertiesIN(applicationType, steps);
	}

}
