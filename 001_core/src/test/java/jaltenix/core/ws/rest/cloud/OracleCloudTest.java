package jaltenix.core.ws.rest.cloud;

import static jaltenix.core.ws.rest.ServerTestSupport.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.ws.rest.ServerTestSupport;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.execution.engine.ExecutionEngine;
import jaltenix.stubs.oraclecloud.OracleCloudStandIn;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import java.util.zip.ZipFile;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Oracle Cloud plug-in on the server, through GraphQL, against two Oracle Cloud stand-ins: the
 * first the source of reports, step loads and the target of migrations, the second one whose lookup
 * COLOR means "Colours". Each environment is created with its properties and tested (success).
 */
class OracleCloudTest
{
    private static final String CREATE_ENVIRONMENT = "mutation($e: EnvironmentWithPermissionsInput!, $p: [EnvironmentPropertyDataObjectInput]!) "
                                                     + "{ createEnvironmentWithProperties(environment: $e, properties: $p) { environmentId } }";
    private static OracleCloudStandIn sCloud;
    private static OracleCloudStandIn sOtherCloud;
    private static Object sEnvironmentId;
    private static Object sOtherEnvironmentId;

    @BeforeAll
    static void start() throws Exception
    {
        sCloud = new OracleCloudStandIn(0);
        sOtherCloud = new OracleCloudStandIn(0);
        try (Connection connection = sOtherCloud.getConnection())
        {
            connection.createStatement().executeUpdate("UPDATE fnd_lookup_types SET meaning = 'Colours' WHERE lookup_type = 'COLOR'");
        }
        ServerTestSupport.start(Map.of(CSSApplicationTypeEnum.CSSORACLECLOUD, List.of("FND")), "006_cloud");
        sEnvironmentId = createEnvironment("CLOUD" + System.nanoTime(), sCloud);
        sOtherEnvironmentId = createEnvironment("CLOUD" + System.nanoTime(), sOtherCloud);
        // tested as a user does after creating one, which also sets the environment up (its BI report)
        for (Object[] environment : new Object[][] {{sEnvironmentId, sCloud}, {sOtherEnvironmentId, sOtherCloud}})
        {
            Map<String, Object> tested = testEnvironment(environment[0], (OracleCloudStandIn) environment[1], "Welcome1");
            assertEquals(true, tested.get("success"), String.valueOf(tested.get("message")));
        }
    }

    @AfterAll
    static void stop() throws Exception
    {
        ServerTestSupport.stop();
        sCloud.stop();
        sOtherCloud.stop();
    }

    /**
     * The stand-in's URL, its user and the password (null: none).
     */
    private static List<Map<String, Object>> properties(OracleCloudStandIn pStandIn, String pPassword)
    {
        List<Map<String, Object>> properties = new ArrayList<>(List.of(Map.of("propertyCode", "CSSORACLECLOUD_INSTANCE_URL", "propertyValue", pStandIn.getUrl()),
                                                                       Map.of("propertyCode", "CSSORACLECLOUD_USERNAME", "propertyValue", "CLOUD.ADMIN")));
        if (pPassword != null)
        {
            properties.add(Map.of("propertyCode", "CSSORACLECLOUD_PASSWORD", "propertyValue", pPassword));
        }
        return properties;
    }

    /**
     * An environment on the stand-in whose password is a credential of this server's store.
     */
    private static Object createEnvironment(String pCode, OracleCloudStandIn pStandIn) throws Exception
    {
        List<Map<String, Object>> properties = properties(pStandIn, null);
        properties.add(Map.of("propertyCode", "CSSORACLECLOUD_PASSWORD", "credentialId", ServerTestSupport.storeCredential(pCode + " password", "Welcome1")));
        Map<String, Object> created = data(CREATE_ENVIRONMENT, Map.of("e", Map.of("applicationType", "CSSORACLECLOUD", "code", pCode, "name", pCode, "isActive", true),
                                                                     "p", properties), "createEnvironmentWithProperties");
        return created.get("environmentId");
    }

    private static Map<String, Object> testEnvironment(Object pEnvironmentId, OracleCloudStandIn pStandIn, String pPassword) throws Exception
    {
        return data("query($e: EnvironmentDataObjectInput!, $p: [EnvironmentPropertyDataObjectInput]!) "
                    + "{ testEnvironment(environment: $e, properties: $p) { success message } }",
                    Map.of("e", Map.of("environmentId", pEnvironmentId, "applicationType", "CSSORACLECLOUD", "code", "CLOUD", "name", "CLOUD"),
                           "p", properties(pStandIn, pPassword)), "testEnvironment");
    }

