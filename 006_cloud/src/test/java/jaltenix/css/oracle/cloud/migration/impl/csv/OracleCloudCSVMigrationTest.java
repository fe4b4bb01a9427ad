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
import jaltenix.stubs.oraclecloud.OracleCloudStandIn;

import java.io.Serializable;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Migrates a record into a CSV file, zips it with its metadata XML and uploads the package to the
 * Oracle Cloud stand-in's setup CSV import service.
 */
class OracleCloudCSVMigrationTest {

    @TempDir
    Path mExecutionRoot;
    private OracleCloudStandIn mStandIn;

    @BeforeEach
    void startServer() throws Exception {
        mStandIn = new OracleCloudStandIn(0);
    }

    @AfterEach
    void stopServer() {
        mStandIn.stop();
    }

    @Test
    void zipsTheCsvFilesWithTheirMetadataXmlAndUploadsThem() throws Exception {
        Map<String, Serializable> props = new HashMap<>();
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_INSTANCE_URL, mStandIn.getUrl());
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_USERNAME, "CLOUD.ADMIN");
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_PASSWORD, "Welcome1");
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
        // the stand-in found the CSV file through the metadata XML and applied its row
        try (Connection connection = mStandIn.getConnection();
             ResultSet rs = connection.createStatement().executeQuery("SELECT meaning FROM fnd_lookup_types WHERE lookup_type = 'COLOR'")) {
            assertTrue(rs.next());
            assertEquals("Color of COLOR", rs.getString(1));
        }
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
