package jaltenix.css.migration.instrumentation;

import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationStepObjectResult;
import jaltenix.css.migration.type.MigrationLevelTreeBuilder.MigrationLevelTree;
import jaltenix.css.migration.type.MigrationStepType.RecordTreeContext;

import java.util.List;

/**
 * Callbacks around the migration of a step's migration object and of each of its records.
 */
public interface IMigrationStepInstrumentation {

    /**
     * Before the step type for the migration object is created.
     */
    void beforeMigrateStepObject(MigrationExecutionContext pContext, MigrationStep pStep, MigrationObject pMigrationObject);

    /**
     * After the migration object has been migrated, with its result.
     */
    void afterMigrateStepObject(MigrationObject pMigrationObject, MigrationStepObjectResult pResult);

    /**
     * Before a record is migrated.
     *
     * @param pParentRecords the record's ancestors, root first
     */
    void beforeMigrateRecord(RecordTreeContext pRecord, List<RecordTreeContext> pParentRecords, MigrationLevelTree pLevel);

    /**
     * After a record has been migrated, whatever its outcome.
     */
    void afterMigrateRecord(RecordTreeContext pRecord, List<RecordTreeContext> pParentRecords,
                            MigrationStepObjectResult.MigrationStepRecordResult pRecordResult);
}
