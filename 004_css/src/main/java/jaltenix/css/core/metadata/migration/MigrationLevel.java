/*
 * Holds one level of a migration object as mapped from JSON: its sequence number, step name, level
 * actions, and SQL, table and field settings. Unlike ActionDetail, no field here has a default, so
 * every property absent from the JSON, including both lists and both flags, is null.
 */
package jaltenix.css.core.metadata.migration;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

/**
 * One level of a migration object; it works on the records of one step or sub-step (stepName).
 */
public class MigrationLevel implements Serializable {
    private static final long serialVersionUID = 2284313984394684165L;

    private Integer mSequenceNo;
    private String mStepName;
    /**
     * Null, not empty, when the JSON has no levelActions, so code that iterates it must check for
     * null first.
     */
    private List<LevelAction> mLevelActions;
    private String mCheckRecordExistSql;
    /**
     * Boolean objects with no default: an absent flag is null, and unboxing it in a condition
     * throws NullPointerException.
     */
    private Boolean mEnforceDiuActionFlag;
    private Boolean mEnforceUdiActionFlag;
    private String mRequiredTable;
    private String mRequiredField;
    private String mProcessLevelFunction;
    /**
     * The annotation fixes the JSON name as cssFieldsList; the list starts null here, while
     * ActionDetail's starts empty.
     */
    @JsonProperty("cssFieldsList")
    private List<String> mCSSFieldsList;
    private String mCsvFileName;

    public Integer getSequenceNo() {
        return mSequenceNo;
    }

    public void setSequenceNo(Integer pSequenceNo) {
        mSequenceNo = pSequenceNo;
    }

    public String getStepName() {
        return mStepName;
    }

    public void setStepName(String pStepName) {
        mStepName = pStepName;
    }

    /**
     * Returns the held list itself, in the order of the JSON array.
     */
    public List<LevelAction> getLevelActions() {
        return mLevelActions;
    }

    public void setLevelActions(List<LevelAction> pLevelActions) {
        mLevelActions = pLevelActions;
    }

    public String getCheckRecordExistSql() {
        return mCheckRecordExistSql;
    }

    public void setCheckRecordExistSql(String pCheckRecordExistSql) {
        mCheckRecordExistSql = pCheckRecordExistSql;
    }

    public Boolean getEnforceDiuActionFlag() {
        return mEnforceDiuActionFlag;
    }

    public void setEnforceDiuActionFlag(Boolean pEnforceDiuActionFlag) {
        mEnforceDiuActionFlag = pEnforceDiuActionFlag;
    }

    public Boolean getEnforceUdiActionFlag() {
        return mEnforceUdiActionFlag;
    }

    public void setEnforceUdiActionFlag(Boolean pEnforceUdiActionFlag) {
        mEnforceUdiActionFlag = pEnforceUdiActionFlag;
    }

    public String getRequiredTable() {
        return mRequiredTable;
    }

    public void setRequiredTable(String pRequiredTable) {
        mRequiredTable = pRequiredTable;
    }

    public String getRequiredField() {
        return mRequiredField;
    }

    public void setRequiredField(String pRequiredField) {
        mRequiredField = pRequiredField;
    }

    public String getProcessLevelFunction() {
        return mProcessLevelFunction;
    }

    public void setProcessLevelFunction(String pProcessLevelFunction) {
        mProcessLevelFunction = pProcessLevelFunction;
    }

    /**
     * May return null when the JSON omits cssFieldsList.
     */
    public List<String> getCSSFieldsList() {
        return mCSSFieldsList;
    }

    public void setCSSFieldsList(List<String> pCSSFieldsList) {
        mCSSFieldsList = pCSSFieldsList;
    }

    public String getCsvFileName() {
        return mCsvFileName;
    }

    public void setCsvFileName(String pCsvFileName) {
        mCsvFileName = pCsvFileName;
    }

    @Override
    public String toString() {
        // Shows only the sequence number and step name; the actions and SQL are left out.
        return "MigrationLevel{mSequenceNo=" + mSequenceNo + ", mStepName=" + mStepName + "}";
    }
}
