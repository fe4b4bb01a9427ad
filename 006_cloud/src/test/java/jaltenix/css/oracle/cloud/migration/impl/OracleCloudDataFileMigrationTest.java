package jaltenix.css.oracle.cloud.migration.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationUploadResponseObject;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.groovy.functions.MigrationFunctionsContext;
import jaltenix.css.oracle.cloud.migration.MigrationOracleCloudFunctions;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.oracle.cloud.migration.impl.datafile.rest.OracleCloudDataFileUploader;
import jaltenix.stubs.oraclecloud.OracleCloudStandIn;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writes the .dat file of a data file migration and uploads it to the Oracle Cloud stand-in's ERP
 * integration REST resource and import/export files SOAP service, whose import fails a row.
 */
class OracleCloudDataFileMigrationTest {

    /**
     * JUnit gives each test a new empty directory, so the file walk below only sees files written
     * by this test.
     */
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

    private OracleCloudDataFileMigration migration() {
        Map<String, Serializable> props = new HashMap<>();
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_INSTANCE_URL, mStandIn.getUrl());
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_USERNAME, "CLOUD.ADMIN");
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_PASSWORD, "Welcome1");

        ActionDetail code = new ActionDetail();
        code.setSequenceNo(1);
        code.setApiFieldName("ProfileOptionCode");
        ActionDetail value = new ActionDetail();
        value.setSequenceNo(2);
        value.setApiFieldName("ProfileOptionValue");
        LevelAction action = new LevelAction();
        // The details are listed value first, but their sequence numbers put ProfileOptionCode at
        // 1 and ProfileOptionValue at 2.
        action.setActionDetails(List.of(value, code));
        MigrationLevel level = new MigrationLevel();
        level.setStepName("PROFILE_VALUES");
        level.setCsvFileName("ProfileValues");
        level.setLevelActions(List.of(action));
        MigrationObject migrationObject = new MigrationObject();
        migrationObject.setName("Profile Values");
        migrationObject.setCoreModuleName("FND");
        migrationObject.setStepName("PROFILES");
        migrationObject.setMigrationLevels(List.of(level));

        MigrationExecutionContext context = new MigrationExecutionContext();
        context.setExecutionRootDirectory(mExecutionRoot.toString());
        // The empty list is the last constructor argument, and binding() supplies the COMMON
        // functions.
        return new OracleCloudDataFileMigration(new OracleCloudEnvironment("cloud", props), binding(),
                migrationObject, context, List.of());
    }

    @Test
    void readsAnImportWithErrorsAsError() throws Exception {
        OracleCloudDataFileMigration migration = migration();
        // This step writes the .dat file under the execution root; the test passes null as its
        // argument.
        migration.beforeMetadataProcessing(null);
        try (Stream<Path> files = Files.walk(mExecutionRoot)) {
            // Takes the first .dat file found; orElseThrow fails the test if none was written.
            Path dat = files.filter(f -> f.toString().endsWith(".dat")).findFirst().orElseThrow();
            // a value longer than the stand-in's column fails to import
            Files.writeString(dat, "FND_DIAGNOSTICS|" + "Y".repeat(300) + System.lineSeparator(), StandardOpenOption.APPEND);
        }

        // Sends the written file with an empty map and a null second argument.
        MigrationUploadResponseObject response = migration.processCSVFiles(Map.of(), null);

        assertEquals("ERROR", response.getStatus());
        // The user logs are also the failure message, so a mismatch shows the full log.
        assertTrue(response.getUserLogs().endsWith("INFO: Error count:1"), response.getUserLogs());
    }

    @Test
    void readsAnImportLogWhoseSpacesAreMangledAsSuccess() {
        // The log words run together without spaces, yet the status is still read as SUCCESS.
        assertEquals("SUCCESS", OracleCloudDataFileUploader.deriveStatus("Import process completedSUCCESSINFO: Error count:0"));
    }

    /**
     * A binding with COMMON bound, as the migration binding factory makes it.
     */
    private static MigrationGroovyBinding binding() {
        // Starts from an empty variable map and binds the functions object under its own
        // getVariableName().
        MigrationGroovyBinding binding = new MigrationGroovyBinding(new HashMap<>());
        MigrationOracleCloudFunctions common = new MigrationOracleCloudFunctions(new MigrationFunctionsContext());
        common.setBinding(binding);
        binding.setVariable(common.getVariableName(), common);
        return binding;
    }
}
