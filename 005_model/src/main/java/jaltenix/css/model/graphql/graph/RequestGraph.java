/*
 * Resolvers for requests: paged and single lookup, creation from ad hoc or plan-based input,
 * resubmission and status update, each delegating to a new RequestAPI per call.
 * RequestFilterJoinConfig lets the paged query filter across joins to process definition, plan,
 * request inputs and request sources, and from sources on to environments. Request inputs share
 * one table and are told apart by CODE, so three filter keys join that table with different code
 * filters.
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
import jaltenix.css.model.api.RequestAPI;
import jaltenix.css.model.enums.CSSRequestStatusEnum;
import jaltenix.css.model.enums.RequestInputEnum;
import jaltenix.css.model.jdbc.entities.RequestInputDBRow;
import jaltenix.css.model.jdbc.generated.entities.CssPlanTableDef;
import jaltenix.css.model.jdbc.generated.entities.EnvironmentTableDef;
import jaltenix.css.model.jdbc.generated.entities.ProcessDefinitionTableDef;
import jaltenix.css.model.jdbc.generated.entities.RequestDataSourceTableDef;
import jaltenix.css.model.jdbc.generated.entities.RequestInputTableDef;
import jaltenix.css.model.jdbc.generated.entities.RequestTableDef;
import jaltenix.css.model.pojo.AdhocRequestPojo;
import jaltenix.css.model.pojo.PlanBasedRequestPojo;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.model.pojo.ResubmitRequestInput;

import java.util.List;
import java.util.Map;

public class RequestGraph {
	
	@GQLPagedQuery(name="requests", jdbcDef=RequestTableDef.class, joinConfig=RequestFilterJoinConfig.class)
	public static PaginatedResponse<RequestDataObject> getRequests(FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy, FlexPageInput pPageData) {
		return new RequestAPI().getDataObjectsByQueryAndOrderCriteria(pQuery, pOrderBy, pPageData);
	}

	@GQLQuery(name="requestById")
	public static RequestDataObject getRequestById(Long pRequestId) {
		return new RequestAPI().getById(pRequestId);
	}
	
	/**
	 * createRequest and createPlanBasedRequest call the same overloaded RequestAPI.createRequest;
	 * the argument type, AdhocRequestPojo or PlanBasedRequestPojo, picks the overload at compile
	 * time.
	 */
	@GQLMutation(name="createRequest")
	public static RequestDataObject create(AdhocRequestPojo input) {
		return new RequestAPI().createRequest(input);
	}

	@GQLMutation(name="createPlanBasedRequest", description = "Create a request from plan or plan-migration steps; RUN_STEPS, RUN_OPTIONS, and RUN_ENTITIES are derived automatically")
	public static RequestDataObject createPlanBasedRequest(PlanBasedRequestPojo input) {
		return new RequestAPI().createRequest(input);
	}

	@GQLMutation(name="resubmitRequest", description = "Resubmit an existing request. The new request will use the same options and input as the original request.")
	public static RequestDataObject resubmit(ResubmitRequestInput input) {
		return new RequestAPI().resubmitRequest(input);
	}
	
	/**
	 * Each entry names the column on the parent side, the column on the joined table and the
	 * joined table definition.
	 */
	public static class RequestFilterJoinConfig extends FilterJoinConfig {
		

		private static final long serialVersionUID = -8692209348054012024L;


		/**
		 * Joins the request input table on REQUEST_ID, keeping only rows whose CODE equals one of
		 * the given enum names. The OR terms sit inside parentheses so they stay grouped under the
		 * AND: RUN_STEPS and MIGRATION_STEPS give CODE = RUN_STEPS OR CODE = MIGRATION_STEPS as
		 * one condition.
		 */
		private FilterJoinConfigEntry getRequestInputConfig(List<RequestInputEnum> pInputTypes) {
			return new FilterJoinConfigEntry("REQUEST_ID", "REQUEST_ID", RequestInputTableDef.singleton()).withStaticFilter((crit) ->	{
				crit.andStartParentheses();
				for(var inputType : pInputTypes) {
					crit.orEqual(RequestInputDBRow.CODE_INDEX, inputType.name());
				}
				crit.endParentheses();
			});
			
		}

		@Override
		public Map<String, FilterJoinConfigEntry> getJoinConfig() {
			// requestSteps matches both run and migration step inputs, while requestEntities and
			// requestOptions each match a single code.
			return Map.of(
					"processDefinition", new FilterJoinConfigEntry("PROCESS_DEFINITION_ID", "PROCESS_DEFINITION_ID", ProcessDefinitionTableDef.singleton()),					
					"plan",new  FilterJoinConfigEntry("PLAN_ID", "PLAN_ID", CssPlanTableDef.singleton()),
					"requestSteps", getRequestInputConfig(List.of(RequestInputEnum.RUN_STEPS, RequestInputEnum.MIGRATION_STEPS)),
					"requestEntities", getRequestInputConfig(List.of(RequestInputEnum.RUN_ENTITIES)),
					"requestOptions", getRequestInputConfig(List.of(RequestInputEnum.RUN_OPTIONS)),
					"requestSources", new FilterJoinConfigEntry("REQUEST_ID", "REQUEST_ID", RequestDataSourceTableDef.singleton()).withChildConfig(new FilterJoinConfig() {


						private static final long serialVersionUID = -4208106964370951643L;

						@Override
						public Map<String, FilterJoinConfigEntry> getJoinConfig() {
							// Nested join under requestSources: a source's SOURCE_ID matches
							// ENVIRONMENT_ID on the environment table, so environment fields can
							// be filtered through a request's sources.
							return Map.of("environment", new FilterJoinConfigEntry("SOURCE_ID", "ENVIRONMENT_ID", EnvironmentTableDef.singleton()));
						}})
			);
		}
		
	}

	/**
	 * Sets a request's status from the given enum value and returns the request object that
	 * RequestAPI gives back.
	 */
	@GQLMutation(name="updateRequestStatus", description = "Update request status")
	public static RequestDataObject updateRequestStatus(Long requestId, CSSRequestStatusEnum requestStatusEnum) {
		return new RequestAPI().updateRequestStatus(requestId, requestStatusEnum);
	}

}
