/*
 * Defines one configurable property: code, name and description, data type and sub-type, display
 * component, default value or script, list data, date format, validation script, scope, line
 * count, and flags for required, read-only and multiselect. Three condition lists decide when it
 * gets a value, is disabled or is hidden. Fields are protected, so subclasses read them directly,
 * and the accessors do no checks. The only derived value is the list of selectable items taken
 * from the list data definition.
 */
package jaltenix.css.core.metadata.pojo;

import jaltenix.css.core.common.CSSFieldDataTypeEnum;
import jaltenix.css.core.metadata.pojo.listdata.CSSListData;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public abstract class BasePropertyDefinition implements Serializable {

    private static final long serialVersionUID = 3901139453172170958L;

    protected String mName;
    protected String mCode;
    protected String mDescription;
    protected DataTypeEnum mDataType;
    protected CSSFieldDataTypeEnum mSubDataType;
    protected boolean mMultiselect;
    protected CSSDisplayComponentType mDisplayComponent;
    /**
     * Any Serializable value; nothing here checks it against mDataType.
     */
    protected Serializable mDefaultValue;
    protected CSSListData mListDataDefinition;

    // Date-related options
    protected String mDateTimeFormat;

    /**
     * All three condition lists stay null until set; no empty default is supplied.
     */
    protected List<CSSTargetConditionSetValue> mSetValueWhen;
    protected List<CSSTargetCondition> mDisableWhen;
    protected List<CSSTargetCondition> mHideWhen;

    /**
     * Primitive flags, here and mMultiselect above, read as false until set.
     */
    protected boolean mRequired;
    protected boolean mReadOnly;

    /**
     * Stored as text only; this class neither parses nor runs it.
     */
    protected String mValidationScript;

    protected String mScope;

    /**
     * Held as text beside mDefaultValue; nothing here runs it or chooses between the two.
     */
    protected String mDefaultValueScript;

    /**
     * An Integer, so null means no value was given, which differs from 0.
     */
    protected Integer mLines;

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    public DataTypeEnum getDataType() {
        return mDataType;
    }

    public void setDataType(DataTypeEnum pDataType) {
        mDataType = pDataType;
    }

    public CSSFieldDataTypeEnum getSubDataType() {
        return mSubDataType;
    }

    public void setSubDataType(CSSFieldDataTypeEnum pSubDataType) {
        mSubDataType = pSubDataType;
    }

    public boolean isMultiselect() {
        return mMultiselect;
    }

    public void setMultiselect(boolean pMultiselect) {
        mMultiselect = pMultiselect;
    }

    public CSSDisplayComponentType getDisplayComponent() {
        return mDisplayComponent;
    }

    public void setDisplayComponent(CSSDisplayComponentType pDisplayComponent) {
        mDisplayComponent = pDisplayComponent;
    }

    public Serializable getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(Serializable pDefaultValue) {
        mDefaultValue = pDefaultValue;
    }

    public CSSListData getListDataDefinition() {
        return mListDataDefinition;
    }

    public void setListDataDefinition(CSSListData pListDataDefinition) {
        mListDataDefinition = pListDataDefinition;
    }

    public List<CSSTargetConditionSetValue> getSetValueWhen() {
        return mSetValueWhen;
    }

    public void setSetValueWhen(List<CSSTargetConditionSetValue> pSetValueWhen) {
        mSetValueWhen = pSetValueWhen;
    }

    public List<CSSTargetCondition> getDisableWhen() {
        return mDisableWhen;
    }

    public void setDisableWhen(List<CSSTargetCondition> pDisableWhen) {
        mDisableWhen = pDisableWhen;
    }

    public List<CSSTargetCondition> getHideWhen() {
        return mHideWhen;
    }

    public void setHideWhen(List<CSSTargetCondition> pHideWhen) {
        mHideWhen = pHideWhen;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean pRequired) {
        mRequired = pRequired;
    }

    public List<CSSListItem> getEvaluatedListData() {
        // Returns the definition's static values only when a definition exists and isEmpty rejects
        // its static list; that list is returned as given, without a copy here.
        if (mListDataDefinition != null && !FlexCommonUtils.isEmpty(mListDataDefinition.getStaticValues())) {
            return mListDataDefinition.getStaticValues();
        }
        // Otherwise returns the shared immutable empty list, so callers may iterate without a null
        // check but must not add to it.
        return Collections.emptyList();
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    public void setReadOnly(boolean pReadOnly) {
        mReadOnly = pReadOnly;
    }

    public String getValidationScript() {
        return mValidationScript;
    }

    public void setValidationScript(String pValidationScript) {
        mValidationScript = pValidationScript;
    }

    public String getDateTimeFormat() {
        return mDateTimeFormat;
    }

    public void setDateTimeFormat(String pDateTimeFormat) {
        mDateTimeFormat = pDateTimeFormat;
    }

    public String getScope() {
        return mScope;
    }

    public void setScope(String pScope) {
        mScope = pScope;
    }

    public String getDefaultValueScript() {
        return mDefaultValueScript;
    }

    public void setDefaultValueScript(String pDefaultValueScript) {
        mDefaultValueScript = pDefaultValueScript;
    }

    public Integer getLines() {
        return mLines;
    }

    public void setLines(Integer pLines) {
        mLines = pLines;
    }

    @Override
    public String toString() {
        // Shows only identifying fields and flags, leaving out description, default value, list
        // data and conditions.
        return getClass().getSimpleName() + "{" +
                "mCode=" + mCode +
                ", mName=" + mName +
                ", mDataType=" + mDataType +
                ", mDisplayComponent=" + mDisplayComponent +
                ", mRequired=" + mRequired +
                ", mReadOnly=" + mReadOnly +
                ", mScope=" + mScope +
                "}";
    }
}
