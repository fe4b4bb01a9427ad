/*
 * Makes sure the fixed set of PL/SQL packages exists and compiles in APPS, working through one
 * connection. ensurePackagesExist first switches the session to the APPS schema if needed, then
 * handles each definition in list order. A header is compiled only when ALL_OBJECTS lacks it, and
 * it must then exist, have no ERROR rows and be VALID, or that package's body is skipped. Body
 * scripts are tried in order until ALL_OBJECTS and ALL_ERRORS show a valid body. Compile failures
 * are logged, not thrown; catalog query errors and missing or empty scripts propagate as
 * SQLException.
 */
package jaltenix.css.oracle.ebs.environment;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Creates and compiles PL/SQL packages that are used by migration tooling objects.
 *
 * Package scripts are stored as SQL resources on the classpath under:
 * <pre>
 * metadata/api-packages/*.sql
 * </pre>
 *
 * Each script is executed as a single statement through JDBC. For every package the header
 * is compiled when missing, then the configured body scripts are tried in order until one
 * yields a valid package body.
 */
public final class ApiMigrationPackageManager {

    /**
     * Class logger.
     */
    private static final FlexLogger LOG = FlexLogger.getLogger(ApiMigrationPackageManager.class.getName());

    /**
     * Used both as the session's current schema and as the owner filter in every catalog query.
     */
    private static final String APPS_SCHEMA = "APPS";
    /**
     * Prepended to each script name to form the classpath resource path; some names contain
     * spaces.
     */
    private static final String RESOURCE_PREFIX = "metadata/api-packages/";

    /**
     * Active database connection. APPS schema access is expected but must be verified.
     */
    private final Connection mConnection;

    /**
     * objectName is looked up uppercased in ALL_OBJECTS; bodyResources lists alternative body
     * scripts in the order they are tried.
     */
    private record PackageDefinition(String objectName,
                                     String headerResource,
                                     List<String> bodyResources) {
    }

    /**
     * List order is the processing order, so headers and bodies are compiled one package at a time
     * in this sequence.
     */
    private static final List<PackageDefinition> PACKAGE_DEFINITIONS = List.of(
            new PackageDefinition("CSSHT_BEN_MIGRATION_API",
                                  "CSSHT_BEN_Migration_Package_Header.sql",
                                  List.of("CSSHT_BEN_Migration_Package_Body.sql",
                                          "CSSHT_BEN_Migration_Package_Body V2.sql")),
            new PackageDefinition("CSSHT_CONCURRENT_REQUEST",
                                  "CSSHT_CONCURRENT_REQUEST_Package_Header.sql",
                                  List.of("CSSHT_CONCURRENT_REQUEST_Package_Body.sql")),
            new PackageDefinition("CSSHT_FF_MIGRATION_API",
                                  "CSSHT_FF_Migration_Package_Header.sql",
                                  List.of("CSSHT_FF_Migration_Package_Body.sql")),
            new PackageDefinition("CSSHT_FND_MIGRATION_API",
                                  "CSSHT_FND_Migration_Package_Header.sql",
                                  List.of("CSSHT_FND_Migration_Package_Body.sql")),
            new PackageDefinition("CSSHT_FND_PROFILE_API",
                                  "CSSHT_FND_Profile_Package_Header.sql",
                                  List.of("CSSHT_FND_Profile_Package_Body.sql")),
            new PackageDefinition("CSSHT_HR_MIGRATION_API",
                                  "CSSHT_HR_Migration_Package_Header.sql",
                                  List.of("CSSHT_HR_Migration_Package_Body.sql",
                                          "CSSHT_HR_Migration_Package_Body - v2.sql",
                                          "CSSHT_HR_Migration_Package_Body - v3.sql",
                                          "CSSHT_HR_Migration_Package_Body - 12.2.sql",
                                          "CSSHT_HR_Migration_Package_Body - Alternative.sql")),
            new PackageDefinition("CSSHT_PAY_MIGRATION_API",
                                  "CSSHT_PAY_Migration_Package_Header.sql",
                                  List.of("CSSHT_PAY_Migration_Package_Body.sql")),
            new PackageDefinition("CSSHT_PER_MIGRATION_API",
                                  "CSSHT_PER_Migration_Package_Header.sql",
                                  List.of("CSSHT_PER_Migration_Package_Body.sql")),
            new PackageDefinition("CSSHT_PQH_MIGRATION_API",
                                  "CSSHT_PQH_Migration_Package_Header.sql",
                                  List.of("CSSHT_PQH_Migration_Package_Body.sql")),
            new PackageDefinition("CSSHT_MIGRATE_UTIL",
                                  "CSSHT_MIGRATE_UTIL_Header.sql",
                                  List.of("CSSHT_MIGRATE_UTIL_Body.sql"))
    );

