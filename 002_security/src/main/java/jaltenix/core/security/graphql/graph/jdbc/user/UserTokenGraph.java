/*
 * Publishes user tokens as a GraphQL graph named userToken, with plural userTokens, over the user
 * token table definition. List reads pass the query, sort and page input straight to UserTokenAPI.
 * The generated DELETE mutation routes ids through delete, and a hand-written createUserToken
 * mutation creates a token from an input object. Tokens are keyed by their Long id, yet getIN
 * returns an empty list, so keyed batch lookups yield nothing. Every API call uses a fresh
 * UserTokenAPI.
 */
package jaltenix.core.security.graphql.graph.jdbc.user;

import jaltenix.core.dataaccess.graphql.execution.ExecutionUtils;
import jaltenix.core.dataaccess.graphql.graph.jdbc.BaseJDBCGraph;
import jaltenix.core.dataaccess.graphql.schema.SchemaUtils;
import jaltenix.core.dataaccess.graphql.schema.mutation.Mutation;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.api.UserTokenAPI;
import jaltenix.core.security.jdbc.generated.entities.FlxUserTokenTableDef;
import jaltenix.core.security.pojo.FlxUserTokenDataObject;

import graphql.Scalars;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLOutputType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UserTokenGraph extends BaseJDBCGraph<FlxUserTokenDataObject, Long>
{
	/**
	 * Built once when the class loads and shared through singleton().
	 */
	private static final UserTokenGraph singleton = new UserTokenGraph();

	public static UserTokenGraph singleton()
	{
		return singleton;
	}

	@Override
	public FlexJDBCDef getJDBCDef()
	{
		return FlxUserTokenTableDef.singleton();
	}

	@Override
	protected PaginatedResponse<FlxUserTokenDataObject> get(final FlexPageInput pPageData,
			final FlexDBQueryCriteria pQuery, final FlexDBOrderByCriteria pOrderBy,
			final DataFetchingEnvironment pDataFetchingEnvironment)
	{
		return new UserTokenAPI().getUserTokensByQueryAndOrderCriteria(pQuery, pOrderBy, pPageData);
	}

	@Override
	public Class<FlxUserTokenDataObject> getPojoClass()
	{
		return FlxUserTokenDataObject.class;
	}

	@Override
	public String getGraphKey()
	{
		return "userToken";
	}
	
	@Override
	public String getPluralGraphName()
	{
		return "userTokens";
	}

	@Override
	public Long getPrimaryKey(final FlxUserTokenDataObject pItem)
	{
		// Uses the row's Long id as the key; a null item throws NullPointerException here.
		return pItem.getFdUserTokenId();
	}
	
	@Override
	protected List<JdbcQueries> generateQueries()
	{
		return Arrays.asList(JdbcQueries.ALL);
	}
	
	@Override
	protected List<JdbcMutations> generateMutations()
	{
		// Only DELETE is generated: creation comes from the custom mutation below, and no update
		// mutation is produced.
		return Arrays.asList(JdbcMutations.DELETE);
	}
	
	@Override
	protected Long delete(final Long pId)
	{
		final UserTokenAPI api = new UserTokenAPI();
		// Delegates to a new UserTokenAPI and returns its Long result unchanged.
		return api.deleteUserToken(pId);
	}

	@Override
	public List<Mutation> getMutations()
	{
		final List<Mutation> mutations = super.getMutations();
		
		Mutation createUserToken = new Mutation() {
			public String getName() { return "createUserToken"; }
			public String getDescription() { return "Creates A User Token"; }
			// The input argument is not wrapped as non-null, so the schema lets a call omit it,
			// and the result is a plain string rather than this graph's object type.
			public List<GraphQLArgument> getArgs() { return Arrays.asList(GraphQLArgument.newArgument().name("input").type(SchemaUtils.registerInputObject("FlxUserTokenDataObject", null, FlxUserTokenDataObject.class, false)).build()); }
			public GraphQLOutputType getOutput() { return Scalars.GraphQLString; }
			public Object runDataFetcher(final DataFetchingEnvironment pDataFetchingEnvironment) {
				// parseArgumentInput yields a list and only its first element is used; if that
				// list is empty, get(0) throws IndexOutOfBoundsException.
				FlxUserTokenDataObject input = (FlxUserTokenDataObject) ExecutionUtils.parseArgumentInput(pDataFetchingEnvironment, "input", FlxUserTokenDataObject.class, false).get(0);
				UserTokenAPI api = new UserTokenAPI();
				return api.createUserToken(input);
			}
		};
		
		mutations.add(createUserToken);
		return mutations;
	}
	
	@Override
	protected List<FlxUserTokenDataObject> getIN(List<Long> pKeys,
		final DataFetchingEnvironment pDataFetchingEnvironment)
	{
		return Collections.emptyList();
	}
}
