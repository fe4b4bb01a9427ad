package jaltenix.core.ws.rest.ebs;

import static jaltenix.core.ws.rest.ServerTestSupport.property;
import static jaltenix.core.ws.rest.ServerTestSupport.secret;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.ws.rest.ServerTestSupport;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.stubs.oracledb.OracleDatabaseStandIn;
import jaltenix.stubs.oracleebsweb.OracleEbsWebStandIn;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A BROWSER plan migration of the EBS plug-in through GraphQL on the server: the plan step is
 * loaded from an EBS environment on the Oracle database stand-in, one record's descriptive
 * flexfield is edited, and the migration enters it through the EBS web stand-in's pages, which
 * store it in the database.
 */
class EbsBrowserMigrationTest
{
    private static String sJdbcUrl;
    private static OracleEbsWebStandIn sWeb;

    @BeforeAll
    static void start() throws Exception
    {
        // The URL is built from the port that start returns; the EBSWEB name passed to it must
        // match the service at the end of the URL.
        sJdbcUrl = "jdbc:oracle:thin:@//localhost:" + OracleDatabaseStandIn.start(0, "EBSWEB") + "/EBSWEB";
        // Created only after the database is up, because it is given the database URL.
        sWeb = new OracleEbsWebStandIn(0, sJdbcUrl);
        // HRJOB is the only module registered for CSSORACLEEBS, and it is the module the plan step
        // names.
        ServerTestSupport.start(Map.of(CSSApplicationTypeEnum.CSSORACLEEBS, List.of("HRJOB")), "007_ebs");
    }

    @AfterAll
    static void stop() throws Exception
    {
        ServerTestSupport.stop();
        sWeb.stop();
    }

    @Test
    void browserMigrationEntersTheEditedFlexfieldThroughThePages() throws Exception
    {
        Map<String, Object> environment = ServerTestSupport.data(
            "mutation($e: EnvironmentWithPermissionsInput!, $p: [EnvironmentPropertyDataObjectInput]!) "
                + "{ createEnvironmentWithProperties(environment: $e, properties: $p) { environmentId } }",
            Map.of("e", Map.of("applicationType", "CSSORACLEEBS", "code", "EBSWEB", "name", "EBS web", "isActive", true),
                   "p", List.of(property("CSSORACLEEBS_JDBC_URL", sJdbcUrl),
                                property("CSSORACLEEBS_DB_USERNAME", "APPS"), secret("CSSORACLEEBS_DB_PASSWORD", "apps"),
                                property("CSSORACLEEBS_APP_URL", sWeb.getUrl()), property("CSSORACLEEBS_APP_USERNAME", "OPERATIONS"),
                                secret("CSSORACLEEBS_APP_PASSWORD", "welcome1"))), "createEnvironmentWithProperties");
        Object environmentId = environment.get("environmentId");
        Map<String, Object> plan = ServerTestSupport.data("mutation($p: PlanWithStepsObjectInput!) { createPlan(input: $p) { planId } }",
            Map.of("p", Map.of("name", "Jobs", "applicationType", "CSSORACLEEBS", "language", "US",
                               "steps", List.of(Map.of("moduleCode", "HRJOB", "stepCode", "JOBS", "sequenceNum", 1)))), "createPlan");
        Object planId = plan.get("planId");
        // The step is built locally, with its id looked up by step code, and reused as load input,
        // as the edit target and as the migration's step.
        Map<String, Object> step = Map.of("planStepId", ServerTestSupport.planStepId(planId, "JOBS"), "planId", planId, "moduleCode", "HRJOB", "stepCode", "JOBS",
                                          "sequenceNum", 1);
        List<Map<String, Object>> load = ServerTestSupport.data(
            "mutation($plan: Long!, $env: Long!, $steps: [PlanStepDataObjectInput]!) "
                + "{ submitStepLoadRequest(planId: $plan, sourceId: $env, sourceType: \"ENVIRONMENT\", steps: $steps) { requestId } }",
            Map.of("plan", planId, "env", environmentId, "steps", List.of(step)), "submitStepLoadRequest");
        // Waits at most 120000 ms; if the load does not end COMPLETED, the test fails before
        // anything is edited.
        assertEquals("COMPLETED", ServerTestSupport.awaitRequest(load.get(0).get("requestId"), 120000L).get("requestStatus"));

        // NAME:ENG.SENIOR picks the record that the final query reads back; the flexfield value is
        // newline-separated "label: value" lines.
        ServerTestSupport.data("mutation($s: Long!, $r: [PlanStepRecordUpdatePojoInput]!) { updatePlanStepRecordData(planStepId: $s, recordData: $r) { planStepId } }",
            Map.of("s", step.get("planStepId"), "r", List.of(Map.of("recordIdentifier", "NAME:ENG.SENIOR", "updatedFieldValues",
                Map.of("JOB_DFF", "Grade *: 009\nContext Value: United States\nLocation: Main Warehouse\nStart: 07-FEB-2025")))),
            "updatePlanStepRecordData");
        // The migration-level properties carry RESPONSIBILITY_NAME, and the step itself gets an
        // empty properties map.
        Map<String, Object> migration = ServerTestSupport.data("mutation($m: PlanMigrationWithStepsInput!) { createPlanMigration(input: $m) { planMigrationId } }",
            Map.of("m", Map.of("planId", planId, "name", "Jobs to EBS", "errorPolicy", "NONE",
                               "properties", Map.of("RESPONSIBILITY_NAME", "US Super HRMS Manager"),
                               "steps", List.of(Map.of("planStepId", step.get("planStepId"), "sequenceNum", 1, "properties", Map.of())))),
            "createPlanMigration");
        Map<String, Object> request = ServerTestSupport.data("mutation($m: Long!, $e: Long!) { submitPlanMigration(migrationId: $m, environmentId: $e) { requestId } }",
            Map.of("m", migration.get("planMigrationId"), "e", environmentId), "submitPlanMigration");
        // The migration is given 300000 ms, more than the load's 120000 ms.
        assertEquals("COMPLETED", ServerTestSupport.awaitRequest(request.get("requestId"), 300000L).get("requestStatus"));

        try (Connection connection = sWeb.getConnection(); Statement statement = connection.createStatement();
             ResultSet job = statement.executeQuery("SELECT attribute_category, attribute1, attribute2, attribute3, last_updated_by FROM per_jobs"
                                                    + " WHERE name = 'ENG.SENIOR'");
             ResultSet dateFormat = connection.createStatement().executeQuery("SELECT profile_option_value FROM fnd_profile_option_values"
                                                                              + " WHERE level_id = 10004 AND level_value = 1001"))
        {
            assertTrue(job.next());
            // The entered date 07-FEB-2025 must come back as 2025/02/07 00:00:00, and the grade as
            // 009.
            assertEquals(List.of("US", "009", "207", "2025/02/07 00:00:00", "1001"),
                         List.of(job.getString(1), job.getString(2), job.getString(3), job.getString(4), job.getString(5)));
            assertTrue(dateFormat.next());
            // After the migration, this profile value must read DD/MM/RRRR.
            assertEquals("DD/MM/RRRR", dateFormat.getString(1));
        }
    }
}
