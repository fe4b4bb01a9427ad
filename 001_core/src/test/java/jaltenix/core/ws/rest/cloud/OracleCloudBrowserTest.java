package jaltenix.core.ws.rest.cloud;

import static jaltenix.core.ws.rest.ServerTestSupport.data;
import static org.junit.jupiter.api.Assertions.assertEquals;

import jaltenix.core.ws.rest.ServerTestSupport;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.stubs.oraclecloud.OracleCloudStandIn;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Oracle Cloud plug-in's BROWSER migration on the server, through GraphQL: a plan of the step
 * WS-LOCATIONS loaded from one Oracle Cloud stand-in is migrated into another, whose Fusion pages
 * headless Chromium drives (navigator, tasks panel, setup search, scope, address with a list of
 * values, flexfield).
 */
class OracleCloudBrowserTest
{
    private static OracleCloudStandIn sSource;
    private static OracleCloudStandIn sTarget;

    @BeforeAll
    static void start() throws Exception
    {
        sSource = new OracleCloudStandIn(0);
        sTarget = new OracleCloudStandIn(0);
        try (Connection connection = sSource.getConnection())
        {
            connection.createStatement().executeUpdate("INSERT INTO FUSION_UI_LOCATIONS (LOCATION_CODE, LOCATION_NAME, SET_NAME, ADDRESS_LINE_1, CITY,"
                                                       + " COUNTRY_CODE, ATTRIBUTE_CATEGORY, ATTRIBUTE1, ATTRIBUTE2, ATTRIBUTE3)"
                                                       + " VALUES ('HQ', 'Head Office', 'US Set', '1 Main Street', 'Springfield', 'US', 'Office', '7', NULL, '12'),"
                                                       + " ('SHOP', 'Corner Shop', 'US Set', '2 High Street', 'Leeds', 'GB', 'Retail', '8', 'Large', NULL)");
        }
        ServerTestSupport.start(Map.of(CSSApplicationTypeEnum.CSSORACLECLOUD, List.of("WS")), "006_cloud");
    }

    @AfterAll
    static void stop() throws Exception
    {
        ServerTestSupport.stop();
        sSource.stop();
        sTarget.stop();
    }

    /**
     * An environment on the stand-in, its user CLOUD.ADMIN; tested as a user does after creating one
     * (which also sets up its BI report). Its id.
     */
    private static Object environment(OracleCloudStandIn pStandIn) throws Exception
    {
        String code = "CLOUD" + System.nanoTime();
        Map<String, Object> created = data("mutation($e: EnvironmentWithPermissionsInput!, $p: [EnvironmentPropertyDataObjectInput]!) "
                                           + "{ createEnvironmentWithProperties(environment: $e, properties: $p) { environmentId } }",
            Map.of("e", Map.of("applicationType", "CSSORACLECLOUD", "code", code, "name", code, "isActive", true),
                   "p", List.of(Map.of("propertyCode", "CSSORACLECLOUD_INSTANCE_URL", "propertyValue", pStandIn.getUrl()),
                                Map.of("propertyCode", "CSSORACLECLOUD_USERNAME", "propertyValue", "CLOUD.ADMIN"),
                                Map.of("propertyCode", "CSSORACLECLOUD_PASSWORD", "credentialId", ServerTestSupport.storeCredential(code + " password", "Welcome1")))),
            "createEnvironmentWithProperties");
        Map<String, Object> tested = data("query($e: EnvironmentDataObjectInput!, $p: [EnvironmentPropertyDataObjectInput]!) "
                                          + "{ testEnvironment(environment: $e, properties: $p) { success message } }",
            Map.of("e", Map.of("environmentId", created.get("environmentId"), "applicationType", "CSSORACLECLOUD", "code", code, "name", code),
                   "p", List.of(Map.of("propertyCode", "CSSORACLECLOUD_INSTANCE_URL", "propertyValue", pStandIn.getUrl()),
                                Map.of("propertyCode", "CSSORACLECLOUD_USERNAME", "propertyValue", "CLOUD.ADMIN"),
                                Map.of("propertyCode", "CSSORACLECLOUD_PASSWORD", "propertyValue", "Welcome1"))), "testEnvironment");
        assertEquals(true, tested.get("success"), String.valueOf(tested.get("message")));
        return created.get("environmentId");
    }

    @Test
    void browserPlanMigrationEntersTheLocationsOnTheStandInsPages() throws Exception
    {
        Object source = environment(sSource);
        Object target = environment(sTarget);
        Map<String, Object> plan = data("mutation($p: PlanWithStepsObjectInput!) { createPlan(input: $p) { planId } }",
            Map.of("p", Map.of("name", "Locations " + System.nanoTime(), "applicationType", "CSSORACLECLOUD", "language", "US",
                               "steps", List.of(Map.of("moduleCode", "WS", "stepCode", "LOCATIONS", "sequenceNum", 1)))), "createPlan");
        List<Map<String, Object>> loads = data("mutation($plan: Long!, $env: Long!, $steps: [PlanStepDataObjectInput]!) "
                                               + "{ submitStepLoadRequest(planId: $plan, sourceId: $env, sourceType: \"ENVIRONMENT\", steps: $steps) { requestId } }",
            Map.of("plan", plan.get("planId"), "env", source, "steps", List.of(Map.of("moduleCode", "WS", "stepCode", "LOCATIONS"))), "submitStepLoadRequest");
        assertEquals("COMPLETED", ServerTestSupport.awaitRequest(loads.get(0).get("requestId"), 120000L).get("requestStatus"));
        long planStepId = ServerTestSupport.planStepId(plan.get("planId"), "LOCATIONS");
        Map<String, Object> migration = data("mutation($m: PlanMigrationWithStepsInput!) { createPlanMigration(input: $m) { planMigrationId } }",
            Map.of("m", Map.of("planId", plan.get("planId"), "name", "M" + System.nanoTime(), "errorPolicy", "STOP_ON_ERROR",
                               "properties", Map.of(), "steps", List.of(Map.of("planStepId", planStepId, "sequenceNum", 1, "properties", Map.of())))),
            "createPlanMigration");
        Map<String, Object> request = data("mutation($m: Long!, $e: Long!) { submitPlanMigration(migrationId: $m, environmentId: $e) { requestId } }",
                                           Map.of("m", migration.get("planMigrationId"), "e", target), "submitPlanMigration");

        assertEquals("COMPLETED", ServerTestSupport.awaitRequest(request.get("requestId"), 600000L).get("requestStatus"));
        List<List<String>> rows = new ArrayList<>();
        try (Connection connection = sTarget.getConnection();
             ResultSet rs = connection.createStatement().executeQuery("SELECT LOCATION_CODE, SET_NAME, CITY, COUNTRY_CODE, ATTRIBUTE_CATEGORY,"
                                                                      + " ATTRIBUTE1, ATTRIBUTE2, ATTRIBUTE3 FROM FUSION_UI_LOCATIONS ORDER BY LOCATION_CODE"))
        {
            while (rs.next())
            {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= 8; i++)
                {
                    row.add(rs.getString(i));
                }
                rows.add(row);
            }
        }
        assertEquals(List.of(Arrays.asList("HQ", "US Set", "Springfield", "US", "Office", "7", null, "12"),
                             Arrays.asList("SHOP", "US Set", "Leeds", "GB", "Retail", "8", "Large", null)), rows);
    }
}
