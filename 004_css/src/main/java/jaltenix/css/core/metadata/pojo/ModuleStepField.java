/*
 * Serializable definition of one step field: code, name, data type and the select SQL per step SQL
 * block. It also carries an optional filter, an optional translation process, and flags for hidden
 * and history fields. Nothing here checks that the SQL lists match the step's blocks. The class
 * only stores values, and the code that reads the step uses them.
 */
package jaltenix.css.core.metadata.pojo;

import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcess;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import java.io.Serializable;
import java.util.List;

/**
 * A field of a step: its data type, one select per step SQL block (a list of candidates each), filter and translation.
 */
public class ModuleStepField implements Serializable {
    private static final long serialVersionUID = 4663933898037717893L;

    private String mCode;
    private String mName;
    private DataTypeEnum mDataType;
    /**
     * The outer list has one entry per step SQL block, and the inner list holds the candidates for
     * that block. For a step with two blocks, get(1) gives the candidates for the second block.
     */
    private List<List<FieldSql>> mFieldSqls;
    private ModuleStepFieldFilter mFilter;
    private TranslationProcess mTranslationProcess;
    /**
     * Both flags default to false, so a field is shown and is not a history field unless the
     * metadata sets them.
     */
    private boolean mHidden;
    private boolean mHistoryField;
    /**
     * Kept as free text; nothing in this class interprets mIdentifying or mComparison.
     */
    private String mIdentifying;
    private String mComparison;

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public DataTypeEnum getDataType() {
        return mDataType;
    }

    public void setDataType(DataTypeEnum pDataType) {
        mDataType = pDataType;
    }

    public List<List<FieldSql>> getFieldSqls() {
        return mFieldSqls;
    }

    public void setFieldSqls(List<List<FieldSql>> pFieldSqls) {
        mFieldSqls = pFieldSqls;
    }

    public ModuleStepFieldFilter getFilter() {
        return mFilter;
    }

    public void setFilter(ModuleStepFieldFilter pFilter) {
        mFilter = pFilter;
    }

    public TranslationProcess getTranslationProcess() {
        return mTranslationProcess;
    }

    public void setTranslationProcess(TranslationProcess pTranslationProcess) {
        mTranslationProcess = pTranslationProcess;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean pHidden) {
        mHidden = pHidden;
    }

    public boolean isHistoryField() {
        return mHistoryField;
    }

    public void setHistoryField(boolean pHistoryField) {
        mHistoryField = pHistoryField;
    }

    public String getIdentifying() {
        return mIdentifying;
    }

    public void setIdentifying(String pIdentifying) {
        mIdentifying = pIdentifying;
    }

    public String getComparison() {
        return mComparison;
    }

    public void setComparison(String pComparison) {
        mComparison = pComparison;
    }

    @Override
    public String toString() {
        // Prints only code, name and data type and leaves out the SQL lists, filter and
        // translation.
        return "ModuleStepField{mCode=" + mCode + ", mName=" + mName + ", mDataType=" + mDataType + "}";
    }
}
