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

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writes the .dat file of a data file migration and uploads it to local stand-ins of the ERP
 * integration REST resource and the import/export files SOAP service.
 */
class OracleCloudDataFileMigrationTest {

    @TempDir
    Path mExecutionRoot;
    private HttpServer mServer;
    private JSONObject mUpload;
    private String mImportRequest;
    private String mImportResult;

    @BeforeEach
    void startServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/fscmRestApi/resources/latest/erpintegrations", exchange -> {
            mUpload = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            respond(exchange, "application/json", "{\"DocumentId\":\"4711\"}");
        });
        mServer.createContext("/fndAppCoreServices/FndManageImportExportFilesService", exchange -> {
            mImportRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            respond(exchange, "text/xml", "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body>"
                    + "<ns0:processUserProfileValuesFileResponse xmlns:ns0=\"http://xmlns.oracle.com/oracle/apps/fnd/applcore/webservices/types/\">"
                    + "<ns0:result>" + mImportResult + "</ns0:result></ns0:processUserProfileValuesFileResponse></env:Body></env:Envelope>");
        });
        mServer.start();
    }

    @AfterEach
    void stopServer() {
        mServer.stop(0);
    }

    private static void respond(HttpExchange pExchange, String pContentType, String pBody) throws IOException {
        byte[] bytes = pBody.getBytes(StandardCharsets.UTF_8);
        pExchange.getResponseHeaders().add("Content-Type", pContentType);
        pExchange.sendResponseHeaders(200, bytes.length);
        pExchange.getResponseBody().write(bytes);
        pExchange.close();
    }

    private OracleCloudDataFileMigration migration() {
        Map<String, Serializable> props = new HashMap<>();
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_INSTANCE_URL, "http://localhost:" + mServer.getAddress().getPort());
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_USERNAME, "loader");
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_PASSWORD, "secret");

        ActionDetail code = new ActionDetail();
        code.setSequenceNo(1);
        code.setApiFieldName("ProfileOptionCode");
        ActionDetail value = new ActionDetail();
        value.setSequenceNo(2);
        value.setApiFieldName("ProfileOptionValue");
        LevelAction action = new LevelAction();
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
        return new OracleCloudDataFileMigration(new OracleCloudEnvironment("cloud", props), binding(),
                migrationObject, context, List.of());
    }

    @Test
    void uploadsTheDatFileAndReadsASuccessfulImport() {
        mImportResult = "Import process completed successfully\nINFO: Total records processed:0\nINFO: Error count:0";
        OracleCloudDataFileMigration migration = migration();

        migration.beforeMetadataProcessing(null);
        MigrationUploadResponseObject response = migration.processCSVFiles(Map.of(), null);

        assertEquals("SUCCESS", response.getStatus(), response.getDetailedLogs());
        assertEquals("Data File Import Details", response.getUploadDetailsName());
        assertEquals("uploadFileToUCM", mUpload.getString("OperationName"));
        assertTrue(mUpload.getString("FileName").matches("ProfileValues_\\d{2}_[A-Z]{3}_\\d{4}_\\d{2}_\\d{2}_\\d{2}\\.dat"), mUpload.getString("FileName"));
        // The columns come from the level's API field names in sequence order, pipe-delimited.
        assertEquals("ProfileOptionCode|ProfileOptionValue" + System.lineSeparator(),
                new String(Base64.getDecoder().decode(mUpload.getString("DocumentContent")), StandardCharsets.UTF_8));
        assertTrue(mImportRequest.contains("<typ:userProfilesFileID>4711</typ:userProfilesFileID>"), mImportRequest);
    }

    @Test
    void readsAnImportWithErrorsAsError() {
        mImportResult = "Import process completed successfully\nINFO: Error count:2";
        OracleCloudDataFileMigration migration = migration();

        migration.beforeMetadataProcessing(null);
        MigrationUploadResponseObject response = migration.processCSVFiles(Map.of(), null);

        assertEquals("ERROR", response.getStatus());
        assertEquals("INFO: Error count:2", response.getUserLogs());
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
