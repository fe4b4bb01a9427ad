package jaltenix.css.model.execution;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.css.core.common.PluginOperationEnum;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.cache.ActivePluginDetailsCache;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.RequestDBAccess;
import jaltenix.css.model.plugin.ActivePluginDetails;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.LicenseDetails;
import jaltenix.css.model.pojo.ResubmitRequestInput;
import jaltenix.css.model.pojo.ResubmitRequestStepBehavior;
import jaltenix.css.model.testplugin.TestEnvironment;
import jaltenix.css.model.testplugin.TestMigrateOperation;
import jaltenix.ff.common.core.context.FlexContext;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server started on a temporary application root with a test plug-in zip in its plugins
 * folder; PostgreSQL from the flex.jdbc.* properties.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PluginExecutionTest
{
    private static final CSSApplicationTypeEnum TYPE = CSSApplicationTypeEnum.CSSORACLEEBS;
    private static Path sPlugins;

    @BeforeAll
    static void startServer() throws Exception
    {
        Path appRoot = Files.createTempDirectory("css-app");
        System.setProperty(CSSServer.APP_ROOT_PROPERTY, appRoot.toString());
        sPlugins = Files.createDirectories(appRoot.resolve("plugins"));
        writePluginZip(sPlugins.resolve("testplugin.zip"));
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
        setLicence(null);
        long planId = plan();
        long requestId = request(planId, migration(planId), "COMPLETED");
        try (FlexTransaction transaction = new FlexTransaction("test", "resubmit", null))
        {
            ResubmitRequestInput input = new ResubmitRequestInput();
            input.setOriginalRequestId(requestId);
            input.setResubmitStepBehavior(ResubmitRequestStepBehavior.ALL);
            Throwable e = assertThrows(RuntimeException.class, () -> new RequestDBAccess(transaction).resubmitRequest(input));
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
        for (int i = 0; i < 60 && Files.exists(sPlugins.resolve("testplugin.zip")); i++)
        {
            Thread.sleep(500);
        }
        assertFalse(Files.exists(sPlugins.resolve("testplugin.zip")));
        assertTrue(Files.exists(sPlugins.resolve("CSSTEST/1.0/core/ConfigSnapshotCore-test.jar")));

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
        placeLicence();
        long planId = plan();
        long requestId = request(planId, migration(planId), "RUNNING");
        long executionId = execution(requestId);
        try (FlexTransaction transaction = new FlexTransaction("test", "context", null))
        {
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
        long requestId = request(planId, migration(planId), "READY");
        String status = null;
        for (int i = 0; i < 240 && !"COMPLETED".equals(status) && !"FAILED".equals(status); i++)
        {
            Thread.sleep(500);
            status = query("SELECT REQUEST_STATUS FROM css.REQUEST WHERE REQUEST_ID = ?", requestId);
        }
        assertEquals("COMPLETED", status);
        String stepStatus = query("SELECT OUTPUT_DATA FROM css.REQUEST_OUTPUT WHERE REQUEST_ID = ? AND CODE = 'STEP_STATUS'", requestId);
        assertTrue(stepStatus.contains("\"M-STEP\":\"SUCCESS\""), stepStatus);
        assertNotEquals(String.valueOf(ProcessHandle.current().pid()), stepStatus.replaceAll(".*\"pid\":(\\d+).*", "$1"));
    }

    private static void placeLicence() throws Exception
    {
        LicenseDetails licence = new LicenseDetails();
        licence.setCustomerName("Test");
        licence.setInternalKey("test");
        setLicence(licence);
    }

    private static void setLicence(LicenseDetails pLicence) throws Exception
    {
        Field field = LicenseCache.class.getDeclaredField("mLicense");
        field.setAccessible(true);
        field.set(LicenseCache.singleton(), pLicence);
    }

    private static long plan() throws Exception
    {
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
        long id = next("css_execution_seq");
        update("INSERT INTO css.REQUEST (REQUEST_ID, NAME, APPLICATION_TYPE, RUN_TYPE, REQUEST_STATUS, TRIGGER_TYPE, PLAN_ID, PLAN_MIGRATION_ID,"
            + " CREATED_BY, REQUESTED_ON) VALUES (?, ?, ?, 'MIGRATION', ?, 'MANUAL', ?, ?, 'flex_internal_user', CURRENT_TIMESTAMP)",
            id, "Request " + id, TYPE.name(), pStatus, pPlanId, pMigrationId);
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
        update("INSERT INTO css.EXECUTION (EXECUTION_ID, REQUEST_ID, PLUGIN_VERSION_ID, EXECUTION_STATUS) VALUES (?, ?, ?, 'RUNNING')",
            id, pRequestId, ActivePluginDetailsCache.singleton().getActivePluginDetails(TYPE).getActivePluginVersionId());
        return id;
    }

    private static long next(String pSequence) throws Exception
    {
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
        Path classes = Path.of(TestEnvironment.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path pluginClasses = classes.resolve("jaltenix/css/model/testplugin");
        Path pluginJar = Files.createTempFile("testplugin", ".jar");
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(pluginJar)); Stream<Path> files = Files.list(pluginClasses))
        {
            for (Path file : files.collect(Collectors.toList()))
            {
                jar.putNextEntry(new ZipEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
                jar.write(Files.readAllBytes(file));
            }
        }
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
            .map(entry -> Path.of(entry).toUri().toString()).collect(Collectors.joining(" ")));
        Path coreJar = Files.createTempFile("core", ".jar");
        try (OutputStream out = Files.newOutputStream(coreJar); JarOutputStream jar = new JarOutputStream(out, manifest))
        {
            jar.flush();
        }
        String pluginJson = "{\"code\":\"CSSTEST\",\"name\":\"Test\",\"applicationType\":\"" + TYPE.name() + "\",\"version\":\"1.0\","
            + "\"description\":\"Test plug-in\",\"metadataSourceImpl\":\"jaltenix.css.model.testplugin.TestMetadataSource\","
            + "\"environmentImpl\":\"" + TestEnvironment.class.getName() + "\","
            + "\"operations\":[{\"type\":\"MIGRATION\",\"impl\":\"" + TestMigrateOperation.class.getName() + "\"}]}";
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(pZip)))
        {
            zip.putNextEntry(new ZipEntry("plugin.json"));
            zip.write(pluginJson.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("lib/testplugin.jar"));
            zip.write(Files.readAllBytes(pluginJar));
            zip.putNextEntry(new ZipEntry("lib/ConfigSnapshotCore-test.jar"));
            zip.write(Files.readAllBytes(coreJar));
        }
    }
}
