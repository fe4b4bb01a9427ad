/*
 * Checks the server's FD-facing GraphQL fields against the FD server object running in the same
 * JVM. Server calls go through ServerTestSupport.data. fd() instead posts GraphQL straight to the
 * FD server object as the internal user, to read what the server stored there. discoveries() polls
 * fd() because discovery happens in the background. The second test creates, migrates and renames
 * a plan, waits for each discovery in turn, then adds the renamed plan's migration to release 2
 * and reads the release back.
 */
package jaltenix.core.ws.rest.graphql;

import static jaltenix.core.ws.rest.ServerTestSupport.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.pojo.InternalUserTokenKeyDataObject;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.core.ws.rest.ServerTestSupport;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.stubs.fd.FDServerStandIn;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server's FD calls through GraphQL, against the FD server stand-in registered in the server
 * registry (both in this JVM, on free ports).
 */
class FlexDeployGraphTest
{
    /**
     * Started after the server and closed before it.
     */
    private static FDServerStandIn sFD;

    @BeforeAll
    static void start() throws Exception
    {
        ServerTestSupport.start(Map.of(CSSApplicationTypeEnum.CSSORACLEEBS, List.of()));
        sFD = new FDServerStandIn(0);
    }

    @AfterAll
    static void stop() throws Exception
    {
        sFD.close();
        ServerTestSupport.stop();
    }

    /**
     * A query to the stand-in as the internal user; its data.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> fd(String pQuery) throws Exception
    {
        // Fetches the internal user's token for the CSS owner on every call and sends it as the
        // Basic auth password for user flex_internal_user.
        String token = FlexCoreSecurityServicesAPIExecutor.singleton().loadToken(new InternalUserTokenKeyDataObject(ApplicationOwnerEnum.CSS)).getValue();
        // Builds a new HttpClient and ObjectMapper per call; the body is the JSON object {"query":
        // pQuery}, with no variables.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + sFD.getPort() + "/rest/v2/graphql"))
            .POST(HttpRequest.BodyPublishers.ofString(new ObjectMapper().writeValueAsString(Map.of("query", pQuery))))
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(("flex_internal_user:" + token).getBytes(StandardCharsets.UTF_8)))
            .build(), HttpResponse.BodyHandlers.ofString());
        // Returns only the data member and ignores any errors member, so a query the server
        // rejects reaches the caller as a null or missing value.
        return (Map<String, Object>) new ObjectMapper().readValue(response.body(), Map.class).get("data");
    }

    /**
     * The stand-in's discoveries once there are pCount of them (discovery runs in the background).
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> discoveries(int pCount) throws Exception
    {
        // Polls every 250 ms for up to 60 seconds. The deadline is checked only after a poll falls
        // short, so a final poll just past it can still succeed.
        long deadline = System.currentTimeMillis() + 60000L;
        while (true)
        {
            List<Map<String, Object>> discoveries = (List<Map<String, Object>>) fd(
                "{ configMgmtDiscoveries { totalNewFilesCount totalInactivatedFilesCount } }").get("configMgmtDiscoveries");
            // Returns once there are at least pCount discoveries, not exactly pCount; a caller
            // that needs an exact count checks the size itself.
            if (discoveries.size() >= pCount)
            {
                return discoveries;
            }
            assertTrue(System.currentTimeMillis() < deadline, "discoveries: " + discoveries);
            Thread.sleep(250L);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void fdEndpointsAndReleasesListTheFDServerRows() throws Exception
    {
        Map<String, Object> endpoints = data("{ fdEndpoints(page: {page: 0, pageSize: 5}, where: [{field: \"endpointId\", type: \"eq\", value: \"1\"}]) "
                                             + "{ totalCount items } }", Map.of(), "fdEndpoints");
        // Filtering on endpointId 1 must leave exactly one endpoint, named localhost.
        assertEquals(1, endpoints.get("totalCount"));
        assertEquals("localhost", ((List<Map<String, Object>>) endpoints.get("items")).get(0).get("endpointName"));
        // Page 1 of size 1 must hold Release 2 while totalCount still counts both releases, so
        // paging narrows the items but not the total.
        Map<String, Object> releases = data("{ fdReleases(page: {page: 1, pageSize: 1}) { totalCount items } }", Map.of(), "fdReleases");
        assertEquals(2, releases.get("totalCount"));
        assertEquals("Release 2", ((List<Map<String, Object>>) releases.get("items")).get(0).get("relName"));
        // The page argument is required, so leaving it out must return a validation error instead
        // of data.
        String error = ServerTestSupport.firstError("{ fdEndpoints { totalCount } }", Map.of());
        assertTrue(error.contains("Missing field argument 'page'"), error);
    }

    @Test
    void planSavesDiscoverOnceAndAddMigrationToReleaseRecordsThePlansMigrations() throws Exception
    {
        String name = "FD plan " + System.nanoTime();
        // The first %s takes an optional "planId: N, " prefix, empty for create and filled for
        // update; the second %s takes the plan name.
        String plan = "{%sname: \"%s\", applicationType: \"CSSORACLEEBS\", language: \"US\", steps: []}";
        Map<String, Object> created = data("mutation { createPlan(input: " + plan.formatted("", name) + ") { planId } }", Map.of(), "createPlan");
        data("mutation { createPlanMigration(input: {planId: " + created.get("planId") + ", name: \"M1\", errorPolicy: \"STOP_ON_ERROR\", steps: []}) "
             + "{ planMigrationId } }", Map.of(), "createPlanMigration");
        // Waits for the discovery caused by the create and its migration before renaming, so the
        // rename's discovery is the second one.
        discoveries(1);
        data("mutation { updatePlan(input: " + plan.formatted("planId: " + created.get("planId") + ", ", name + " renamed") + ") { planId } }",
             Map.of(), "updatePlan");
        // the rename's discovery finds the renamed plan's migration new and the old one gone
        List<Map<String, Object>> discoveries = discoveries(2);
        // subList skips the first discovery; the expected one-element list also fixes the total at
        // exactly two.
        assertEquals(List.of(Map.of("totalNewFilesCount", 1, "totalInactivatedFilesCount", 1)), discoveries.subList(1, discoveries.size()));

        // The plan is addressed by its new name without a snapshot, and exactly one migration must
        // be added.
        Map<String, Object> added = data("mutation { fdAddMigrationToRelease(releaseId: 2, planName: \"" + name + " renamed\", migrationNames: [\"M1\"], "
                                         + "applicationType: \"CSSORACLEEBS\", createSnapshot: false) { totalCount } }", Map.of(), "fdAddMigrationToRelease");
        assertEquals(1, added.get("totalCount"));
        // Reads release definition 2 straight from the FD server object: its only project must
        // carry the renamed plan name and the single migration M1.
        assertEquals(Map.of("releases", Map.of("items", List.of(Map.of("projects", List.of(Map.of("packageName", name + " renamed", "migrationNames", List.of("M1"))))))),
                     fd("{ releases(where: [{field: \"relDefinitionId\", type: \"eq\", value: \"2\"}]) { items { projects { packageName migrationNames } } } }"));
    }
}
