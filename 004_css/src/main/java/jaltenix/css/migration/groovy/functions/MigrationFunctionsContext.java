/*
 * Holds what the migration's function sets work against: the target environment, the migration
 * object and the run's execution context. Each is filled in by its setter and stays null until
 * then. MigrationCommonFunctions reads the environment here for its SQL.
 */
package jaltenix.css.migration.groovy.functions;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;

/**
 * What a binding's function sets work against: the target environment, the migration object and
 * the run's execution context.
 */
public class MigrationFunctionsContext {

    private CSSEnvironment mEnvironment;
    private MigrationObject mMigrationObject;
    private MigrationExecutionContext mMigrationExecutionContext;

    /**
     * Null until setEnvironment is called, so cmExecuteSQL needs it set before a script runs a
     * query.
     */
    public CSSEnvironment getEnvironment() {
        return mEnvironment;
    }

    public void setEnvironment(CSSEnvironment pEnvironment) {
        mEnvironment = pEnvironment;
    }

    public void setMigrationObject(MigrationObject pMigrationObject) {
        mMigrationObject = pMigrationObject;
    }

    public MigrationExecutionContext getMigrationExecutionContext() {
        return mMigrationExecutionContext;
    }

    public void setMigrationExecutionContext(MigrationExecutionContext pMigrationExecutionContext) {
        mMigrationExecutionContext = pMigrationExecutionContext;
    }
}