    /**
     * Runs a report of the step LOOKUPS on the environments (a long[] of a plan's ids: the plan) and
     * returns its Excel output.
     */
    private static Workbook report(String pRunType, Object... pSourceIds) throws Exception
    {
        List<Map<String, Object>> sources = new ArrayList<>();
        for (int i = 0; i < pSourceIds.length; i++)
        {
            sources.add(pSourceIds[i] instanceof long[] plan ? Map.of("sourceId", plan[0], "sourceType", "PLAN", "sortNumber", i + 1)
                                                             : Map.of("sourceId", pSourceIds[i], "sourceType", "ENVIRONMENT", "sortNumber", i + 1));
        }
        Map<String, Object> request = data("mutation($r: AdhocRequestPojoInput!) { createRequest(input: $r) { requestId } }",
            Map.of("r", Map.of("name", "Lookups", "applicationType", "CSSORACLECLOUD", "runType", pRunType,
                               "steps", List.of(Map.of("moduleCode", "FND", "stepCode", "LOOKUPS")), "dataSources", sources,
                               "runOptions", Map.of("OUTPUT_FORMAT", "EXCEL"))), "createRequest");
        assertEquals("COMPLETED", ServerTestSupport.awaitRequest(request.get("requestId"), 120000L).get("requestStatus"));
        try (ZipFile zip = new ZipFile(new File(ExecutionEngine.getRequestFilesFolder(((Number) request.get("requestId")).longValue()), ExecutionEngine.RESULT_ZIP)))
        {
            return WorkbookFactory.create(zip.getInputStream(zip.stream().filter(e -> e.getName().endsWith(".xlsx")).findFirst().orElseThrow()));
        }
    }

    private static boolean hasCell(Workbook pWorkbook, String pText)
    {
        return cells(pWorkbook).anyMatch(cell -> cell.toString().contains(pText));
    }

    private static Stream<Cell> cells(Workbook pWorkbook)
    {
        return StreamSupport.stream(pWorkbook.spliterator(), false).flatMap(sheet -> StreamSupport.stream(sheet.spliterator(), false))
            .flatMap(row -> StreamSupport.stream(row.spliterator(), false));
    }

    /**
     * The background colours (RRGGBB, none: "") of the cells that hold exactly pText.
     */
    private static Set<String> backgrounds(Workbook pWorkbook, String pText)
    {
        return cells(pWorkbook).filter(cell -> cell.toString().equals(pText)).map(cell -> ((XSSFCellStyle) cell.getCellStyle()).getFillForegroundXSSFColor())
            .map(color -> color == null ? "" : color.getARGBHex().substring(2)).collect(Collectors.toSet());
    }

    /**
     * A new plan of the step, loaded from the first stand-in; its plan id and plan step id.
     */
    private static long[] loadedPlan(String pStepCode) throws Exception
    {
        Map<String, Object> plan = data("mutation($p: PlanWithStepsObjectInput!) { createPlan(input: $p) { planId } }",
            Map.of("p", Map.of("name", "Cloud plan " + System.nanoTime(), "applicationType", "CSSORACLECLOUD", "language", "US",
                               "steps", List.of(Map.of("moduleCode", "FND", "stepCode", pStepCode, "sequenceNum", 1)))), "createPlan");
        long planId = ((Number) plan.get("planId")).longValue();
        List<Map<String, Object>> requests = data("mutation($plan: Long!, $env: Long!, $steps: [PlanStepDataObjectInput]!) "
                                                  + "{ submitStepLoadRequest(planId: $plan, sourceId: $env, sourceType: \"ENVIRONMENT\", steps: $steps) { requestId } }",
            Map.of("plan", planId, "env", sEnvironmentId, "steps", List.of(Map.of("moduleCode", "FND", "stepCode", pStepCode))), "submitStepLoadRequest");
        assertEquals("COMPLETED", ServerTestSupport.awaitRequest(requests.get(0).get("requestId"), 120000L).get("requestStatus"));
        return new long[] {planId, ServerTestSupport.planStepId(planId, pStepCode)};
    }

    /**
     * Migrates the plan's step into the first stand-in.
     */
    private static void migrate(long[] pPlan) throws Exception
    {
        Map<String, Object> migration = data("mutation($m: PlanMigrationWithStepsInput!) { createPlanMigration(input: $m) { planMigrationId } }",
            Map.of("m", Map.of("planId", pPlan[0], "name", "M" + System.nanoTime(), "errorPolicy", "STOP_ON_ERROR",
                               "properties", Map.of(), "steps", List.of(Map.of("planStepId", pPlan[1], "sequenceNum", 1, "properties", Map.of())))),
            "createPlanMigration");
        Map<String, Object> request = data("mutation($m: Long!, $e: Long!) { submitPlanMigration(migrationId: $m, environmentId: $e) { requestId } }",
                                           Map.of("m", migration.get("planMigrationId"), "e", sEnvironmentId), "submitPlanMigration");
        assertEquals("COMPLETED", ServerTestSupport.awaitRequest(request.get("requestId"), 120000L).get("requestStatus"));
    }

