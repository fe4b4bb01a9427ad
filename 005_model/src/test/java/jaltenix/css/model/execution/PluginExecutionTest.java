/*
 * Runs the server in-process against a temporary application root. startServer writes a plug-in
 * zip into the plugins folder and calls contextInitialized; the zip holds plugin.json, a jar of
 * the testplugin classes, and an empty core jar whose manifest Class-Path is this JVM's class
 * path. The tests must run in @Order sequence because they share static state: test 2 waits for
 * the install, test 5 stores sStep and sLoadRequestId for tests 6, 7 and 9, and test 7 writes
 * sExcel for test 8. Plans, migrations, requests and executions are inserted by plain SQL helpers.
 * Requests that the server runs asynchronously are polled in css.REQUEST until COMPLETED or
 * FAILED.
 */
package jaltenix.css.model.execution;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.css.core.common.PluginOperationEnum;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.ModelTestSupport;
import jaltenix.css.model.TestPluginMetadataSource;
import jaltenix.css.model.api.EnvironmentAPI;
import jaltenix.css.model.api.PlanAPI;
import jaltenix.css.model.api.PlanStepAPI;
import jaltenix.css.model.api.RequestAPI;
import jaltenix.css.model.cache.ActivePluginDetailsCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.execution.engine.ExecutionEngine;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.jdbc.RequestDBAccess;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.plan.PlanZIP;
import jaltenix.css.model.plan.download.PlanDownloadOption;
import jaltenix.css.model.plugin.ActivePluginDetails;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.AdhocRequestPojo;
import jaltenix.css.model.pojo.DisplayDataRecord;
import jaltenix.css.model.pojo.EnvironmentPropertyDataObject;
import jaltenix.css.model.pojo.EnvironmentWithPermissions;
import jaltenix.css.model.pojo.LicenseDetails;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.pojo.PlanStepRecordUpdatePojo;
import jaltenix.css.model.pojo.PlanWithStepsObject;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;
import jaltenix.css.model.pojo.ResubmitRequestInput;
import jaltenix.css.model.pojo.ResubmitRequestStepBehavior;
import jaltenix.css.model.testplugin.TestEnvironment;
import jaltenix.css.model.testplugin.TestMigrateOperation;
import jaltenix.css.model.testplugin.TestReportOperation;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.ff.common.core.context.FlexContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server started on a temporary application root with a test plug-in zip in its plugins
 * folder; PostgreSQL from the flex.jdbc.* properties.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PluginExecutionTest
{
    /**
     * The same type as ModelTestSupport.APPLICATION_TYPE, so its helpers for licences and users
     * apply here too.
     */
    private static final CSSApplicationTypeEnum TYPE = CSSApplicationTypeEnum.CSSORACLEEBS;
    private static Path sPlugins;
    private static Long sPlannerId;
    /**
     * Plan step loaded in test 5 and then edited, downloaded and reported on by the later tests.
     */
    private static PlanStepDataObject sStep;
    /**
     * Request id of the step load in test 5, used by test 9 as its baseline data source.
     */
    private static Long sLoadRequestId;
    /**
     * Excel download written by test 7 and altered by test 8.
     */
    private static Path sExcel;

    @BeforeAll
    static void startServer() throws Exception
    {
        Path appRoot = Files.createTempDirectory("css-app");
        // Must be set before contextInitialized so the server reads this root and finds the zip in
        // its plugins folder.
        System.setProperty(CSSServer.APP_ROOT_PROPERTY, appRoot.toString());
        sPlugins = Files.createDirectories(appRoot.resolve("plugins"));
        writePluginZip(sPlugins.resolve("testplugin.zip"));
        // Starts the server directly through its context listener with no servlet context event.
        CSSServer.singleton().contextInitialized(null);
        FlexContext.singleton().getUserProfile().setUserName(FlexCoreSecurityServicesConstants.FLEX_INTERNAL_USER_NAME);
    }

    @AfterAll
    static void stopServer()
    {
        CSSServer.singleton().contextDestroyed(null);
    }

    @Test
    @Order(1)
    void requestRefusedWithoutLicence() throws Exception
    {
        // With no licence, resubmitting a completed request must fail with CSSML-10000.
        ModelTestSupport.setLicence(null);
        long planId = plan();
        long requestId = request(planId, migration(planId), "COMPLETED");
        try (FlexTransaction transaction = new FlexTransaction("test", "resubmit", null))
        {
            ResubmitRequestInput input = new ResubmitRequestInput();
            input.setOriginalRequestId(requestId);
            input.setResubmitStepBehavior(ResubmitRequestStepBehavior.ALL);
            Throwable e = assertThrows(RuntimeException.class, () -> new RequestDBAccess(transaction).resubmitRequest(input));
            // Walks the cause chain until it finds a FlexAPIException with code CSSML-10000 or
            // runs out of causes; if the chain ends elsewhere, the cast below throws
            // ClassCastException and the test fails.
            while (!(e instanceof FlexAPIException apiException && "CSSML-10000".equals(apiException.getCode())) && e.getCause() != null)
            {
                e = e.getCause();
            }
            assertEquals("CSSML-10000", ((FlexAPIException) e).getCode());
        }
    }

    @Test
    @Order(2)
    void pluginZipInstallsAndItsClassesLoad() throws Exception
    {
        // Waits at most 60 × 500 ms = 30 s for the server to take the zip out of the plugins
        // folder.
        for (int i = 0; i < 60 && Files.exists(sPlugins.resolve("testplugin.zip")); i++)
        {
            Thread.sleep(500);
        }
        assertFalse(Files.exists(sPlugins.resolve("testplugin.zip")));
        // The lib/ConfigSnapshotCore-test.jar written by writePluginZip is expected under core in
        // the installed version folder CSSTEST/1.0.
        assertTrue(Files.exists(sPlugins.resolve("CSSTEST/1.0/core/ConfigSnapshotCore-test.jar")));

        // The cache now returns the plug-in installed from the zip, and its environment and
        // MIGRATION classes are the test classes named in plugin.json.
        ActivePluginDetails plugin = ActivePluginDetailsCache.singleton().getActivePluginDetails(TYPE);
        assertEquals("CSSTEST", plugin.getCode());
        assertEquals(TestEnvironment.class.getName(), plugin.getCSSEnvironmentClazz().getName());
        assertEquals(TestMigrateOperation.class.getName(), plugin.getPluginImplClassName(PluginOperationEnum.MIGRATION));
        CSSEnvironment environment = PluginIntegrationFactory.getInstance(TYPE).getEnvironmentInstance("E1", new HashMap<>());
        assertInstanceOf(TestEnvironment.class, environment);
    }

    @Test
    @Order(3)
    void contextFactoryBuildsMigrationContext() throws Exception
    {
        // Unlike ModelTestSupport.placeLicence, this licence has no plug-in map and no expiry
        // date.
        placeLicence();
        long planId = plan();
        long requestId = request(planId, migration(planId), "RUNNING");
        long executionId = execution(requestId);
        try (FlexTransaction transaction = new FlexTransaction("test", "context", null))
        {
            // The context is built from the rows written by plan, request and execution: M-STEP
            // comes from MIGRATION_STEPS and OPTION from RUN_OPTIONS, and the Language token is
            // US, as in both the plan row and RUN_OPTIONS.
            MigrationExecutionContext context = (MigrationExecutionContext) new ExecutionContextFactory(transaction).get(executionId);
            assertEquals(planId, context.getPlanId());
            assertEquals("M-STEP", context.getMigrationSteps().get(0).getModuleStepCode());
            assertEquals("Y", context.getRunOptions().get("OPTION"));
            assertEquals("US", context.getReplacementTokens().get("Language"));
            assertEquals(executionId, context.getExecutionId());
        }
    }

    @Test
    @Order(4)
    void readyRequestRunsInChildJvmAndStoresStepStatus() throws Exception
    {
        placeLicence();
        long planId = plan();
        // A request inserted as READY is picked up and run by the started server.
        long requestId = request(planId, migration(planId), "READY");
        awaitCompleted(requestId);
        String stepStatus = query("SELECT OUTPUT_DATA FROM css.REQUEST_OUTPUT WHERE REQUEST_ID = ? AND CODE = 'STEP_STATUS'", requestId);
        assertTrue(stepStatus.contains("\"M-STEP\":\"SUCCESS\""), stepStatus);
        // The regex keeps the digits after "pid":, so {"M-STEP":"SUCCESS","pid":4242} gives
        // "4242"; a value different from this JVM's pid shows the step ran in another process.
        assertNotEquals(String.valueOf(ProcessHandle.current().pid()), stepStatus.replaceAll(".*\"pid\":(\\d+).*", "$1"));
    }

    @Test
    @Order(5)
    void stepLoadStoresThePlanFileAndMarksTheStepLoaded() throws Exception
    {
        actAsPlanner();
        sStep = planStep();
        EnvironmentWithPermissions environment = new EnvironmentWithPermissions();
        environment.setApplicationType(TYPE);
        environment.setCode("ENV" + System.nanoTime());
        environment.setName("Env");
        environment.setIsActive(true);
        // TEST_NOTE holds two comma-separated values, and the load is expected to give one record
        // per value.
        Long environmentId = new EnvironmentAPI().createEnvironmentWithProperties(environment,
            List.of(property("TEST_URL", "http://localhost"), property("TEST_NOTE", "2024-01-01,2024-02-01"))).getEnvironmentId();

        // Loads the step from the new environment for the ledger L1 and keeps the id of the first
        // request returned.
        sLoadRequestId = new PlanStepAPI().submitStepLoadRequest(sStep.getPlanId(), environmentId, PluginDataSourceTypeEnum.ENVIRONMENT, List.of(sStep),
            new HashMap<>(), Map.of("LEDGER", List.of("L1"))).get(0).getRequestId();
        awaitCompleted(sLoadRequestId);

        // The plan's file folder is expected to hold exactly one file, named after the module and
        // the step.
        assertEquals(List.of("GL-JOURNAL.xml"), new PlanZIP(ArtifactRepositoryIntegrationFactory.singleton().getDefault()
            .getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES).getFolder(sStep.getPlanId())).list());
        assertNotNull(query("SELECT LAST_LOADED_ON FROM css.PLAN_STEP WHERE PLAN_STEP_ID = ?", sStep.getPlanStepId()));
        // Two records in TEST_NOTE order, each SOURCE_NAME joining the ledger with one note value;
        // START_DATE comes back as a string of digits.
        assertEquals(List.of(Map.of("SOURCE_NAME", "L1 2024-01-01", "START_DATE", "1704067200000"),
            Map.of("SOURCE_NAME", "L1 2024-02-01", "START_DATE", "1706745600000")), stepData(sStep));
    }

    @Test
    @Order(6)
    void editedRecordIsInThePlanFile() throws Exception
    {
        actAsPlanner();
        PlanStepRecordUpdatePojo update = new PlanStepRecordUpdatePojo();
        update.setEntityName("L1");
        // The identifier has the form field:value and selects the second record, whose START_DATE
        // the update changes.
        update.setRecordIdentifier("SOURCE_NAME:L1 2024-02-01");
        update.setUpdatedFieldValues(Map.of("START_DATE", "1709251200000"));
        new PlanStepAPI().updatePlanStepRecordData(sStep.getPlanStepId(), List.of(update));

        // Index 1 is the edited second record, read back through the plan file.
        assertEquals("1709251200000", stepData(sStep).get(1).get("START_DATE"));
    }

    @Test
    @Order(7)
    void planDownloadsAsXmlAndAsExcelWhichUploadsIntoAnotherPlan() throws Exception
    {
        actAsPlanner();
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        new PlanStepAPI().downloadPlanStepDataFile(xml, "plan.xml", sStep.getPlanId(), List.of(sStep), PlanDownloadOption.XML);
        // The XML download nests the entity name ahead of the first record of the JOURNAL step.
        assertTrue(xml.toString(StandardCharsets.UTF_8).contains("<ENTITY_NAME>L1</ENTITY_NAME><JOURNAL><SOURCE_NAME>L1 2024-01-01</SOURCE_NAME>"));

        sExcel = Files.createTempFile("plan", ".xlsx");
        new PlanStepAPI().downloadPlanStepDataFile(Files.newOutputStream(sExcel), "plan.xlsx", sStep.getPlanId(), List.of(sStep), PlanDownloadOption.EXCEL);
        PlanStepDataObject otherStep = planStep();
        // The upload into a new plan is expected to report 2, matching the two records, and the
        // next assertion shows that the data is equal to the source step's.
        assertEquals(2, new PlanStepAPI().uploadPlanStepDataExcelFile(otherStep.getPlanId(), List.of(otherStep), sExcel.toFile()));
        assertEquals(stepData(sStep), stepData(otherStep));
    }

    @Test
    @Order(8)
    void uploadWhoseHeadersDoNotMatchTheStepIsRefused() throws Exception
    {
        actAsPlanner();
        Path wrong = Files.createTempFile("wrong", ".xlsx");
        try (InputStream in = Files.newInputStream(sExcel); Workbook workbook = WorkbookFactory.create(in); OutputStream out = Files.newOutputStream(wrong))
        {
            // Overwrites the first cell of the sheet's second row with Account, so the header no
            // longer matches the step's Ledger entity type.
            workbook.getSheet("Journals").getRow(1).createCell(0).setCellValue("Account");
            workbook.write(out);
        }
        PlanStepDataObject otherStep = planStep();
        Throwable e = assertThrows(RuntimeException.class,
            () -> new PlanStepAPI().uploadPlanStepDataExcelFile(otherStep.getPlanId(), List.of(otherStep), wrong.toFile()));
        assertTrue(ExceptionUtils.getRootCauseMessage(e).contains("must match entity type 'Ledger' but was 'Account'"), e.toString());
        // The refused upload writes no records to the step.
        assertEquals(List.of(), stepData(otherStep));

        // a recursive step among the uploaded steps refuses the upload before any step is written
        PlanStepDataObject tree = new PlanStepDataObject();
        tree.setModuleCode("GL");
        tree.setStepCode("TREE");
        e = assertThrows(RuntimeException.class,
            () -> new PlanStepAPI().uploadPlanStepDataExcelFile(otherStep.getPlanId(), List.of(otherStep, tree), sExcel.toFile()));
        assertTrue(ExceptionUtils.getRootCauseMessage(e).contains("Recursive plan step cannot be managed in excel: Account Tree"), e.toString());
        assertEquals(List.of(), stepData(otherStep));
    }

    @Test
    @Order(9)
    void reportOverABaselineRequestReadsItsStepFile() throws Exception
    {
        actAsPlanner();
        AdhocRequestPojo report = new AdhocRequestPojo();
        report.setName("Baseline report");
        report.setApplicationType(TYPE);
        report.setRunType(CSSRunTypeEnum.SINGLE_ENVIRONMENT);
        report.setSteps(List.of(new PluginStepInput("GL", "JOURNAL")));
        report.setEntities(Map.of("LEDGER", List.of(new ModuleEntity("", "L1"))));
        // The data source is the load request from test 5, so the report reads the step file that
        // request stored instead of connecting to an environment.
        report.setDataSources(List.of(new RequestDataSourceDataObject(sLoadRequestId, PluginDataSourceTypeEnum.BASELINE_REQUEST)));
        report.setRunOptions(new HashMap<>(Map.of("OUTPUT_FORMAT", "EXCEL")));
        Long requestId = new RequestAPI().createRequest(report).getRequestId();
        awaitCompleted(requestId);

        // The result zip sits in the request's files folder; the first .xlsx entry is opened, and
        // get throws if there is none.
        try (ZipFile zip = new ZipFile(new File(ExecutionEngine.getRequestFilesFolder(requestId), ExecutionEngine.RESULT_ZIP));
             Workbook workbook = WorkbookFactory.create(zip.getInputStream(zip.stream().filter(entry -> entry.getName().endsWith(".xlsx")).findFirst().get())))
        {
            // The report sheet must contain the SOURCE_NAME of the record edited in test 6.
            assertTrue(StreamSupport.stream(workbook.getSheet("Report").spliterator(), false)
                .anyMatch(row -> StreamSupport.stream(row.spliterator(), false).anyMatch(cell -> "L1 2024-02-01".equals(cell.getStringCellValue()))));
        }
    }

    /**
     * An administrator holding a licence of the module GL.
     */
    private static void actAsPlanner() throws Exception
    {
        // The planner user and the module fix are created once and reused by every later test.
        if (sPlannerId == null)
        {
            sPlannerId = ModelTestSupport.createUser("planner");
            // the plug-in's modules are registered at its install only while a licence is held; the
            // modules of other test plug-ins of the type would clash by code
            update("DELETE FROM css.MODULE WHERE PLUGIN_ID IN (SELECT PLUGIN_ID FROM css.PLUGIN WHERE APPLICATION_TYPE = ? AND CODE <> 'CSSTEST')", TYPE.name());
            // NOT EXISTS inserts GL only when the CSSTEST plug-in has no module yet, so repeated
            // runs against one database add no duplicate.
            update("INSERT INTO css.MODULE (MODULE_ID, PLUGIN_ID, CODE, NAME, IS_ACTIVE, SECURITY_OVERRIDDEN)"
                + " SELECT nextval('css.configuration_seq'), PLUGIN_ID, 'GL', 'General Ledger', 'Y', 'N' FROM css.PLUGIN p WHERE CODE = 'CSSTEST'"
                + " AND NOT EXISTS (SELECT 1 FROM css.MODULE m WHERE m.PLUGIN_ID = p.PLUGIN_ID)");
        }
        ModelTestSupport.actAs(sPlannerId, "planner", true);
        // A GL licence for the type replaces the plug-in-less licence placed by the earlier tests.
        ModelTestSupport.placeLicence(null, List.of("GL"));
    }

    /**
     * A new plan with the step GL-JOURNAL; that step.
     */
    private static PlanStepDataObject planStep()
    {
        PlanStepDataObject step = new PlanStepDataObject();
        step.setModuleCode("GL");
        step.setStepCode("JOURNAL");
        step.setSequenceNum(1);
        step.setFilters(List.of());
        step.setRecordData(Map.of());
        PlanWithStepsObject plan = new PlanWithStepsObject();
        plan.setName("Plan " + System.nanoTime());
        plan.setApplicationType(TYPE);
        plan.setLanguage("US");
        plan.setSteps(List.of(step));
        Long planId = new PlanAPI().create(plan).getPlanId();
        // The new plan has exactly one step, so the first item of the query by plan id is that
        // step.
        return new PlanStepAPI().getDataObjectsByQueryAndOrderCriteria(
            PlanStepDBRow.getTableDef().createQueryCriteria().andEqual(PlanStepDBRow.PLANID_INDEX, planId), null, null).getItems().get(0);
    }

    private static EnvironmentPropertyDataObject property(String pCode, String pValue)
    {
        EnvironmentPropertyDataObject property = new EnvironmentPropertyDataObject();
        property.setPropertyCode(pCode);
        property.setPropertyValue(pValue);
        return property;
    }

    /**
     * The field values of the step's records in its plan.
     */
    private static List<Map<String, String>> stepData(PlanStepDataObject pStep)
    {
        // Field values are returned in the order the API gives the records, which the assertions
        // by index rely on.
        return new PlanStepAPI().getPlanStepData(pStep.getPlanId(), pStep.getPlanStepId(), null).stream().map(DisplayDataRecord::getFieldValues).toList();
    }

    private static void awaitCompleted(long pRequestId) throws Exception
    {
        String status = null;
        // Polls every 500 ms for at most 240 rounds (120 s) and stops early on COMPLETED or
        // FAILED; FAILED, a timeout, or no row (null) all fail the assertion.
        for (int i = 0; i < 240 && !"COMPLETED".equals(status) && !"FAILED".equals(status); i++)
        {
            Thread.sleep(500);
            status = query("SELECT REQUEST_STATUS FROM css.REQUEST WHERE REQUEST_ID = ?", pRequestId);
        }
        assertEquals("COMPLETED", status);
    }

    private static void placeLicence() throws Exception
    {
        LicenseDetails licence = new LicenseDetails();
        licence.setCustomerName("Test");
        licence.setInternalKey("test");
        ModelTestSupport.setLicence(licence);
    }

    private static long plan() throws Exception
    {
        // Plans here are inserted directly, bypassing PlanAPI, so these requests need no user with
        // permissions.
        long id = next("configuration_seq");
        update("INSERT INTO css.PLAN (PLAN_ID, NAME, APPLICATION_TYPE, LANGUAGE, SECURITY_OVERRIDDEN) VALUES (?, ?, ?, 'US', 'N')",
            id, "Plan " + id, TYPE.name());
        return id;
    }

    private static long migration(long pPlanId) throws Exception
    {
        long id = next("configuration_seq");
        update("INSERT INTO css.PLAN_MIGRATION (PLAN_MIGRATION_ID, PLAN_ID, NAME, ERROR_POLICY) VALUES (?, ?, ?, 'NONE')", id, pPlanId, "Migration " + id);
        return id;
    }

    private static long request(long pPlanId, long pMigrationId, String pStatus) throws Exception
    {
        // Request ids and input ids come from css_execution_seq, while plans and migrations use
        // configuration_seq.
        long id = next("css_execution_seq");
        update("INSERT INTO css.REQUEST (REQUEST_ID, NAME, APPLICATION_TYPE, RUN_TYPE, REQUEST_STATUS, TRIGGER_TYPE, PLAN_ID, PLAN_MIGRATION_ID,"
            + " CREATED_BY, REQUESTED_ON) VALUES (?, ?, ?, 'MIGRATION', ?, 'MANUAL', ?, ?, 'flex_internal_user', CURRENT_TIMESTAMP)",
            id, "Request " + id, TYPE.name(), pStatus, pPlanId, pMigrationId);
        // These three inputs are what ExecutionContextFactory reads in test 3 and what the child
        // process runs in test 4.
        input(id, "MIGRATION_STEPS", "[{\"moduleCode\":\"M\",\"moduleStepCode\":\"M-STEP\",\"entityName\":\"E1\"}]");
        input(id, "MIGRATION_PROPERTIES", "{\"P1\":\"V1\"}");
        input(id, "RUN_OPTIONS", "{\"LANGUAGE\":\"US\",\"OPTION\":\"Y\"}");
        return id;
    }

    private static void input(long pRequestId, String pCode, String pData) throws Exception
    {
        update("INSERT INTO css.REQUEST_INPUT (REQUEST_INPUT_ID, REQUEST_ID, CODE, INPUT_DATA) VALUES (?, ?, ?, ?)", next("css_execution_seq"), pRequestId, pCode, pData);
    }

    private static long execution(long pRequestId) throws Exception
    {
        long id = next("css_execution_seq");
        // Uses the active version id from the cache, so the plug-in must already be installed, as
        // test 2 checks.
        update("INSERT INTO css.EXECUTION (EXECUTION_ID, REQUEST_ID, PLUGIN_VERSION_ID, EXECUTION_STATUS) VALUES (?, ?, ?, 'RUNNING')",
            id, pRequestId, ActivePluginDetailsCache.singleton().getActivePluginDetails(TYPE).getActivePluginVersionId());
        return id;
    }

    private static long next(String pSequence) throws Exception
    {
        // The sequence name is bound as a parameter and qualified with css., and the result is
        // parsed from its string form.
        return Long.parseLong(query("SELECT nextval(?)", "css." + pSequence));
    }

    private static String query(String pSql, Object... pArgs) throws Exception
    {
        try (Connection connection = FlexTransaction.openConnection(); PreparedStatement ps = connection.prepareStatement(pSql))
        {
            for (int i = 0; i < pArgs.length; i++)
            {
                ps.setObject(i + 1, pArgs[i]);
            }
            try (ResultSet rs = ps.executeQuery())
            {
                // Returns the first column of the first row as a string, or null when there is no
                // row.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private static void update(String pSql, Object... pArgs) throws Exception
    {
        try (Connection connection = FlexTransaction.openConnection(); PreparedStatement ps = connection.prepareStatement(pSql))
        {
            for (int i = 0; i < pArgs.length; i++)
            {
                ps.setObject(i + 1, pArgs[i]);
            }
            ps.executeUpdate();
        }
    }

    /**
     * plugin.json; lib/testplugin.jar with the test plug-in's classes; and as the core jar a jar
     * whose class path is this test's class path (core and its libraries).
     */
    private static void writePluginZip(Path pZip) throws Exception
    {
        // The root of the test class output that holds TestEnvironment, from which the testplugin
        // package folder is taken.
        Path classes = Path.of(TestEnvironment.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path pluginClasses = classes.resolve("jaltenix/css/model/testplugin");
        Path pluginJar = Files.createTempFile("testplugin", ".jar");
        // Files.list reads only the direct entries of the testplugin folder, so classes in
        // subfolders are not added.
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(pluginJar)); Stream<Path> files = Files.list(pluginClasses))
        {
            for (Path file : files.collect(Collectors.toList()))
            {
                // Entry names are relative to the class root with / separators, keeping the
                // package path, for example jaltenix/css/model/testplugin/TestEnvironment.class.
                jar.putNextEntry(new ZipEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
                jar.write(Files.readAllBytes(file));
            }
        }
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Lists every class path entry of this JVM as a URI separated by spaces, so loading the
        // core jar brings in the core classes and their libraries.
        manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
            .map(entry -> Path.of(entry).toUri().toString()).collect(Collectors.joining(" ")));
        Path coreJar = Files.createTempFile("core", ".jar");
        try (OutputStream out = Files.newOutputStream(coreJar); JarOutputStream jar = new JarOutputStream(out, manifest))
        {
            // The core jar contains only the manifest.
            jar.flush();
        }
        // Unlike the plug-in of ModelTestSupport, this one has code CSSTEST and real MIGRATION and
        // REPORT implementations.
        String pluginJson = "{\"code\":\"CSSTEST\",\"name\":\"Test\",\"applicationType\":\"" + TYPE.name() + "\",\"version\":\"1.0\","
            + "\"description\":\"Test plug-in\",\"metadataSourceImpl\":\"" + TestPluginMetadataSource.class.getName() + "\","
            + "\"environmentImpl\":\"" + TestEnvironment.class.getName() + "\","
            + "\"operations\":[{\"type\":\"MIGRATION\",\"impl\":\"" + TestMigrateOperation.class.getName() + "\"},"
            + "{\"type\":\"REPORT\",\"impl\":\"" + TestReportOperation.class.getName() + "\"}]}";
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(pZip)))
        {
            zip.putNextEntry(new ZipEntry("plugin.json"));
            zip.write(pluginJson.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("lib/testplugin.jar"));
            zip.write(Files.readAllBytes(pluginJar));
            // Stored in lib, and after install it is expected under the version's core folder, as
            // test 2 checks.
            zip.putNextEntry(new ZipEntry("lib/ConfigSnapshotCore-test.jar"));
            zip.write(Files.readAllBytes(coreJar));
        }
    }
}
