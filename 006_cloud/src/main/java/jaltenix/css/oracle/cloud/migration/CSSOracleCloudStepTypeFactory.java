/*
 * Maps a migration's type string to the Oracle Cloud step type for browser, CSV and data-file
 * migrations, passing each one the environment, Groovy binding, migration, execution context and
 * instrumentation. Any other type goes to MigrationStepTypeFactory.
 */
package jaltenix.css.oracle.cloud.migration;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.migration.type.MigrationStepTypeFactory;
import jaltenix.css.oracle.cloud.migration.impl.OracleCloudDataFileMigration;
import jaltenix.css.oracle.cloud.migration.impl.browser.OracleCloudBrowserMigration;
import jaltenix.css.oracle.cloud.migration.impl.csv.OracleCloudCSVMigration;

import java.util.List;

public class CSSOracleCloudStepTypeFactory extends MigrationStepTypeFactory {

    /**
     * A null migration type makes the switch throw NullPointerException before the base factory is
     * consulted.
     */
    @Override
    public MigrationStepType get(final MigrationObject pMigration, final CSSEnvironment pEnvironment, final MigrationGroovyBinding pGroovyBinding, final MigrationExecutionContext pExecutionContext, final List<IMigrationStepInstrumentation> pInstrumentation) {
        // Types match by exact string; any other type is left to the base factory.
        return switch (pMigration.getMigrationType()) {
            // Each call builds a new step object; the factory keeps no instances between calls.
            case "BROWSER" -> new OracleCloudBrowserMigration(pEnvironment, pGroovyBinding, pMigration, pExecutionContext, pInstrumentation);
            case "CSV" -> new OracleCloudCSVMigration(pEnvironment, pGroovyBinding, pMigration, pExecutionContext, pInstrumentation);
            case "DATA_FILE" -> new OracleCloudDataFileMigration(pEnvironment, pGroovyBinding, pMigration, pExecutionContext, pInstrumentation);
            default -> super.get(pMigration, pEnvironment, pGroovyBinding, pExecutionContext, pInstrumentation);
        };
    }
}
