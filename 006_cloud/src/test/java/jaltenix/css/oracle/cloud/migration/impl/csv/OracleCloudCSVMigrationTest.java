package jaltenix.css.oracle.cloud.migration.impl.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.css.core.common.ProcessStatusEnum;
import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationStepObjectResult;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.groovy.functions.MigrationFunctionsContext;
import jaltenix.css.oracle.cloud.migration.MigrationOracleCloudFunctions;
import jaltenix.css.plugin.input.PluginStepMigrationInput;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Migrates a record into a CSV file, zips it with its metadata XML and uploads the package to a
 * local stand-in of the setup CSV import service.
 */
class OracleCloudCSVMigrationTest {

    private static final Pattern CONTENT = Pattern.compile("<typ:content>([^<]*)</typ:content>");
    @TempDir
    Path mExecutionRoot;
    private HttpServer mServer;
    private final Map<String, String> mUploadedEntries = new TreeMap<>();

    @BeforeEach
    void startServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/fsmService/SetupCsvImportService", exchange -> {
            Matcher matcher = CONTENT.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(matcher.find());
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(matcher.group(1))))) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    mUploadedEntries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            byte[] bytes = ("<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body>"
                    + "<typ:importSetupCsvPackageResponse xmlns:typ=\"http://xmlns.oracle.com/apps/setup/csvimport/types/\">"
                    + "<typ:status>SUCCESS</typ:status><typ:log>Imported 0 rows</typ:log></typ:importSetupCsvPackageResponse>"
                    + "</env:Body></env:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mServer.start();
    }

    @AfterEach
    void stopServer() {
        mServer.stop(0);
    }

    @Test
    void zipsTheCsvFilesWithTheirMetadataXmlAndUploadsThem() {
        Map<String, Serializable> props = new HashMap<>();
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_INSTANCE_URL, "http://localhost:" + mServer.getAddress().getPort());
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_USERNAME, "setup");
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_PASSWORD, "secret");
        ActionDetail type = new ActionDetail();
        type.setSequenceNo(1);
        type.setApiFieldName("LookupType");
        type.setCSSFieldsList(List.of("LOOKUP_TYPE"));
        ActionDetail meaning = new ActionDetail();
        meaning.setSequenceNo(2);
        meaning.setApiFieldName("Meaning");
        meaning.setCSSFieldsList(List.of("LOOKUP_TYPE"));
        meaning.setConstantValue("\"Color of \" + FIELD1");
        LevelAction action = new LevelAction();
        action.setActions("I");
        action.setActionDetails(List.of(type, meaning));
        MigrationLevel level = new MigrationLevel();
        level.setStepName("LOOKUP_TYPES");
        level.setCsvFileName("LookupTypes");
        level.setLevelActions(List.of(action));
        MigrationObject migrationObject = new MigrationObject();
        migrationObject.setName("Lookups");
        migrationObject.setCoreModuleName("FND");
        migrationObject.setStepName("LOOKUPS");
        migrationObject.setMigrationLevels(List.of(level));
        ModuleStepField field = new ModuleStepField();
        field.setCode("LOOKUP_TYPE");
        field.setDataType(DataTypeEnum.String);
        TopLevelBaseModuleStep topLevelStep = new TopLevelBaseModuleStep();
        topLevelStep.setCode("LOOKUP_TYPES");
        topLevelStep.setFields(List.of(field));
        ModuleStep moduleStep = new ModuleStep();
        moduleStep.setBaseTopLevelStepObject(topLevelStep);
        MigrationStep step = new MigrationStep();
        step.setModuleCode("FND");
        step.setCode("LOOKUPS");
        step.setModuleStep(moduleStep);
        step.setPluginStep(new PluginStepMigrationInput());
        DataRecord record = new DataRecord(topLevelStep);
        record.addRecordField("LOOKUP_TYPE", "COLOR");
        MigrationExecutionContext context = new MigrationExecutionContext();
        context.setExecutionRootDirectory(mExecutionRoot.toString());
        OracleCloudCSVMigration migration = new OracleCloudCSVMigration(new OracleCloudEnvironment("cloud", props),
                binding(), migrationObject, context, List.of());

        MigrationStepObjectResult result = migration.migrate(List.of(record), step);

        assertEquals(ProcessStatusEnum.SUCCESS, result.getStatus(), String.valueOf(result.getErrors()));
        assertEquals(List.of("ASM_SETUP_CSV_METADATA.xml", "LookupTypes.csv"), List.copyOf(mUploadedEntries.keySet()));
        assertEquals("\"LookupType\",\"Meaning\"\n\"COLOR\",\"Color of COLOR\"\n", mUploadedEntries.get("LookupTypes.csv"));
        String xml = mUploadedEntries.get("ASM_SETUP_CSV_METADATA.xml");
        assertTrue(xml.contains("<CsvFile level=\"LOOKUP_TYPES\" name=\"LookupTypes.csv\">"), xml);
        assertTrue(xml.contains("<Attribute name=\"Meaning\"/>"), xml);
    }

    /**
     * A binding with COMMON bound, as the migration binding factory makes it.
     */
    private static MigrationGroovyBinding binding() {
        MigrationGroovyBinding binding = new MigrationGroovyBinding(new HashMap<>());
        MigrationOracleCloudFunctions common = new MigrationOracleCloudFunctions(new MigrationFunctionsContext());
        common.setBinding(binding);
        binding.setVariable(common.getVariableName(), common);
        return binding;
    }
}
