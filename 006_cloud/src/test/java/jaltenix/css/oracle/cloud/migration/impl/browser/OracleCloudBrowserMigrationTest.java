package jaltenix.css.oracle.cloud.migration.impl.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jaltenix.css.core.common.ProcessStatusEnum;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationStepObjectResult;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.oracle.cloud.metadata.OracleCloudMetadataSource;
import jaltenix.css.oracle.cloud.migration.CSSOracleCloudStepTypeFactory;
import jaltenix.css.oracle.cloud.migration.OracleCloudMigrationBindingFactory;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginStepMigrationInput;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.stubs.oraclecloud.OracleCloudStandIn;

import java.io.Serializable;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in's BROWSER migration WS-LOCATIONS (its shipped metadata) run in headless Chromium on
 * the Fusion pages of the Oracle Cloud stand-in. The environment runs the migration's BI reads
 * (the flexfield's segments) on the stand-in's database itself.
 */
class OracleCloudBrowserMigrationTest {

    @TempDir
    Path mRoot;
    private OracleCloudStandIn mStandIn;

    @BeforeEach
    void start() throws Exception {
        mStandIn = new OracleCloudStandIn(0);
    }

    @AfterEach
    void stop() {
        mStandIn.stop();
    }

    /**
     * The Oracle Cloud environment of the stand-in whose SQL runs on the stand-in's database.
     */
    private class StandInDatabaseEnvironment extends OracleCloudEnvironment {
        StandInDatabaseEnvironment(Map<String, Serializable> pProperties) {
            super("cloud", pProperties);
        }

        @Override
        public <T> List<T> fetchDataForSql(String pSql, Function<Map<String, Object>, T> pRowMapper) throws EnvironmentFetchingException {
            List<T> rows = new ArrayList<>();
            try (Connection connection = mStandIn.getConnection(); Statement statement = connection.createStatement();
                 ResultSet result = statement.executeQuery(pSql)) {
                ResultSetMetaData columns = result.getMetaData();
                while (result.next()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int i = 1; i <= columns.getColumnCount(); i++) {
                        row.put(columns.getColumnLabel(i), result.getObject(i));
                    }
                    rows.add(pRowMapper.apply(row));
                }
            } catch (Exception e) {
                throw new EnvironmentFetchingException(e);
            }
            return rows;
        }

        @Override
        public String getLanguageDisplayName(String pLanguage) {
            return pLanguage;
        }
    }

    @Test
    void entersEachLocationThroughScopeAddressListOfValuesAndFlexfield() throws Exception {
        Map<String, Serializable> properties = new HashMap<>();
        properties.put(OracleCloudEnvironment.CSSORACLECLOUD_INSTANCE_URL, mStandIn.getUrl());
        properties.put(OracleCloudEnvironment.CSSORACLECLOUD_USERNAME, "CLOUD.ADMIN");
        properties.put(OracleCloudEnvironment.CSSORACLECLOUD_PASSWORD, "Welcome1");
        OracleCloudEnvironment environment = new StandInDatabaseEnvironment(properties);
        MetadataCache metadata = new MetadataCache(new OracleCloudMetadataSource(), "test");
        ModuleStep moduleStep = metadata.getModuleStep("WS", "LOCATIONS");
        MigrationObject migrationObject = metadata.getMigrationStep("WS", "LOCATIONS").get(0);
        List<DataRecord> records = List.of(
            record(moduleStep, "HQ", "Head Office", "Common Set", "Address Line 1: 1 Main Street\nCity: Springfield\nCountry: United States",
                   "Site Number: 7\nLocation Type: Office\nFloors: 12"),
            record(moduleStep, "SHOP", "Corner Shop", "Common Set", "Address Line 1: 2 High Street\nCity: Leeds\nCountry: United Kingdom",
                   "Site Number: 8\nLocation Type: Retail\nStore Size: Large"));
        PluginStepMigrationInput pluginStep = new PluginStepMigrationInput();
        pluginStep.setModuleCode("WS");
        pluginStep.setModuleStepCode("LOCATIONS");
        MigrationStep step = new MigrationStep();
        step.setModuleStep(moduleStep);
        step.setPluginStep(pluginStep);
        step.setMigrationObjects(List.of(migrationObject));
        step.setCode("LOCATIONS");
        step.setModuleCode("WS");
        step.setName("Locations");
        step.setTotalRecordCount(records.size());
        step.setMigrationRecords(records);
        PluginDataSourceInput target = new PluginDataSourceInput();
        target.setName("cloud");
        target.setProperties(properties);
        target.setSecureValues(new ArrayList<>());
        MigrationExecutionContext context = new MigrationExecutionContext();
        context.setExecutionRootDirectory(mRoot.toString());
        context.setApplicationRootDirectory(mRoot.toString());
        context.setDataSources(List.of(target));
        context.addReplacementToken("Language", "US");

        MigrationStepObjectResult result = new CSSOracleCloudStepTypeFactory().get(migrationObject, environment,
                new OracleCloudMigrationBindingFactory(metadata, context).get(step, migrationObject, environment), context, List.of())
            .migrate(records, step);

        assertEquals(ProcessStatusEnum.SUCCESS, result.getStatus(), String.valueOf(result.getErrors()));
        assertEquals(List.of(List.of("HQ", "Head Office", "Common Set", "1 Main Street", "Springfield", "US", "Office", "7", "-", "12"),
                             List.of("SHOP", "Corner Shop", "Common Set", "2 High Street", "Leeds", "GB", "Retail", "8", "Large", "-")),
                     rows("SELECT LOCATION_CODE, LOCATION_NAME, SET_NAME, ADDRESS_LINE_1, CITY, COUNTRY_CODE, ATTRIBUTE_CATEGORY,"
                          + " ATTRIBUTE1, NVL(ATTRIBUTE2, '-'), NVL(ATTRIBUTE3, '-') FROM FUSION_UI_LOCATIONS ORDER BY LOCATION_CODE"));
        assertEquals(List.of(List.of("Common Set"), List.of("Common Set")), rows("SELECT SCOPE_VALUE FROM FUSION_UI_TASK_SCOPES ORDER BY SELECTION_ID"));
    }

    private static DataRecord record(ModuleStep pStep, String... pValues) {
        DataRecord record = new DataRecord(pStep.getBaseTopLevelStepObject());
        String[] fields = {"LOCATION_CODE", "LOCATION_NAME", "SET_NAME", "ADDRESS", "LOCATION_DFF"};
        for (int i = 0; i < fields.length; i++) {
            record.addRecordField(fields[i], pValues[i]);
        }
        return record;
    }

    private List<List<String>> rows(String pSql) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        try (Connection connection = mStandIn.getConnection(); Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery(pSql)) {
            while (result.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    row.add(result.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
