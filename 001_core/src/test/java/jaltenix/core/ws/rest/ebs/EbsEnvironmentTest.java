/*
 * Drives the EBS plug-in end to end through the server's GraphQL API against two test Oracle
 * databases, EBS and EBS2. The @BeforeAll start builds shared state in a fixed order: the
 * databases, a writable copy of the Java 8 home, the server, a stored credential and then two
 * environments. That order matters because properties() reads both the credential id and the Java
 * 8 home path. Each test creates requests, plans or migrations through ServerTestSupport.data and
 * waits on them with awaitRequest. It then checks the report HTML unzipped from the request's
 * folder, or runs SQL through query(). The tests share the environments and databases, so a change
 * one test makes, such as the migrated job or the EBS2 grade update, stays visible to tests that
 * run later.
 */
package jaltenix.core.ws.rest.ebs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.ws.rest.ServerTestSupport;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.execution.engine.ExecutionEngine;
import jaltenix.stubs.oracledb.OracleClient;
import jaltenix.stubs.oracledb.OracleDatabaseStandIn;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The EBS plug-in through GraphQL on the server with the EBS plug-in installed and its shipped
 * metadata: environments on the Oracle database stand-in (two databases, EBS and EBS2), reports,
 * a plan step load and an API migration of the jobs step.
 */
class EbsEnvironmentTest
{
    /**
     * Mutation shared by report() and the baseline in the comparison test; each caller supplies
     * the whole request input as variable r and reads back requestId.
     */
    private static final String REPORT = "mutation($r: AdhocRequestPojoInput!) { createRequest(input: $r) { requestId } }";
    /**
     * Entity selection for reports and baselines: one operating unit given by both id and name,
     * while loadedPlan names the same unit only as Main Operations.
     */
    private static final Map<String, Object> OPERATING_UNIT = Map.of("OPERATING_UNIT", List.of(Map.of("id", "204", "name", "Main Operations")));
    private static String sUrl;
    private static String sUrl2;
    private static Path sJava8Home;
    private static Object sEnvironmentId;
    private static Object sEnvironment2Id;
    /**
     * Id of the server-stored credential holding the APPS database password; properties() refers
     * to it instead of a plain value when no password is given.
     */
    private static long sCredentialId;

