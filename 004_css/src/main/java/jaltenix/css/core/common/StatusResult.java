package jaltenix.css.core.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A status with the warnings and errors that led to it.
 */
public class StatusResult {

    private final ProcessStatusEnum mStatus;
    private final List<String> mWarnings;
    private final List<String> mErrors;

    public StatusResult(ProcessStatusEnum pStatus) {
        this(pStatus, List.of(), List.of());
    }

    public StatusResult(ProcessStatusEnum pStatus, List<String> pWarnings, List<String> pErrors) {
        mStatus = pStatus;
        mWarnings = pWarnings != null ? new ArrayList<>(pWarnings) : new ArrayList<>();
        mErrors = pErrors != null ? new ArrayList<>(pErrors) : new ArrayList<>();
    }

    public ProcessStatusEnum getStatus() {
        return mStatus;
    }

    public List<String> getWarnings() {
        return mWarnings;
    }

    public List<String> getErrors() {
        return mErrors;
    }

    @Override
    public String toString() {
        return "StatusResult{" + mStatus + ", warnings=" + mWarnings + ", errors=" + mErrors + "}";
    }

    /**
     * Identifies a migrated step. Its text form ("module-step" or "module-step-entity") keys the
     * step's entry in the STEP_STATUS output.
     */
    public record MigrationStepResultKey(String module, String step, String entity) {
        @Override
        public String toString() {
            return (entity == null || entity.isEmpty()) ? module + "-" + step : module + "-" + step + "-" + entity;
        }
    }
}
