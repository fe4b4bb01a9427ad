package jaltenix.css.migration.type;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.migration.type.MigrationStepType.RecordTreeContext;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Everything an action detail is processed with.
 *
 * @param actionDetail        the action detail being processed
 * @param dataRecord          the record being migrated (null for level pre and post commands)
 * @param allDataRecords      the level's records that share the record's action
 * @param matchCriteriaResult match criteria results of the record's earlier details, by sequence number
 * @param action              the level action the detail belongs to
 * @param level               the level being migrated
 * @param parentRecords       the record path, root first, ending with the record itself
 * @param runGroovy           runs a script against the migration's binding
 */
public record ActionDetailContext(ActionDetail actionDetail,
                                  DataRecord dataRecord,
                                  List<DataRecord> allDataRecords,
                                  Map<Integer, Boolean> matchCriteriaResult,
                                  LevelAction action,
                                  MigrationLevel level,
                                  List<RecordTreeContext> parentRecords,
                                  Function<String, Object> runGroovy) {
}
