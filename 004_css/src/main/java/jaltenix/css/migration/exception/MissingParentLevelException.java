package jaltenix.css.migration.exception;

import jaltenix.css.migration.type.MigrationStepType.RecordTreeContext;

import java.util.List;
import java.util.stream.Collectors;

/**
 * An action detail names a parent level that no record in the current record path belongs to.
 */
public class MissingParentLevelException extends MigrationException {

    private static final long serialVersionUID = 1L;

    public MissingParentLevelException(String pParentLevel, List<RecordTreeContext> pRecordPath) {
        super(String.format("Parent level %s not found in record path [%s]", pParentLevel,
                            pRecordPath == null ? "" : pRecordPath.stream()
                                .map(r -> r.record() != null && r.record().getStep() != null ? r.record().getStep().getCode() : "?")
                                .collect(Collectors.joining(" > "))));
    }
}