    /**
     * A null connection is rejected here rather than at first use.
     */
    public ApiMigrationPackageManager(Connection pConnection) {
        mConnection = Objects.requireNonNull(pConnection, "connection");
    }

    /**
     * A package that fails only logs a warning and returns, so later packages are still processed;
     * only an SQLException stops the loop.
     */
    public void ensurePackagesExist() throws SQLException {
        String methodName = "ensurePackagesExist";
        LOG.logInfoEntering(methodName);

        // Runs before any script so that unqualified object names in the scripts resolve to APPS.
        ensureAppsSchema();

        for (PackageDefinition packageDefinition : PACKAGE_DEFINITIONS) {
            ensurePackage(packageDefinition);
        }

        LOG.logInfoExiting(methodName);
    }

    private void ensureAppsSchema() throws SQLException {
        if (isCurrentSchemaApps()) {
            return;
        }

        // Switch the session's current schema to APPS so the packages are created there
        LOG.logInfo("ensureAppsSchema", "Altering session to set CURRENT_SCHEMA to " + APPS_SCHEMA);
        try (Statement stmt = mConnection.createStatement()) {
            stmt.execute("ALTER SESSION SET CURRENT_SCHEMA = " + APPS_SCHEMA);
        }
    }

    private boolean isCurrentSchemaApps() throws SQLException {
        String sql = "SELECT SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA') FROM DUAL";
        try (Statement stmt = mConnection.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            // No row, or a schema other than APPS in any letter case, gives false.
            return rs.next() && APPS_SCHEMA.equalsIgnoreCase(rs.getString(1));
        }
    }

    private void ensurePackage(PackageDefinition pPackageDefinition) throws SQLException {
        String methodName = "ensurePackage";
        String objectName = pPackageDefinition.objectName();

        LOG.logInfo(methodName, "Ensuring package {0} in {1}", objectName, APPS_SCHEMA);

        // An existing header is neither recompiled nor checked for validity, so the body attempts
        // go ahead even over an invalid header.
        if (!objectExists(objectName, "PACKAGE")) {
            LOG.logInfo(methodName, "Package header for {0} does not exist in {1}; compiling {2}",
                        objectName, APPS_SCHEMA, pPackageDefinition.headerResource());
            // The header is abandoned only when the script failed to execute and the header is
            // still absent; a failed execute that still left the object present falls through to
            // the validity check.
            if (!compileScript(pPackageDefinition.headerResource()) &&
                    !objectExists(objectName, "PACKAGE")) {
                LOG.logWarning(methodName,
                               "Package header for {0} is not present after compiling {1}. Compilation errors: {2}",
                               objectName, pPackageDefinition.headerResource(), formatCompilationErrors(objectName, "PACKAGE"));
                return;
            }
            if (!isObjectValid(objectName, "PACKAGE")) {
                LOG.logWarning(methodName,
                               "Package header for {0} is invalid after compiling {1}. Compilation errors: {2}",
                               objectName, pPackageDefinition.headerResource(), formatCompilationErrors(objectName, "PACKAGE"));
                return;
            }
        } else {
            LOG.logInfo(methodName, "Package header for {0} already exists in {1}; skipping header compilation",
                        objectName, APPS_SCHEMA);
        }

        for (String bodyResource : pPackageDefinition.bodyResources()) {
            LOG.logInfo(methodName, "Compiling package body for {0} using {1}", objectName, bodyResource);
            // The boolean result is ignored, because success is judged only by the catalog state
            // checked next.
            compileScript(bodyResource);

            if (isObjectValid(objectName, "PACKAGE BODY")) {
                LOG.logInfo(methodName, "Compiled valid package body for {0} using {1}", objectName, bodyResource);
                return;
            }

            LOG.logFine(methodName,
                        "Package body for {0} is not valid after compiling {1}; trying next option if available. Compilation errors: {2}",
                        objectName, bodyResource, formatCompilationErrors(objectName, "PACKAGE BODY"));
        }

        // Reached only when every body script left the body invalid; the errors shown belong to
        // the last attempt.
        LOG.logWarning(methodName,
                       "Unable to compile a valid package body for {0} after trying all configured scripts {1}. Last compilation errors: {2}",
                       objectName, pPackageDefinition.bodyResources(), formatCompilationErrors(objectName, "PACKAGE BODY"));
    }

