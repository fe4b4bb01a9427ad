/*
 * Plays jobs loaded from one EBS database into another through the Forms route and checks the rows
 * that land in the target. start seeds the source with two OPS jobs and removes them from the
 * target. It then copies the Java 8 home and the environment script into a readable temp folder
 * and reads FORMS_TRACE_DIR from that script. Only then does it create the web tier object, the
 * server with the FRM module and the FD server object. The single test loads a two-step plan from
 * the source and migrates each step into the target, comparing targetJobs() with the expected rows
 * after every run.
 */
package jaltenix.core.ws.rest.ebs;

import static jaltenix.core.ws.rest.ServerTestSupport.data;
import static jaltenix.core.ws.rest.ServerTestSupport.property;
import static jaltenix.core.ws.rest.ServerTestSupport.secret;
import static org.junit.jupiter.api.Assertions.assertEquals;

import jaltenix.core.ws.rest.ServerTestSupport;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.stubs.fd.FDServerStandIn;
import jaltenix.stubs.oracledb.OracleClient;
import jaltenix.stubs.oracledb.OracleDatabaseStandIn;
import jaltenix.stubs.oracleebsweb.OracleEbsWebStandIn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * EBS Forms playback through GraphQL: a plan loaded from a source EBS environment plays its jobs
 * into the target EBS environment, whose Forms server is this machine over SSH (endpoint 1 of the
 * FD server stand-in), whose web tier is the EBS web stand-in (its .jnlp started by the javaws
 * stand-in of stubs/java8-home) and whose database is the Oracle database stand-in.
 */
class EbsFormsPlaybackTest
{
    /**
     * Absolute and normalized because relativize needs both paths of the same kind, and because
     * paths built from it are handed to the target environment as full paths.
     */
    private static final Path STUBS = Path.of("../stubs").toAbsolutePath().normalize();
    /** Copies of stubs/java8-home and the environment script that the SSH user can read, wherever this checkout lies. */
    private static Path sForms;
    private static String sSourceUrl;
    private static String sTargetUrl;
    private static OracleEbsWebStandIn sWeb;
    private static FDServerStandIn sFD;

