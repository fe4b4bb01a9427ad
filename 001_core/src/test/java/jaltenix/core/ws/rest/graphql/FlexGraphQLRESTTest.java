/*
 * Runs GraphQL queries and mutations end to end against one server that ServerTestSupport starts
 * once for the class and stops after all tests. Each test goes through ServerTestSupport.data,
 * passing the root field name whose value it checks, or through firstError, whose text it matches.
 * The token test creates, lists, deletes and lists again under a unique name, so its steps must
 * run in that order. The other tests check schema introspection, a row written straight over JDBC,
 * and an error path.
 */
package jaltenix.core.ws.rest.graphql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.ws.rest.ServerTestSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * POST /css/rest/v2/graphql on the web application in Jetty, signed in as admin.
 */
class FlexGraphQLRESTTest
{
    /**
     * One server serves every test in the class, so database rows written by one test can be seen
     * by the others.
     */
    @BeforeAll
    static void start() throws Exception
    {
        ServerTestSupport.start(null);
    }

    @AfterAll
    static void stop() throws Exception
    {
        ServerTestSupport.stop();
    }

    @Test
    void securityGraphsCreateListAndDeleteTokensAndSetPreferences() throws Exception
    {
        // nanoTime makes the token name unique per run, so the tokenName filter below matches only
        // the token created here and not rows left by earlier runs.
        String name = "endpoint" + System.nanoTime();
        String token = ServerTestSupport.data("mutation($i: FlxUserTokenDataObjectInput) { createUserToken(input: $i) }",
                                 Map.of("i", Map.of("tokenName", name)), "createUserToken");
        assertTrue(token.length() > 20);
        String list = "query($n: String) { userTokens(where: {tokenName: $n}) { totalCount items { fdUserTokenId } } }";
        Map<String, Object> page = ServerTestSupport.data(list, Map.of("n", name), "userTokens");
        // The unique name makes the first item of the filtered page this token, and its id drives
        // the delete that follows.
        Object id = ((List<Map<String, Object>>) page.get("items")).get(0).get("fdUserTokenId");
        // The delete mutation is expected to return the id it deleted. The id is put into the
        // query text rather than passed as a variable.
        assertEquals(id, ServerTestSupport.data("mutation { deleteUserToken(id: " + id + ") }", Map.of(), "deleteUserToken"));
        // The same filtered query is run again after the delete, and a totalCount of 0 confirms
        // that the token row is gone.
        assertEquals(0, ((Map<String, Object>) ServerTestSupport.data(list, Map.of("n", name), "userTokens")).get("totalCount"));

        // Writes a system preference under a fixed key, then reads it back filtered by that key
        // and expects exactly one item whose value is on.
        ServerTestSupport.data("mutation { setSystemPreference(input: {preferenceKey: \"ENDPOINT_TEST\", preferenceValue: \"on\"}) { preferenceKey } }",
                  Map.of(), "setSystemPreference");
        Map<String, Object> preferences = ServerTestSupport.data("{ systemPreferences(where: {preferenceKey: \"ENDPOINT_TEST\"}) { items { preferenceValue } } }",
                                                    Map.of(), "systemPreferences");
        assertEquals(List.of(Map.of("preferenceValue", "on")), preferences.get("items"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void modelGraphsAreInTheSchemaBehindTheLicence() throws Exception
    {
        // Both introspection results are turned into Map/List text such as {name=plans}, and the
        // two strings are joined so that one substring check can cover query and mutation names
        // alike.
        String names = ServerTestSupport.data("{ __schema { queryType { fields { name } } } }", Map.of(), "__schema").toString()
                       + ServerTestSupport.data("{ __schema { mutationType { fields { name } } } }", Map.of(), "__schema");
        for (String operation : List.of("environments", "plans", "planMigrations", "planMigrationQuery", "requests", "runSettings",
                                        "cssModules", "environmentPropertyDefinitions", "userSavedQueries", "requestInputsByRequestId",
                                        "createSavedQuery", "patchSavedQuery", "deleteSavedQuery", "submitPlanMigration", "fdEndpoints",
                                        "fdAddMigrationToRelease", "serverValues"))
        {
            // The closing brace keeps prefixes apart: name=plans} does not match inside
            // {name=planMigrations}.
            assertTrue(names.contains("name=" + operation + "}"), operation);
        }
        // Even though serverValues is in the schema, resolving it must give an error whose text
        // carries CSSML-10000, so presence in the schema and access are checked separately.
        assertTrue(ServerTestSupport.firstError("{ serverValues { serverTimezone licenseName } }", Map.of()).contains("CSSML-10000"));
    }

    @Test
    void dataObjectsLoadTheirUsersByName() throws Exception
    {
        // A negative id taken from nanoTime is used as both REQUEST_INPUT_ID and REQUEST_ID, so
        // each run inserts and queries its own row.
        long requestId = -System.nanoTime();
        // The row is written over JDBC with CREATED_BY set to admin, so the GraphQL layer has to
        // resolve createdByUser from that stored user name.
        try (Connection connection = FlexTransaction.openConnection();
             PreparedStatement insert = connection.prepareStatement(
                 "INSERT INTO css.REQUEST_INPUT (REQUEST_INPUT_ID, REQUEST_ID, CODE, INPUT_DATA, CREATED_BY) VALUES (?, ?, 'RUN_OPTIONS', '{}', 'admin')"))
        {
            insert.setLong(1, requestId);
            insert.setLong(2, requestId);
            insert.executeUpdate();
        }
        List<?> inputs = ServerTestSupport.data("query($id: Long!) { requestInputsByRequestId(pRequestId: $id) { code createdByUser { userName } } }",
                                   Map.of("id", requestId), "requestInputsByRequestId");
        // Expects exactly one input for the request, with its user loaded by the name held in
        // CREATED_BY.
        assertEquals(List.of(Map.of("code", "RUN_OPTIONS", "createdByUser", Map.of("userName", "admin"))), inputs);
    }

    @Test
    void flexDeployGraphCallsTheRegisteredFDServer() throws Exception
    {
        // no FD server is registered here, so the registry refuses the call with the API's message
        String error = ServerTestSupport.firstError("{ fdEndpoints(page: {page: 0, pageSize: 5}) { totalCount } }", Map.of());
        assertTrue(error.contains("FSEC-41201: Cannot connect to application FD"), error);
    }
}
