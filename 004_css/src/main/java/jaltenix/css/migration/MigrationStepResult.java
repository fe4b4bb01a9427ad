/*
 * Gathers the results of one plan step's migration objects in a LinkedHashMap, plus an overall
 * status that stays null until set. _key rebuilds the step's identity from the three final fields.
 */
package jaltenix.css.migration;

import jaltenix.css.core.common.ProcessStatusEnum;
import jaltenix.css.core.common.StatusResult.MigrationStepResultKey;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of one plan step: the result of each migration object, keyed by its name, in run order.
 */
public class MigrationStepResult {

    private final String mModuleCode;
    private final String mStepCode;
    private final String mEntityName;
    private final Map<String, MigrationStepObjectResult> mResults = new LinkedHashMap<>();
    private ProcessStatusEnum mStatus;

    public MigrationStepResult(String pModuleCode, String pStepCode, String pEntityName) {
        mModuleCode = pModuleCode;
        mStepCode = pStepCode;
        mEntityName = pEntityName;
    }

    /**
     * A repeated name replaces the earlier result but keeps its first position, since
     * LinkedHashMap order follows first insertion.
     */
    public void addMigrationStepObjectResult(String pMigrationObjectName, MigrationStepObjectResult pResult) {
        mResults.put(pMigrationObjectName, pResult);
    }

    public Map<String, MigrationStepObjectResult> getResults() {
        // The live map, not a copy; changes made through it change this result.
        return mResults;
    }

    public ProcessStatusEnum getStatus() {
        return mStatus;
    }

    public void setStatus(ProcessStatusEnum pStatus) {
        mStatus = pStatus;
    }

    public MigrationStepResultKey _key() {
        // Builds a new key on every call.
        return new MigrationStepResultKey(mModuleCode, mStepCode, mEntityName);
    }

    @Override
    public String toString() {
        return "MigrationStepResult{" + _key() + ", " + mStatus + ", " + mResults + "}";
    }
}