    private static String standInValue(String pSql) throws Exception
    {
        try (Connection connection = sCloud.getConnection(); ResultSet rs = connection.createStatement().executeQuery(pSql))
        {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    void wrongPasswordAnswersTheStandInsFault() throws Exception
    {
        Map<String, Object> refused = testEnvironment(sEnvironmentId, sCloud, "wrong");
        assertEquals(false, refused.get("success"));
        assertEquals("Report - Invalid user name or password.", refused.get("message"));
    }

    @Test
    void apiAuthenticationSignsTheBiCallWithTheUsersKey() throws Exception
    {
        // a key pair and its self-signed certificate; the stand-in's user holds the certificate
        Path store = Files.createTempDirectory("api-key").resolve("api.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "api",
                                             "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=api", "-validity", "1", "-storetype", "PKCS12",
                                             "-keystore", store.toString(), "-storepass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store))
        {
            keyStore.load(in, "changeit".toCharArray());
        }
        Base64.Encoder pem = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
        String certificate = "-----BEGIN CERTIFICATE-----\n" + pem.encodeToString(keyStore.getCertificate("api").getEncoded()) + "\n-----END CERTIFICATE-----\n";
        String privateKey = "-----BEGIN PRIVATE KEY-----\n" + pem.encodeToString(keyStore.getKey("api", "changeit".toCharArray()).getEncoded())
                            + "\n-----END PRIVATE KEY-----\n";
        try (Connection connection = sCloud.getConnection();
             PreparedStatement ps = connection.prepareStatement("UPDATE service_users SET certificate = ? WHERE user_name = 'CLOUD.ADMIN'"))
        {
            ps.setString(1, certificate);
            ps.executeUpdate();
        }

        Map<String, Object> tested = data("query($e: EnvironmentDataObjectInput!, $p: [EnvironmentPropertyDataObjectInput]!) "
                                          + "{ testEnvironment(environment: $e, properties: $p) { success message } }",
            Map.of("e", Map.of("applicationType", "CSSORACLECLOUD", "code", "API", "name", "API"),
                   "p", List.of(Map.of("propertyCode", "CSSORACLECLOUD_INSTANCE_URL", "propertyValue", sCloud.getUrl()),
                                Map.of("propertyCode", "CSSORACLECLOUD_AUTHTYPE", "propertyValue", "ApiAuthentication"),
                                Map.of("propertyCode", "CSSORACLECLOUD_USERNAME", "propertyValue", "CLOUD.ADMIN"),
                                Map.of("propertyCode", "CSSORACLECLOUD_TRUSTED_ISSUER", "propertyValue", "css"),
                                Map.of("propertyCode", "CSSORACLECLOUD_PRIVATE_KEY", "propertyValue", privateKey),
                                Map.of("propertyCode", "CSSORACLECLOUD_CERTIFICATE", "propertyValue", certificate))), "testEnvironment");
        assertEquals(true, tested.get("success"), String.valueOf(tested.get("message")));
    }

    @Test
    void reportCompletesWithItsExcelOutput() throws Exception
    {
        try (Workbook workbook = report("SINGLE_ENVIRONMENT", sEnvironmentId))
        {
            assertTrue(hasCell(workbook, "SIZE"));
            // the descriptive flexfield as "Prompt: value" lines
            assertTrue(hasCell(workbook, "Owner: Setup"));
        }
    }

    @Test
    void comparisonReportCompletesWithItsExcelOutput() throws Exception
    {
        try (Workbook workbook = report("COMPARE_ENVIRONMENT", sEnvironmentId, sOtherEnvironmentId))
        {
            assertTrue(hasCell(workbook, "Colours"));
            assertEquals(Set.of("FFDD36"), backgrounds(workbook, "Colours"));
        }
    }

    /**
     * The second pod against a plan loaded from the first, whose SIZE has an edited start date; the
     * second pod's SIZE has no view application. The user's difference colour is saved.
     */
    @Test
    void comparisonWithAPlanShowsItsDatesAsThePodDoesAndDifferencesInTheUsersColour() throws Exception
    {
        long[] plan = loadedPlan("LOOKUPS");
        data("mutation($s: Long!, $r: [PlanStepRecordUpdatePojoInput]!) { updatePlanStepRecordData(planStepId: $s, recordData: $r) { planStepId } }",
             Map.of("s", plan[1], "r", List.of(Map.of("recordIdentifier", "LOOKUP_TYPE:SIZE", "updatedFieldValues", Map.of("START_DATE", "1709251200000")))),
             "updatePlanStepRecordData");
        try (Connection connection = sOtherCloud.getConnection())
        {
            connection.createStatement().executeUpdate("UPDATE fnd_lookup_types SET view_application_id = NULL WHERE lookup_type = 'SIZE'");
        }
        try (Connection connection = FlexTransaction.openConnection())
        {
            connection.createStatement().executeUpdate("INSERT INTO ff.FLX_USER_PREFERENCE (FD_USER_PREF_ID, USER_ID, APPLICATION_OWNER, FD_USER_PREF_KEY, FD_USER_PREF_VALUE)"
                + " SELECT nextval('ff.configuration_seq'), USER_ID, 'CSS', 'css.CSSORACLECLOUD.Defaults', '{\"DIFFERENCE_FOUND_BACKGROUND_COLOR\": \"#00ff00\"}'"
                + " FROM ff.FLX_USER WHERE USER_NAME = 'admin'");
        }
        try (Workbook workbook = report("COMPARE_ENVIRONMENT", sOtherEnvironmentId, plan))
        {
            assertEquals(Set.of(""), backgrounds(workbook, "2024-01-01 00:00:00"));
            assertFalse(hasCell(workbook, "1704067200000"));
            assertEquals(Set.of("00FF00"), backgrounds(workbook, "2024-03-01 00:00:00"));
            assertEquals(Set.of("00FF00"), backgrounds(workbook, "Colours"));
            // the view application the plan's SIZE holds
            assertTrue(backgrounds(workbook, "0").contains("00FF00"));
        }
        finally
        {
            try (Connection connection = FlexTransaction.openConnection())
            {
                connection.createStatement().executeUpdate("DELETE FROM ff.FLX_USER_PREFERENCE WHERE FD_USER_PREF_KEY = 'css.CSSORACLECLOUD.Defaults'");
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void userPreferencesListTheReportColours() throws Exception
    {
        Map<String, Object> tree = data("{ cssUserPreferenceTree(applicationType: \"CSSORACLECLOUD\") { userPreferences { code } } }", Map.of(), "cssUserPreferenceTree");
        assertTrue(((List<Map<String, Object>>) tree.get("userPreferences")).contains(Map.of("code", "DIFFERENCE_FOUND_BACKGROUND_COLOR")), tree.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    void stepLoadFillsThePlanStepFromTheStandIn() throws Exception
    {
        long[] plan = loadedPlan("LOOKUPS");
        List<Map<String, Object>> records = data("query($p: Long!, $s: Long!) { planStepData(planId: $p, planStepId: $s) { fieldValues } }",
                                                 Map.of("p", plan[0], "s", plan[1]), "planStepData");
        assertEquals(List.of("COLOR", "SIZE"), records.stream().map(r -> ((Map<String, Object>) r.get("fieldValues")).get("LOOKUP_TYPE")).toList());
        assertEquals("0", ((Map<String, Object>) records.get(0).get("fieldValues")).get("VIEW_APPLICATION_ID"));
    }

    @Test
    void csvPlanMigrationImportsTheLookupsIntoTheStandIn() throws Exception
    {
        migrate(loadedPlan("LOOKUPS"));

        assertEquals("Color of SIZE", standInValue("SELECT meaning FROM fnd_lookup_types WHERE lookup_type = 'SIZE'"));
    }

    @Test
    void dataFilePlanMigrationImportsTheEditedProfileValueIntoTheStandIn() throws Exception
    {
        long[] plan = loadedPlan("PROFILES");
        data("mutation($s: Long!, $r: [PlanStepRecordUpdatePojoInput]!) { updatePlanStepRecordData(planStepId: $s, recordData: $r) { planStepId } }",
             Map.of("s", plan[1], "r", List.of(Map.of("recordIdentifier", "PROFILE_OPTION_CODE:FND_DIAGNOSTICS",
                                                       "updatedFieldValues", Map.of("PROFILE_OPTION_VALUE", "Y")))), "updatePlanStepRecordData");
        migrate(plan);

        assertEquals("Y", standInValue("SELECT profile_option_value FROM fnd_profile_option_values WHERE profile_option_code = 'FND_DIAGNOSTICS'"));
    }
}
