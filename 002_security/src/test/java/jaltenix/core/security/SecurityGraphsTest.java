/*
 * Runs GraphQL queries and mutations as the internal user against one schema built from the
 * user-token and system-preference graphs plus a test graph over the token table. setUp prepares
 * the database and settings, signs the context profile in as the internal user and builds the
 * GraphQL object that all tests share. Tests make names unique with System.nanoTime and read
 * results through data, which fails the test on any GraphQL error.
 */
package jaltenix.core.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.graphql.reflectionschema.GQLMutation;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLPagedQuery;
import jaltenix.core.dataaccess.graphql.reflectionschema.ReflectionSchemaBuilder;
import jaltenix.core.dataaccess.graphql.reflectionschema.filter.FilterJoinConfig;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.api.UserTokenAPI;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.graphql.graph.jdbc.systempreference.SystemPreferenceGraph;
import jaltenix.core.security.graphql.graph.jdbc.user.UserTokenGraph;
import jaltenix.core.security.jdbc.UserDBAccess;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.jdbc.generated.entities.FlxUserTableDef;
import jaltenix.core.security.jdbc.generated.entities.FlxUserTokenTableDef;
import jaltenix.core.security.pojo.FlxUserTokenDataObject;
import jaltenix.ff.common.core.context.FlexContext;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import graphql.ExecutionResult;
import graphql.GraphQL;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The 002 graphs through a GraphQL object built by the schema builder, as the signed-in internal user.
 */
class SecurityGraphsTest
{
    private static GraphQL sGraphQL;

    @BeforeAll
    static void setUp() throws Exception
    {
        // Installs the schema and a settings provider that locks accounts after 3 failed logins;
        // this must run first, since the settings factory throws until a provider is set.
        SecurityServicesTest.setUpDatabaseAndSettings(3);
        try (FlexTransaction transaction = new FlexTransaction("test", "graphs", null))
        {
            UserDBAccess dbAccess = new UserDBAccess(transaction);
            dbAccess.createInternalUserOnStartup();
            transaction.commit();
            // Naming the profile flex_internal_user makes FlexAccessChecker.isAdministrator true,
            // so every access check passes and FlexSecurityManager grants every action; the
            // internal id ties the profile to the stored internal user row.
            FlexContext.singleton().getUserProfile().setUserName("flex_internal_user");
            FlexContext.singleton().getUserProfile().setUserInternalId(dbAccess.getInternalUserId());
        }
        // TokenGraph is added as a class; its annotated static methods supply the tokens query and
        // the createToken and createNamedToken mutations that the paging test uses.
        sGraphQL = GraphQL.newGraphQL(new ReflectionSchemaBuilder().addGraph(UserTokenGraph.singleton())
            .addGraph(new SystemPreferenceGraph()).addGraphClass(TokenGraph.class).build()).build();
    }

    /** A graph in the 005 style over the token table, joined to its user. */
    public static class TokenGraph
    {
        /**
         * The joinConfig makes the user. prefix usable in where fields, as in user.userName in the
         * paging test.
         */
        @GQLPagedQuery(name = "tokens", jdbcDef = FlxUserTokenTableDef.class, joinConfig = UserJoin.class)
        public static PaginatedResponse<FlxUserTokenDataObject> get(FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy,
                                                                    FlexPageInput pPage)
        {
            return new UserTokenAPI().getUserTokensByQueryAndOrderCriteria(pQuery, pOrderBy, pPage);
        }

        @GQLMutation(name = "createToken")
        public static String create(FlxUserTokenDataObject input)
        {
            return new UserTokenAPI().createUserToken(input);
        }

        @GQLMutation(name = "createNamedToken")
        public static String create(String tokenName, @Nullable Long userId)
        {
            FlxUserTokenDataObject input = new FlxUserTokenDataObject();
            input.setTokenName(tokenName);
            input.setUserId(userId);
            return create(input);
        }
    }