    @BeforeAll
    static void start() throws Exception
    {
        // Port argument 0 lets start choose the port, which it returns; the service name at the
        // end of the URL matches the database name passed to start.
        sUrl = "jdbc:oracle:thin:@//localhost:" + OracleDatabaseStandIn.start(0, "EBS") + "/EBS";
        sUrl2 = "jdbc:oracle:thin:@//localhost:" + OracleDatabaseStandIn.start(0, "EBS2") + "/EBS2";
        // setup() writes into the Java 8 home's cacerts: a copy of the stand-in folder
        sJava8Home = Files.createTempDirectory("java8-home");
        // A relative path, so it resolves against the working directory and the tests must run
        // from the module folder for the stub folder to be found.
        Path stub = Path.of("../stubs/java8-home");
        try (Stream<Path> files = Files.walk(stub))
        {
            for (Path file : files.toList())
            {
                // Files.walk lists each directory before its contents, so directories exist before
                // files are copied into them; copying a directory creates only an empty one. The
                // first entry is the stub root, which relativizes to an empty path and resolves to
                // sJava8Home itself. That folder already exists, so without REPLACE_EXISTING this
                // first copy would throw FileAlreadyExistsException.
                Files.copy(file, sJava8Home.resolve(stub.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        // Starts the server with only the PER module of the EBS application type and the 007_ebs
        // metadata; the credential and environments below are created through this server, so it
        // must be running first.
        ServerTestSupport.start(Map.of(CSSApplicationTypeEnum.CSSORACLEEBS, List.of("PER")), "007_ebs");
        // the database password is an encrypted property: a credential of the server's store
        sCredentialId = ServerTestSupport.storeCredential("EBS database " + System.nanoTime(), "apps");
        // Created last because properties() reads sCredentialId and sJava8Home; the returned ids
        // stay as the untyped values from the GraphQL response and are passed back unchanged.
        sEnvironmentId = createEnvironment("EBS", sUrl);
        sEnvironment2Id = createEnvironment("EBS2", sUrl2);
    }

    @AfterAll
    static void stop() throws Exception
    {
        ServerTestSupport.stop();
    }

    /**
     * Builds the six environment properties. The password property carries either a plain
     * propertyValue or, when pPassword is null, a credentialId reference. The ternary chooses
     * between two whole maps because Map.of rejects null values. Example: testEnvironment("wrong")
     * sends propertyValue "wrong", while createEnvironment passes null and so sends sCredentialId.
     */
    private static List<Map<String, Object>> properties(String pUrl, String pPassword) throws Exception
    {
        return List.of(Map.of("propertyCode", "CSSORACLEEBS_JDBC_URL", "propertyValue", pUrl),
                       Map.of("propertyCode", "CSSORACLEEBS_DB_USERNAME", "propertyValue", "APPS"),
                       pPassword == null ? Map.of("propertyCode", "CSSORACLEEBS_DB_PASSWORD", "credentialId", sCredentialId)
                                         : Map.of("propertyCode", "CSSORACLEEBS_DB_PASSWORD", "propertyValue", pPassword),
                       Map.of("propertyCode", "CSSORACLEEBS_APP_USERNAME", "propertyValue", "operations"),
                       Map.of("propertyCode", "CSSORACLEEBS_JAVA_8_HOME_DIR", "propertyValue", sJava8Home.toString()),
                       Map.of("propertyCode", "CSSORACLEEBS_JAR_SIGNER_CERTIFICATE", "propertyValue", pem()));
    }

    /**
     * Reads the jar signer certificate from the test classpath as ASCII text; if the resource is
     * absent, getResourceAsStream returns null and the read fails with a NullPointerException.
     */
    private static String pem() throws Exception
    {
        try (InputStream in = EbsEnvironmentTest.class.getResourceAsStream("/ebs/jar-signer.pem"))
        {
            return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
    }

    /**
     * Creates an active EBS environment whose code and name are both pCode, with the
     * credential-backed password, and returns the environmentId from the response.
     */
    private static Object createEnvironment(String pCode, String pUrl) throws Exception
    {
        Map<String, Object> environment = ServerTestSupport.data(
            "mutation($e: EnvironmentWithPermissionsInput!, $p: [EnvironmentPropertyDataObjectInput]!) "
            + "{ createEnvironmentWithProperties(environment: $e, properties: $p) { environmentId } }",
            Map.of("e", Map.of("applicationType", "CSSORACLEEBS", "code", pCode, "name", pCode, "isActive", true), "p", properties(pUrl, null)),
            "createEnvironmentWithProperties");
        return environment.get("environmentId");
    }

    /**
     * Tests the EBS environment with its properties, the password from its credential when null.
     */
    private static Map<String, Object> testEnvironment(String pPassword) throws Exception
    {
        // Sends the existing EBS environment's id together with freshly built properties, so one
        // call can carry a different password from the stored credential.
        return ServerTestSupport.data("query($e: EnvironmentDataObjectInput!, $p: [EnvironmentPropertyDataObjectInput]!) "
                                      + "{ testEnvironment(environment: $e, properties: $p) { success message } }",
            Map.of("e", Map.of("environmentId", sEnvironmentId, "applicationType", "CSSORACLEEBS", "code", "EBS", "name", "EBS"),
                   "p", properties(sUrl, pPassword)), "testEnvironment");
    }

    @Test
    void testEnvironmentAnswersTheDatabaseRefusal() throws Exception
    {
        // A plain wrong password in place of the credential must make the test call fail; the
        // returned message also serves as the assertion's failure text.
        Map<String, Object> refused = testEnvironment("wrong");
        assertEquals(false, refused.get("success"));
        assertTrue(String.valueOf(refused.get("message")).startsWith("Wrong user name or password"), String.valueOf(refused.get("message")));
    }

    @Test
    void environmentIsTestedAndSetUp() throws Exception
    {
        // The call with the stored credential must succeed, and the checks after it expect that
        // call to have run the setup on the database and on the copied Java 8 home.
        assertEquals(true, testEnvironment(null).get("success"));
        // setup: the API packages compiled into APPS, the jar signer certificate trusted by the Java 8 home
        assertEquals(List.of("10"), query(sUrl, "SELECT COUNT(*) FROM all_objects WHERE owner = 'APPS' AND object_type = 'PACKAGE BODY' AND status = 'VALID'"));
        // The copied cacerts is read as a PKCS12 store, and exactly one entry is expected in it
        // after setup.
        KeyStore cacerts = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(sJava8Home.resolve("jre/lib/security/cacerts")))
        {
            cacerts.load(in, "changeit".toCharArray());
        }
        assertEquals(1, cacerts.size());
    }

    @Test
    void reportShowsTheJobsWithTheirFlexfieldsAndSysadminDataOnRequest() throws Exception
    {
        // Without SHOW_SYSADMIN_DATA the report lists OPS.LEAD with its grade segment but leaves
        // out ENG.SENIOR, which the next report reveals.
        String report = report("SINGLE_ENVIRONMENT", List.of(source(sEnvironmentId, 1)), Map.of("OUTPUT_FORMAT", "HTML"));
        assertTrue(report.contains("OPS.LEAD") && report.contains("Grade *: 012"), report);
        assertFalse(report.contains("ENG.SENIOR"), report);

        // The same single-environment report with SHOW_SYSADMIN_DATA set to true must add
        // ENG.SENIOR together with its flexfield values.
        report = report("SINGLE_ENVIRONMENT", List.of(source(sEnvironmentId, 1)), Map.of("OUTPUT_FORMAT", "HTML", "SHOW_SYSADMIN_DATA", true));
        // the job SYSADMIN created, its descriptive flexfield (zero-filled, table-validated by its value, a date) and its key flexfield segments
        assertTrue(report.contains("ENG.SENIOR") && report.contains("Grade *: 007") && report.contains("Location: Main Operations")
                   && report.contains("Start: 05-JAN-2024") && report.contains("Family: ENG"), report);
    }

    @Test
    void comparisonReportShowsTheDifferenceOfTwoEnvironments() throws Exception
    {
        // Takes a baseline of EBS2 before its data changes, so the second comparison below has an
        // earlier snapshot to set against the live environment.
        Map<String, Object> baseline = ServerTestSupport.data(REPORT, Map.of("r", Map.of("name", "Jobs", "applicationType", "CSSORACLEEBS", "runType", "BASELINE",
            "steps", List.of(Map.of("moduleCode", "PER", "stepCode", "JOBS")), "entities", OPERATING_UNIT, "dataSources", List.of(source(sEnvironment2Id, 1)),
            "runOptions", Map.of())), "createRequest");
        // The baseline must complete before the update below; otherwise it could capture the
        // changed grade, and the final comparison would find no grade difference.
        assertEquals("COMPLETED", ServerTestSupport.awaitRequest(baseline.get("requestId"), 120000L).get("requestStatus"));
        // Changes the grade segment of OPS.LEAD in EBS2 only; query returns an empty list for an
        // UPDATE. The change is never undone, so it stays in EBS2 for the rest of the class.
        query(sUrl2, "UPDATE per_jobs SET attribute1 = '15' WHERE name = 'OPS.LEAD'");
        // EBS still holds grade 012 while EBS2 now holds 015, so the comparison must show both
        // values.
        String report = report("COMPARE_ENVIRONMENT", List.of(source(sEnvironmentId, 1), source(sEnvironment2Id, 2)), Map.of("OUTPUT_FORMAT", "HTML"));
        assertTrue(report.contains("Grade *: 012") && report.contains("Grade *: 015"), report);

        // the baseline taken before the change: its dates read as the environment's, the grade its one difference
        report = report("COMPARE_ENVIRONMENT", List.of(Map.of("sourceType", "BASELINE_REQUEST", "sourceId", baseline.get("requestId"), "sortNumber", 1),
                                                        source(sEnvironment2Id, 2)), Map.of("OUTPUT_FORMAT", "HTML"));
        // Dates taken from the baseline must appear as the formatted timestamp, and the numeric
        // string checked here must not appear anywhere in the report.
        assertTrue(report.contains("2024-03-01 00:00:00") && !report.contains("1709251200000"), report);
        // Collects the text of each table cell styled with this background. The group stops at the
        // first '<', so a cell with nested markup yields only its leading text.
        Matcher difference = Pattern.compile("background-color:#ffdd36;[^>]*>([^<]*)</td>").matcher(report);
        List<String> differences = new ArrayList<>();
        while (difference.find())
        {
            differences.add(difference.group(1));
        }
        // Only the grade may differ. At least one highlighted cell must show grade 015, and none
        // may contain 2024, which would mean a date had been flagged between baseline and
        // environment.
        assertTrue(differences.stream().anyMatch(text -> text.contains("Grade *: 015")) && differences.stream().noneMatch(text -> text.contains("2024")),
                   differences.toString());
    }

    @Test
    void stepLoadFillsThePlanStep() throws Exception
    {
        // Each call builds and loads a new plan, so this test does not depend on the plan that the
        // migration test edits.
        long[] plan = loadedPlan();
        List<Map<String, Object>> records = ServerTestSupport.data("query($p: Long!, $s: Long!) { planStepData(planId: $p, planStepId: $s) { fieldValues } }",
                                                                   Map.of("p", plan[0], "s", plan[1]), "planStepData");
        // the seeded jobs of the operating unit's business group (and any a migration test added)
        List<Object> names = records.stream().map(r -> (Object) ((Map<?, ?>) r.get("fieldValues")).get("NAME")).toList();
        // Uses containsAll rather than equality because the migration test may already have added
        // OPS.CHIEF to the database, depending on test order.
        assertTrue(names.containsAll(List.of("ENG.SENIOR", "OPS.LEAD")), names.toString());
    }

    @Test
    void apiMigrationCreatesTheEditedJobInTheDatabase() throws Exception
    {
        long[] plan = loadedPlan();
        // Edits the loaded record identified as NAME:OPS.LEAD under Main Operations, setting its
        // JOB field to OPS.CHIEF before the migration is created.
        ServerTestSupport.data("mutation($s: Long!, $r: [PlanStepRecordUpdatePojoInput]!) { updatePlanStepRecordData(planStepId: $s, recordData: $r) { planStepId } }",
            Map.of("s", plan[1], "r", List.of(Map.of("entityName", "Main Operations", "recordIdentifier", "NAME:OPS.LEAD",
                                                     "updatedFieldValues", Map.of("JOB", "OPS.CHIEF")))), "updatePlanStepRecordData");
        // The migration stops on the first error, runs under the named responsibility, and marks
        // the ENG.SENIOR record as excluded from its one step.
        Map<String, Object> migration = ServerTestSupport.data("mutation($m: PlanMigrationWithStepsInput!) { createPlanMigration(input: $m) { planMigrationId } }",
            Map.of("m", Map.of("planId", plan[0], "name", "Jobs", "errorPolicy", "STOP_ON_ERROR",
                               "properties", Map.of("RESPONSIBILITY_NAME", "US Super HRMS Manager"),
                               "steps", List.of(Map.of("planStepId", plan[1], "sequenceNum", 1, "entity", "Main Operations", "properties", Map.of(),
                                                       "data", Map.of("NAME:ENG.SENIOR", Map.of("excluded", true)))))), "createPlanMigration");
        Map<String, Object> request = ServerTestSupport.data("mutation($m: Long!, $e: Long!) { submitPlanMigration(migrationId: $m, environmentId: $e) { requestId } }",
                                                             Map.of("m", migration.get("planMigrationId"), "e", sEnvironmentId), "submitPlanMigration");
        // API migrations get a longer wait of 180 seconds, compared with 120 seconds for loads and
        // reports.
        assertEquals("COMPLETED", ServerTestSupport.awaitRequest(request.get("requestId"), 180000L).get("requestStatus"));

        // the job named by its new segments, its descriptive flexfield (context, table-validated segment by its id), created by the migration's EBS user
        assertEquals(List.of("202", "US", "204", "CHIEF", "1001"), query(sUrl, """
            SELECT j.business_group_id, j.attribute_category, j.attribute2, jd.segment2, j.created_by FROM per_jobs j, per_job_definitions jd
            WHERE jd.job_definition_id = j.job_definition_id AND j.name = 'OPS.CHIEF'"""));
    }

    /**
     * A new plan with the jobs step, loaded from the EBS environment for the operating unit;
     * the plan's and its step's ids.
     */
    private static long[] loadedPlan() throws Exception
    {
        // The nanoTime suffix keeps plan names distinct, since two tests call this method on the
        // same server.
        Map<String, Object> plan = ServerTestSupport.data("mutation($p: PlanWithStepsObjectInput!) { createPlan(input: $p) { planId } }",
            Map.of("p", Map.of("name", "Jobs " + System.nanoTime(), "applicationType", "CSSORACLEEBS", "language", "US",
                               "steps", List.of(Map.of("moduleCode", "PER", "stepCode", "JOBS", "sequenceNum", 1, "filters", List.of(), "recordData", Map.of())))),
            "createPlan");
        long planId = ((Number) plan.get("planId")).longValue();
        // The step id is looked up by step code after creation, because the createPlan response
        // carries only the plan id.
        long planStepId = ServerTestSupport.planStepId(planId, "JOBS");
        // submitStepLoadRequest returns a list of requests; only the first is awaited, for the
        // single JOBS step submitted here, with the operating unit named in entities and empty run
        // options.
        List<Map<String, Object>> requests = ServerTestSupport.data(
            "mutation($p: Long!, $s: Long!, $st: [PlanStepDataObjectInput]!, $o: JSON, $e: JSON) "
            + "{ submitStepLoadRequest(planId: $p, sourceId: $s, sourceType: \"ENVIRONMENT\", steps: $st, runOptions: $o, entities: $e) { requestId } }",
            Map.of("p", planId, "s", sEnvironmentId, "o", Map.of(), "e", Map.of("OPERATING_UNIT", List.of("Main Operations")),
                   "st", List.of(Map.of("planStepId", planStepId, "planId", planId, "moduleCode", "PER", "stepCode", "JOBS", "sequenceNum", 1))),
            "submitStepLoadRequest");
        assertEquals("COMPLETED", ServerTestSupport.awaitRequest(requests.get(0).get("requestId"), 120000L).get("requestStatus"));
        // Index 0 holds the plan id and index 1 the plan step id.
        return new long[]{planId, planStepId};
    }

    /**
     * Report data source for an environment; the comparison gives its two sources sort numbers 1
     * and 2.
     */
    private static Map<String, Object> source(Object pEnvironmentId, int pSortNumber)
    {
        return Map.of("sourceType", "ENVIRONMENT", "sourceId", pEnvironmentId, "sortNumber", pSortNumber);
    }

    /**
     * Runs a report of the jobs step for the operating unit and returns its HTML output.
     */
    private static String report(String pRunType, List<Map<String, Object>> pSources, Map<String, Object> pRunOptions) throws Exception
    {
        Map<String, Object> request = ServerTestSupport.data(REPORT, Map.of("r", Map.of("name", "Jobs", "applicationType", "CSSORACLEEBS", "runType", pRunType,
            "steps", List.of(Map.of("moduleCode", "PER", "stepCode", "JOBS")), "entities", OPERATING_UNIT, "dataSources", pSources, "runOptions", pRunOptions)),
            "createRequest");
        assertEquals("COMPLETED", ServerTestSupport.awaitRequest(request.get("requestId"), 120000L).get("requestStatus"));
        // The result archive sits in the request's files folder given by ExecutionEngine. The
        // first entry ending in .html is returned as UTF-8 text, and orElseThrow fails the call
        // when the archive has no HTML entry.
        try (ZipFile zip = new ZipFile(new File(ExecutionEngine.getRequestFilesFolder(((Number) request.get("requestId")).longValue()), ExecutionEngine.RESULT_ZIP)))
        {
            return new String(zip.getInputStream(zip.stream().filter(entry -> entry.getName().endsWith(".html")).findFirst().orElseThrow()).readAllBytes(),
                              StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs SQL on a stand-in database as APPS; the first row's values as text (none for an update).
     */
    private static List<String> query(String pUrl, String pSql) throws Exception
    {
        // Opens a new APPS connection for every call, which is closed together with the statement
        // when the block ends.
        try (Connection connection = OracleClient.connect(pUrl, "APPS", "apps"); PreparedStatement statement = connection.prepareStatement(pSql))
        {
            List<String> values = new ArrayList<>();
            // execute returns true only when the statement yields a result set, so for an UPDATE
            // the list stays empty. A SELECT must return at least one row, or the assertion fails
            // with the SQL as its message; only the first row is read.
            if (statement.execute())
            {
                try (ResultSet row = statement.getResultSet())
                {
                    assertTrue(row.next(), pSql);
                    for (int i = 1; i <= row.getMetaData().getColumnCount(); i++)
                    {
                        // String.valueOf turns SQL NULL into the text null, so every column keeps
                        // its position. Example: a COUNT(*) of 10 comes back as the list ["10"].
                        values.add(String.valueOf(row.getObject(i)));
                    }
                }
            }
            return values;
        }
    }
}