    /**
     * Matches the uppercased name and the exact type text, "PACKAGE" or "PACKAGE BODY"; a count of
     * zero or no row gives false.
     */
    private boolean objectExists(String pObjectName, String pObjectType) throws SQLException {
        String sql = /*language=SQL*/ """
                SELECT COUNT(*)
                FROM   all_objects
                WHERE  owner = ?
                AND    object_name = ?
                AND    object_type = ?
                """;

        try (PreparedStatement stmt = mConnection.prepareStatement(sql)) {
            stmt.setString(1, APPS_SCHEMA);
            stmt.setString(2, pObjectName.toUpperCase());
            stmt.setString(3, pObjectType);

            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        }
    }

    /**
     * Valid means no ERROR rows in ALL_ERRORS and a VALID status in ALL_OBJECTS; an object that
     * doesn't exist gives false.
     */
    private boolean isObjectValid(String pObjectName, String pObjectType) throws SQLException {
        if (hasCompilationErrors(pObjectName, pObjectType)) {
            return false;
        }

        String sql = /*language=SQL*/ """
                SELECT status
                FROM   all_objects
                WHERE  owner = ?
                AND    object_name = ?
                AND    object_type = ?
                """;

        try (PreparedStatement stmt = mConnection.prepareStatement(sql)) {
            stmt.setString(1, APPS_SCHEMA);
            stmt.setString(2, pObjectName.toUpperCase());
            stmt.setString(3, pObjectType);

            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() && "VALID".equalsIgnoreCase(rs.getString(1));
            }
        }
    }

    private boolean hasCompilationErrors(String pObjectName, String pObjectType) throws SQLException {
        return !getCompilationErrors(pObjectName, pObjectType).isEmpty();
    }

    private List<String> getCompilationErrors(String pObjectName, String pObjectType) throws SQLException {
        String sql = /*language=SQL*/ """
                SELECT line, position, text
                FROM   all_errors
                WHERE  owner = ?
                AND    name = ?
                AND    type = ?
                AND    attribute = 'ERROR'
                ORDER BY sequence
                """;

        List<String> errors = new ArrayList<>();
        try (PreparedStatement stmt = mConnection.prepareStatement(sql)) {
            stmt.setString(1, APPS_SCHEMA);
            stmt.setString(2, pObjectName.toUpperCase());
            stmt.setString(3, pObjectType);

            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    String text = rs.getString(3);
                    errors.add("line " + rs.getInt(1) + ", position " + rs.getInt(2) + ": " +
                                       (text != null ? text.trim() : ""));
                }
            }
        }

        return errors;
    }

    /**
     * Joins the errors with newlines for log messages, or returns a placeholder when there are
     * none.
     */
    private String formatCompilationErrors(String pObjectName, String pObjectType) throws SQLException {
        List<String> errors = getCompilationErrors(pObjectName, pObjectType);
        if (errors.isEmpty()) {
            return "none reported in ALL_ERRORS";
        }

        return String.join("\n", errors);
    }

    /**
     * The script is loaded before the try, so a missing or empty resource throws instead of
     * returning false. A database rejection is logged with SQLState and error code and returns
     * false.
     */
    private boolean compileScript(String pResourceName) throws SQLException {
        String methodName = "compileScript";
        String sql = loadSqlScript(pResourceName);
        LOG.logFine(methodName, "Compiling {0}{1} as {2}", RESOURCE_PREFIX, pResourceName, APPS_SCHEMA);

        try (Statement stmt = mConnection.createStatement()) {
            // The whole file is sent as one statement, so each script must hold exactly one
            // compilable unit.
            stmt.execute(sql);
            return true;
        } catch (SQLException e) {
            LOG.logWarning(methodName, e, "Failed to compile {0}{1}: SQLState={2}, errorCode={3}, message={4}",
                           RESOURCE_PREFIX, pResourceName, e.getSQLState(), e.getErrorCode(), e.getMessage());
            return false;
        }
    }

    /**
     * Reads the resource through the class loader as UTF-8 text. A missing resource, an empty file
     * or a read IOException each become an SQLException that names the path; try (inputStream)
     * closes the stream on every path.
     */
    private String loadSqlScript(String pResourceName) throws SQLException {
        String resourcePath = RESOURCE_PREFIX + pResourceName;
        InputStream inputStream = ApiMigrationPackageManager.class.getClassLoader().getResourceAsStream(resourcePath);
        if (inputStream == null) {
            throw new SQLException("API migration package script not found on classpath: " + resourcePath);
        }

        try (inputStream) {
            String sql = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
            if (FlexCommonUtils.isEmpty(sql)) {
                throw new SQLException("API migration package script is empty: " + resourcePath);
            }

            return sql;
        } catch (IOException e) {
            throw new SQLException("Failed to read API migration package script: " + resourcePath, e);
        }
    }
}