    public static class UserJoin extends FilterJoinConfig
    {
        @Override
        public Map<String, FilterJoinConfigEntry> getJoinConfig()
        {
            // Joins USER_ID to the user table's USER_ID under the name user, and adds the static
            // filter INTERNAL_INDEX = Y to each query through that join.
            return Map.of("user", new FilterJoinConfigEntry("USER_ID", "USER_ID", FlxUserTableDef.singleton())
                .withStaticFilter(c -> c.andEqual(FlxUserDBRow.INTERNAL_INDEX, "Y")));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T data(String pQuery, String pField)
    {
        // Fails the test on any GraphQL error and shows the error list; otherwise it returns the
        // named top-level field, cast unchecked to whatever type the caller assigns it to.
        ExecutionResult result = sGraphQL.execute(pQuery);
        assertTrue(result.getErrors().isEmpty(), result.getErrors().toString());
        return (T) ((Map<String, Object>) result.getData()).get(pField);
    }

    @Test
    @SuppressWarnings("unchecked")
    void userTokenIsCreatedListedAndDeleted()
    {
        // The nanoTime suffix keeps the name unique per run, so the name filter below matches only
        // this run's token.
        String name = "graph" + System.nanoTime();
        String token = data("mutation { createUserToken(input: {tokenName: \"" + name + "\"}) }", "createUserToken");
        assertFalse(token.isEmpty());
        String list = "{ userTokens(where: {tokenName: \"" + name + "\"}) { totalCount items { fdUserTokenId tokenName isActive } } }";
        Map<String, Object> page = data(list, "userTokens");
        List<Map<String, Object>> items = (List<Map<String, Object>>) page.get("items");
        assertEquals(1, items.size());
        assertEquals(true, items.get(0).get("isActive"));
        Object id = items.get(0).get("fdUserTokenId");
        // Deleting returns the id it removed, after which the same filter counts 0 tokens.
        assertEquals(id, data("mutation { deleteUserToken(id: " + id + ") }", "deleteUserToken"));
        assertEquals(0L, ((Map<String, Object>) data(list, "userTokens")).get("totalCount"));

        // A second delete of the same id gives exactly one error, and its message names the User
        // Token object.
        ExecutionResult missing = sGraphQL.execute("mutation { deleteUserToken(id: " + id + ") }");
        assertEquals(1, missing.getErrors().size());
        assertTrue(missing.getErrors().get(0).getMessage().contains("User Token"), missing.getErrors().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    void systemPreferenceIsSetAndRead()
    {
        String key = "GRAPH_TEST" + System.nanoTime();
        // The %s is filled first with v0 and then with v1 for the same key, so the second call
        // changes an existing preference.
        String mutation = "mutation { setSystemPreference(input: {preferenceKey: \"" + key + "\", preferenceValue: \"%s\"}) "
                          + "{ preferenceValue createdOn createdBy } }";
        Map<String, Object> first = data(mutation.formatted("v0"), "setSystemPreference");
        Map<String, Object> set = data(mutation.formatted("v1"), "setSystemPreference");
        assertEquals("v1", set.get("preferenceValue"));
        assertEquals("flex_internal_user", set.get("createdBy"));
        // An unchanged createdOn shows that the second call updated the row the first one created;
        // createdBy is the signed-in internal user.
        assertEquals(first.get("createdOn"), set.get("createdOn"));
        Map<String, Object> page = data("{ systemPreferences(where: {preferenceKey: \"" + key + "\"}) { items { preferenceValue } } }",
                                        "systemPreferences");
        assertEquals(List.of(Map.of("preferenceValue", "v1")), page.get("items"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void pagedQueryFiltersThroughJoinSortsAndPages()
    {
        String prefix = "paged" + System.nanoTime();
        data("mutation { createToken(input: {tokenName: \"" + prefix + "a\"}) }", "createToken");
        data("mutation { createNamedToken(tokenName: \"" + prefix + "b\") }", "createNamedToken");
        // Both tokens share the prefix, so the filter matches 2. Sorted by TOKEN_NAME descending,
        // page 0 of size 1 holds only prefix+b, while totalCount still counts both.
        String query = "{ tokens(where: [{field: \"user.userName\", value: \"%s\"}], filter: [{field: \"tokenName\", value: \""
                       + prefix + "\"}], sort: [{field: \"TOKEN_NAME\", direction: \"DESC\"}], page: {page: 0, pageSize: 1}) "
                       + "{ totalCount items { tokenName } } }";
        Map<String, Object> page = data(query.formatted("flex_internal_user"), "tokens");
        assertEquals(2L, page.get("totalCount"));
        assertEquals(List.of(Map.of("tokenName", prefix + "b")), page.get("items"));
        // With a user name that no user has, the join filter matches no token.
        assertEquals(0L, ((Map<String, Object>) data(query.formatted("nobody"), "tokens")).get("totalCount"));
    }
}
