/*
 * Holds one migration object as mapped from JSON: its type, name, module, step, version and
 * ordered levels, with only getters, setters and a toString.
 */
package jaltenix.css.core.metadata.migration;

import java.io.Serializable;
import java.util.List;

/**
 * How one step is migrated: the migration type (for example BROWSER) and its levels.
 */
public class MigrationObject implements Serializable {
    private static final long serialVersionUID = 2609609318563681814L;

    private String mMigrationType;
    private String mName;
    private String mCoreModuleName;
    private String mStepName;
    /**
     * Kept as text, so any comparison of versions by this value is by string, where "10" sorts
     * before "9".
     */
    private String mVersionNum;
    /**
     * Null when the JSON omits migrationLevels; otherwise the levels come in JSON array order,
     * which need not match each level's sequenceNo.
     */
    private List<MigrationLevel> mMigrationLevels;

    public String getMigrationType() {
        return mMigrationType;
    }

    public void setMigrationType(String pMigrationType) {
        mMigrationType = pMigrationType;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getCoreModuleName() {
        return mCoreModuleName;
    }

    public void setCoreModuleName(String pCoreModuleName) {
        mCoreModuleName = pCoreModuleName;
    }

    public String getStepName() {
        return mStepName;
    }

    public void setStepName(String pStepName) {
        mStepName = pStepName;
    }

    public String getVersionNum() {
        return mVersionNum;
    }

    public void setVersionNum(String pVersionNum) {
        mVersionNum = pVersionNum;
    }

    public List<MigrationLevel> getMigrationLevels() {
        return mMigrationLevels;
    }

    public void setMigrationLevels(List<MigrationLevel> pMigrationLevels) {
        mMigrationLevels = pMigrationLevels;
    }

    @Override
    public String toString() {
        // Leaves out the version, module and levels, so a logged object shows only its name, type
        // and step.
        return "MigrationObject{mName=" + mName + ", mMigrationType=" + mMigrationType + ", mStepName=" + mStepName + "}";
    }

}