    @BeforeAll
    static void start() throws Exception
    {
        // Two separate databases: the source the plan is loaded from and the target the migrations
        // write into.
        sSourceUrl = "jdbc:oracle:thin:@//localhost:" + OracleDatabaseStandIn.start(0, "EBSPBSRC") + "/EBSPBSRC";
        sTargetUrl = "jdbc:oracle:thin:@//localhost:" + OracleDatabaseStandIn.start(0, "EBSPB") + "/EBSPB";
        // the source's jobs: the first seeded one renamed, and a second one in place of the seed's; the
        // target without the seed's OPS job
        update(sSourceUrl, "DELETE FROM per_jobs WHERE job_id = ?", 2);
        update(sSourceUrl, "DELETE FROM per_job_definitions WHERE job_definition_id = ?", 2);
        update(sTargetUrl, "DELETE FROM per_jobs WHERE name LIKE ?", "OPS.%");
        // Turns the remaining seeded job into OPS.LEAD through both its key segments and its name,
        // matching the first expected row in the test.
        update(sSourceUrl, "UPDATE per_job_definitions SET segment1 = ?, segment2 = ? WHERE job_definition_id = 1", "OPS", "LEAD");
        update(sSourceUrl, "UPDATE per_jobs SET name = ? WHERE job_id = 1", "OPS.LEAD");
        update(sSourceUrl, "INSERT INTO per_job_definitions (job_definition_id, id_flex_num, segment1, segment2) VALUES (2, 101, ?, ?)", "OPS", "STAFF");
        // The second source job: start 2025-03-01, context US, attribute1 5, attribute2 204,
        // attribute3 a date held as text. Read back through targetJobs it becomes "OPS.STAFF
        // 2025-03-01 OPS STAFF US 5 204 2025/03/01 00:00:00".
        update(sSourceUrl, "INSERT INTO per_jobs (job_id, business_group_id, job_definition_id, name, date_from, attribute_category, attribute1, attribute2, "
                           + "attribute3) VALUES (2, 202, 2, ?, DATE '2025-03-01', ?, ?, ?, ?)", "OPS.STAFF", "US", "5", "204", "2025/03/01 00:00:00");
        // Creating the folder with explicit POSIX permissions needs a POSIX file system; on any
        // other file system this call throws UnsupportedOperationException.
        sForms = Files.createTempDirectory("forms", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwxr-xr-x")));
        try (Stream<Path> files = Files.walk(STUBS.resolve("java8-home")))
        {
            for (Path file : (Iterable<Path>) files::iterator)
            {
                // Entries are relativized against STUBS rather than against the walked folder, so
                // the copy lands as sForms/java8-home. That directory does not exist yet, so no
                // REPLACE_EXISTING is needed, and the walk order creates each directory before its
                // files.
                Files.copy(file, sForms.resolve(STUBS.relativize(file).toString()), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        Files.copy(STUBS.resolve("oracle-ebs-web/forms-env.sh"), sForms.resolve("forms-env.sh"), StandardCopyOption.COPY_ATTRIBUTES);
        // the Forms servlet reads and writes FORMS_TRACE_DIR of the Forms server's environment script
        Process env = new ProcessBuilder("bash", "-c", ". \"$0\" run && echo \"$FORMS_TRACE_DIR\"", sForms.resolve("forms-env.sh").toString()).start();
        // Set before the web tier object and the server are created.
        System.setProperty("FORMS_TRACE_DIR", new String(env.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
        // The web tier object is given the target database URL; the rows played through it are
        // then checked in that same database.
        sWeb = new OracleEbsWebStandIn(0, sTargetUrl);
        ServerTestSupport.start(Map.of(CSSApplicationTypeEnum.CSSORACLEEBS, List.of("FRM")), "007_ebs");
        // Created after the server starts; the target environment's CSSORACLEEBS_FORMS_SERVERS
        // property refers to its endpoint 1.
        sFD = new FDServerStandIn(0);
    }

    @AfterAll
    static void stop() throws Exception
    {
        sFD.close();
        sWeb.stop();
        ServerTestSupport.stop();
    }

    @Test
    void playbackAndDataloadPlaybackPlayThePlanIntoTheTargetOverSsh() throws Exception
    {
        // The source is only read, so it gets no properties beyond the database ones that
        // environment() adds.
        long source = environment("PBSRC", sSourceUrl, List.of());
        // The target adds the web URL, the application login with its password as a secret, Forms
        // server endpoint 1, and paths inside the copied folder for the environment script and the
        // Java 8 home.
        long target = environment("PBTGT", sTargetUrl, List.of(
            property("CSSORACLEEBS_APP_URL", sWeb.getUrl()), property("CSSORACLEEBS_APP_USERNAME", "OPERATIONS"),
            secret("CSSORACLEEBS_APP_PASSWORD", "welcome1"), property("CSSORACLEEBS_FORMS_SERVERS", List.of(1)),
            property("CSSORACLEEBS_ENVIRONMENT_SCRIPT", sForms.resolve("forms-env.sh").toString()),
            property("CSSORACLEEBS_JAVA_8_HOME_DIR", sForms.resolve("java8-home").toString())));
        // Both steps are FRM steps, JOBS in sequence 1 and JOBS_DL in sequence 2, held in one plan
        // so that both load from the same source data.
        Map<String, Object> plan = data("mutation($p: PlanWithStepsObjectInput!) { createPlan(input: $p) { planId } }",
            Map.of("p", Map.of("name", "Forms playback " + System.nanoTime(), "applicationType", "CSSORACLEEBS", "language", "US",
                               "steps", List.of(step("JOBS", 1), step("JOBS_DL", 2)))), "createPlan");
        // One load request comes back per submitted step, and each must complete before any
        // migration starts.
        List<Map<String, Object>> loads = data("mutation($plan: Long!, $source: Long!) { submitStepLoadRequest(planId: $plan, sourceId: $source, "
                                               + "sourceType: \"ENVIRONMENT\", steps: [{moduleCode: \"FRM\", stepCode: \"JOBS\"}, {moduleCode: \"FRM\", stepCode: \"JOBS_DL\"}]) "
                                               + "{ requestId } }", Map.of("plan", plan.get("planId"), "source", source), "submitStepLoadRequest");
        for (Map<String, Object> load : loads)
        {
            assertEquals("COMPLETED", ServerTestSupport.awaitRequest(load.get("requestId"), 120000L).get("requestStatus"));
        }

        List<String> played = List.of("OPS.LEAD 2024-01-05 OPS LEAD US 7 204 2024/01/05 00:00:00",
                                      "OPS.STAFF 2025-03-01 OPS STAFF US 5 204 2025/03/01 00:00:00");
        // migrate returns the final status as text instead of throwing, which lets the last run be
        // asserted as FAILED.
        assertEquals("COMPLETED", migrate(plan.get("planId"), "JOBS", target));
        assertEquals(played, targetJobs());
        // the data load plays the same jobs into the emptied target
        update(sTargetUrl, "DELETE FROM per_jobs WHERE name LIKE ?", "OPS.%");
        assertEquals("COMPLETED", migrate(plan.get("planId"), "JOBS_DL", target));
        assertEquals(played, targetJobs());
        // played again, the form refuses the first job (its name is taken): the log stalls without
        // its closing lines and the migration fails
        assertEquals("FAILED", migrate(plan.get("planId"), "JOBS", target));
        assertEquals(played, targetJobs());
    }

    private static Map<String, Object> step(String pStep, int pSequence)
    {
        // Step input with no filters and empty record data, always in the FRM module.
        return Map.of("moduleCode", "FRM", "stepCode", pStep, "sequenceNum", pSequence, "filters", List.of(), "recordData", Map.of());
    }

    /**
     * Copies the caller's list into an ArrayList because List.of lists are immutable, then adds
     * the JDBC URL, the APPS user and the password as a secret.
     */
    private static long environment(String pCode, String pJdbcUrl, List<Map<String, Object>> pProperties) throws Exception
    {
        List<Map<String, Object>> properties = new ArrayList<>(pProperties);
        properties.add(property("CSSORACLEEBS_JDBC_URL", pJdbcUrl));
        properties.add(property("CSSORACLEEBS_DB_USERNAME", "APPS"));
        properties.add(secret("CSSORACLEEBS_DB_PASSWORD", "apps"));
        // The code gets a nanoTime suffix so repeated creations on the same server do not clash,
        // while the name stays pCode.
        Map<String, Object> environment = data("mutation($e: EnvironmentWithPermissionsInput!, $p: [EnvironmentPropertyDataObjectInput]!) "
                                               + "{ createEnvironmentWithProperties(environment: $e, properties: $p) { environmentId } }",
            Map.of("e", Map.of("applicationType", "CSSORACLEEBS", "code", pCode + System.nanoTime(), "name", pCode, "isActive", true), "p", properties),
            "createEnvironmentWithProperties");
        return ((Number) environment.get("environmentId")).longValue();
    }

    /**
     * Submits a plan migration of the plan's step to the environment; its end status.
     */
    private static String migrate(Object pPlanId, String pStep, long pEnvironmentId) throws Exception
    {
        // Looks up the step id by code, then creates a one-step migration of that step under the
        // named responsibility and submits it to the given environment.
        long planStepId = ServerTestSupport.planStepId(pPlanId, pStep);
        Map<String, Object> migration = data("mutation($m: PlanMigrationWithStepsInput!) { createPlanMigration(input: $m) { planMigrationId } }",
            Map.of("m", Map.of("planId", pPlanId, "name", pStep, "errorPolicy", "STOP_ON_ERROR",
                               "properties", Map.of("RESPONSIBILITY_NAME", "US Super HRMS Manager"),
                               "steps", List.of(Map.of("planStepId", planStepId, "sequenceNum", 1, "properties", Map.of())))), "createPlanMigration");
        Map<String, Object> request = data("mutation($m: Long!, $e: Long!) { submitPlanMigration(migrationId: $m, environmentId: $e) { requestId } }",
                                           Map.of("m", migration.get("planMigrationId"), "e", pEnvironmentId), "submitPlanMigration");
        // Waits up to 300 seconds; String.valueOf turns a missing status into the text null
        // instead of throwing.
        return String.valueOf(ServerTestSupport.awaitRequest(request.get("requestId"), 300000L).get("requestStatus"));
    }

    private static List<String> targetJobs() throws Exception
    {
        // Rows come back ordered by name, so OPS.LEAD comes before OPS.STAFF, as in the expected
        // list.
        List<String> jobs = new ArrayList<>();
        try (Connection connection = OracleClient.connect(sTargetUrl, "APPS", "apps");
             PreparedStatement statement = connection.prepareStatement(
                 "SELECT j.name, TO_CHAR(j.date_from, 'YYYY-MM-DD'), d.segment1, d.segment2, j.attribute_category, j.attribute1, j.attribute2, j.attribute3 "
                 + "FROM per_jobs j JOIN per_job_definitions d ON d.job_definition_id = j.job_definition_id WHERE j.name LIKE ? ORDER BY j.name"))
        {
            statement.setString(1, "OPS.%");
            try (ResultSet rows = statement.executeQuery())
            {
                while (rows.next())
                {
                    List<String> values = new ArrayList<>();
                    // Eight columns: name, start date, both definition segments, the context and
                    // attribute1 to attribute3. They are joined with single spaces, and a NULL
                    // column appears as the text null.
                    for (int i = 1; i <= 8; i++)
                    {
                        values.add(rows.getString(i));
                    }
                    jobs.add(String.join(" ", values));
                }
            }
        }
        return jobs;
    }

    private static void update(String pUrl, String pSql, Object... pValues) throws Exception
    {
        try (Connection connection = OracleClient.connect(pUrl, "APPS", "apps"); PreparedStatement statement = connection.prepareStatement(pSql))
        {
            for (int i = 0; i < pValues.length; i++)
            {
                // JDBC parameter indexes start at 1, so value i binds to placeholder i + 1;
                // setObject binds by the value's Java type, such as the Integer 2 used for the job
                // id.
                statement.setObject(i + 1, pValues[i]);
            }
            statement.executeUpdate();
        }
    }
}
