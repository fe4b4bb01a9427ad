package jaltenix.css.migration.type;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.exception.MigrationMetadataException;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.impl.MigrationStepTypeBrowser;

import java.util.List;

/**
 * Gives the step type that runs a migration object, by its migration type. Plug-ins extend it with
 * their own types and leave the rest to this class.
 */
public class MigrationStepTypeFactory {

    public MigrationStepType get(final MigrationObject pMigration, final CSSEnvironment pEnvironment,
                                 final MigrationGroovyBinding pGroovyBinding,
                                 final MigrationExecutionContext pExecutionContext,
                                 final List<IMigrationStepInstrumentation> pInstrumentation) {
        if ("BROWSER".equals(pMigration.getMigrationType())) {
            return new MigrationStepTypeBrowser(pEnvironment, pGroovyBinding, pMigration, pExecutionContext, pInstrumentation);
        }
        throw new MigrationMetadataException(String.format("Unsupported migration type %s for migration %s",
                                                           pMigration.getMigrationType(), pMigration.getName()));
    }
}
