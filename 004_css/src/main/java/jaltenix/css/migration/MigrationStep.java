/*
 * Holds one plan step during migration as plain mutable fields: its module step, plugin input,
 * migration objects, identifying codes, entity, a record count and the records themselves.
 * MigrationStepGrouper reads the module step, or the module code and code when that is null, to
 * decide which steps may run in parallel. toString joins module code, code and entity name.
 */
package jaltenix.css.migration;

import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.plugin.input.PluginStepMigrationInput;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.List;

/**
 * A plan step mapped to its module step: the migration objects that migrate it and the records to
 * migrate.
 */
public class MigrationStep {

    /**
     * May be null; the grouper then keys the step by module code and code instead of by base
     * module and base top-level step.
     */
    private ModuleStep mModuleStep;
    private PluginStepMigrationInput mPluginStep;
    private List<MigrationObject> mMigrationObjects;
    private String mCode;
    private String mModuleCode;
    private String mName;
    private String mEntityName;
    private String mEntityType;
    /**
     * Set on its own, so it need not equal the size of mMigrationRecords; 0 until set.
     */
    private int mTotalRecordCount;
    private List<DataRecord> mMigrationRecords;

    public ModuleStep getModuleStep() {
        return mModuleStep;
    }

    public void setModuleStep(ModuleStep pModuleStep) {
        mModuleStep = pModuleStep;
    }

    public PluginStepMigrationInput getPluginStep() {
        return mPluginStep;
    }

    public void setPluginStep(PluginStepMigrationInput pPluginStep) {
        mPluginStep = pPluginStep;
    }

    public List<MigrationObject> getMigrationObjects() {
        return mMigrationObjects;
    }

    public void setMigrationObjects(List<MigrationObject> pMigrationObjects) {
        mMigrationObjects = pMigrationObjects;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public String getModuleCode() {
        return mModuleCode;
    }

    public void setModuleCode(String pModuleCode) {
        mModuleCode = pModuleCode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getEntityName() {
        return mEntityName;
    }

    public void setEntityName(String pEntityName) {
        mEntityName = pEntityName;
    }

    public String getEntityType() {
        return mEntityType;
    }

    public void setEntityType(String pEntityType) {
        mEntityType = pEntityType;
    }

    /**
     * @return the number of records the plan holds for the step, excluded ones included
     */
    public int getTotalRecordCount() {
        return mTotalRecordCount;
    }

    public void setTotalRecordCount(int pTotalRecordCount) {
        mTotalRecordCount = pTotalRecordCount;
    }

    public List<DataRecord> getMigrationRecords() {
        return mMigrationRecords;
    }

    public void setMigrationRecords(List<DataRecord> pMigrationRecords) {
        mMigrationRecords = pMigrationRecords;
    }

    @Override
    public String toString() {
        // Example: module "GL", code "JOURNAL" and entity "E1" give "GL-JOURNAL-E1"; with no
        // entity name the result is "GL-JOURNAL", and unset codes print as "null".
        return mModuleCode + "-" + mCode + (mEntityName != null ? "-" + mEntityName : "");
    }
}
