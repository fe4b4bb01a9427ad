/*
 * Exposes system preferences through GraphQL on top of the JDBC graph base class. Reads go through
 * get, which hands the filter, sort and page input to SystemPreferenceAPI. Writes go through one
 * added setSystemPreference mutation. Each call builds its own SystemPreferenceAPI, so the graph
 * keeps no state between requests. Keyed access yields nothing: getPrimaryKey returns null and
 * getIN answers an empty list.
 */
package jaltenix.core.security.graphql.graph.jdbc.systempreference;

import jaltenix.core.dataaccess.graphql.execution.ExecutionUtils;
import jaltenix.core.dataaccess.graphql.graph.jdbc.BaseJDBCGraph;
import jaltenix.core.dataaccess.graphql.schema.SchemaUtils;
import jaltenix.core.dataaccess.graphql.schema.mutation.Mutation;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.api.SystemPreferenceAPI;
import jaltenix.core.security.jdbc.entities.FlxSystemPreferenceDBRow;
import jaltenix.core.security.pojo.FlxSystemPreferenceDataObject;

import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLOutputType;

import java.util.List;
import java.util.Map;

public class SystemPreferenceGraph extends BaseJDBCGraph<FlxSystemPreferenceDataObject, String>
{
	@Override
	protected PaginatedResponse<FlxSystemPreferenceDataObject> get(final FlexPageInput pPageData,
			final FlexDBQueryCriteria pQuery, final FlexDBOrderByCriteria pOrderBy,
			final DataFetchingEnvironment pDataFetchingEnvironment)
	{
		final SystemPreferenceAPI api = new SystemPreferenceAPI();
		// The API's paged result is wrapped in a new PaginatedResponse typed for the data object.
		return new PaginatedResponse<>(
				api.getSystemPreferencesByQueryAndOrderCriteria(pQuery, pOrderBy, pPageData));
	}
	
	@Override
	protected List<JdbcQueries> generateQueries()
	{
		// Only the list-all query: this graph answers no rows by key.
		return List.of(JdbcQueries.ALL);
	}
	
	@Override
	public List<Mutation> getMutations()
	{
		// The base class's mutations come first, and the returned list must be modifiable because
		// the custom mutation is appended to it.
		final List<Mutation> mutations = super.getMutations();
		Mutation setSystemPreference = new Mutation() {

			@Override
			public String getName() { return "setSystemPreference"; }

			@Override
			public String getDescription() { return "Creates or Updates a system preference value."; }

			@Override
			public List<GraphQLArgument> getArgs() {
				return List.of(
						GraphQLArgument.newArgument()
						.name("input")
						.type(GraphQLNonNull.nonNull(SchemaUtils.registerInputObject("FlxSystemPreferenceDataObject", null, FlxSystemPreferenceDataObject.class, true)))
						.build()
					);
			}

			@Override
			public GraphQLOutputType getOutput() { return SystemPreferenceGraph.this.getGraphType(); }

			@Override
			public Object runDataFetcher(final DataFetchingEnvironment pDataFetchingEnvironment) {
				// The input argument arrives as a map of field values; toPojo turns it into the
				// data object passed to setSystemPreference, whose return value becomes the
				// mutation result.
				final FlxSystemPreferenceDataObject pojo = (FlxSystemPreferenceDataObject) ExecutionUtils.toPojo((Map) pDataFetchingEnvironment.getArgument("input"), FlxSystemPreferenceDataObject.class);
				final SystemPreferenceAPI api = new SystemPreferenceAPI();
				return api.setSystemPreference(pojo);
			}
		};
		mutations.add(setSystemPreference);
		return mutations;
	}
	
	@Override public Class<FlxSystemPreferenceDataObject> getPojoClass() { return FlxSystemPreferenceDataObject.class; }
	@Override public String getGraphKey() { return "systemPreference"; }
	@Override public String getPrimaryKey(FlxSystemPreferenceDataObject pItem) { return null; }
	@Override
	protected List<FlxSystemPreferenceDataObject> getIN(List<String> pKeys, final DataFetchingEnvironment pDataFetchingEnvironment)
	{
		return List.of();
	}
	@Override
	public FlexJDBCDef getJDBCDef() {
		return FlxSystemPreferenceDBRow.getTableDef();
	}
}
