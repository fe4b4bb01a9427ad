/*
 * Picks the step implementation for an Oracle EBS migration from the migration's type string. The
 * result is a browser, playback or API migration step, and every other type is handed to the base
 * factory. Each step receives the same environment, Groovy binding, migration, execution context
 * and instrumentation list that this method was called with.
 */
package jaltenix.css.oracle.ebs.migration;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.migration.type.MigrationStepTypeFactory;
import jaltenix.css.oracle.ebs.migration.impl.api.OracleEBSAPIMigration;
import jaltenix.css.oracle.ebs.migration.impl.browser.OracleEBSBrowserMigration;
import jaltenix.css.oracle.ebs.migration.impl.playback.OracleEBSPlaybackMigration;

import java.util.List;

public class CSSOracleEBSStepTypeFactory extends MigrationStepTypeFactory {

    @Override
    public MigrationStepType get(final MigrationObject pMigration, final CSSEnvironment pEnvironment, final MigrationGroovyBinding pGroovyBinding, final MigrationExecutionContext pExecutionContext, final List<IMigrationStepInstrumentation> pInstrumentation) {
        // The string match is exact and case-sensitive, so any other spelling goes to the default
        // branch. A null migration type throws NullPointerException here instead of reaching the
        // default branch.
        return switch (pMigration.getMigrationType()) {
            case "BROWSER" -> new OracleEBSBrowserMigration(pEnvironment, pGroovyBinding, pMigration, pExecutionContext, pInstrumentation);
            // Both type strings produce the same playback step.
            case "PLAYBACK", "DATALOAD_/_PLAYBACK" -> new OracleEBSPlaybackMigration(pEnvironment, pGroovyBinding, pMigration, pExecutionContext, pInstrumentation);
            case "ORACLE_API" -> new OracleEBSAPIMigration(pEnvironment, pGroovyBinding, pMigration, pExecutionContext, pInstrumentation);
            default -> super.get(pMigration, pEnvironment, pGroovyBinding, pExecutionContext, pInstrumentation);
        };
    }
}
