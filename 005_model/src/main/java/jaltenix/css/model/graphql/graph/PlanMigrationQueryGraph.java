/*
 * Exposes one paged query over the generated PlanMigrationQuery definition. It forwards the
 * filter, sort and page inputs to PlanMigrationAPI and returns its rows untouched.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.dataaccess.graphql.reflectionschema.GQLPagedQuery;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.css.model.api.PlanMigrationAPI;
import jaltenix.css.model.jdbc.generated.queries.planmigration.PlanMigrationQuery;
import jaltenix.css.model.jdbc.generated.queries.planmigration.PlanMigrationQueryResultRow;

/**
 * GraphQL resolvers for the plan / plan migration join query (see {@link PlanMigrationAPI#getPlanMigrationQueryRows}).
 */
public class PlanMigrationQueryGraph {

	/**
	 * The private constructor blocks instantiation, since the class holds only a static resolver.
	 */
	private PlanMigrationQueryGraph() {
		
	}

	/**
	 * The jdbcDef names the generated query class rather than a single table definition such as
	 * the other paged queries use.
	 */
	@GQLPagedQuery(name = "planMigrationQuery", description = "Paged rows from plan joined to plan migration (see generated PlanMigrationQuery).", jdbcDef = PlanMigrationQuery.class)
	public static PaginatedResponse<PlanMigrationQueryResultRow> getPlanMigrationQuery(FlexDBQueryCriteria where, FlexDBOrderByCriteria sort, FlexPageInput page) {
		return new PlanMigrationAPI().getPlanMigrationQueryRows(where, sort, page);
	}

}
