/*
 * Collects the outcome of a migration object run, starting with three empty lists that callers
 * fill through the getters or replace through the setters.
 */
package jaltenix.css.migration;

import jaltenix.css.core.common.ProcessStatusEnum;
import jaltenix.css.core.common.StatusResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of migrating one migration object of a step: its status, step-wide errors and warnings, and
 * the result of each record.
 */
public class MigrationStepObjectResult {

    /**
     * Has no getter; here it is only read by toString.
     */
    private String mMigrationType;
    private ProcessStatusEnum mStatus;
    private List<String> mErrors = new ArrayList<>();
    /**
     * There is no setter, so warnings are added only through the list getWarnings returns.
     */
    private List<String> mWarnings = new ArrayList<>();
    private List<MigrationStepRecordResult> mRecordResults = new ArrayList<>();

    /**
     * @param recordID record identifier
     * @param result   outcome of the record
     */
    public record MigrationStepRecordResult(String recordID, StatusResult result) {
    }

    public void setMigrationType(String pMigrationType) {
        mMigrationType = pMigrationType;
    }

    public ProcessStatusEnum getStatus() {
        return mStatus;
    }

    public void setStatus(ProcessStatusEnum pStatus) {
        mStatus = pStatus;
    }

    public List<String> getErrors() {
        return mErrors;
    }

    public void setErrors(List<String> pErrors) {
        // Replaces the list; passing null makes getErrors return null and toString print
        // "errors=null".
        mErrors = pErrors;
    }

    public List<String> getWarnings() {
        return mWarnings;
    }

    public List<MigrationStepRecordResult> getRecordResults() {
        return mRecordResults;
    }

    public void setRecordResults(List<MigrationStepRecordResult> pRecordResults) {
        mRecordResults = pRecordResults;
    }

    @Override
    public String toString() {
        // Warnings are not part of this text.
        return "MigrationStepObjectResult{" + mMigrationType + ", " + mStatus + ", errors=" + mErrors + ", records="
            + mRecordResults + "}";
    }
}
