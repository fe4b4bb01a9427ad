/*
 * Holds one action of a migration level as mapped from JSON: flags, function names, field names
 * and text settings. The class has no logic beyond getters, setters and a short toString, so the
 * defaults given at field declaration are the only values present when the JSON omits a property.
 */
package jaltenix.css.core.metadata.migration;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One action of a migration level: what to do with which field, in sequence order.
 */
public class ActionDetail implements Serializable {
    /**
     * Fixed explicitly so that Java serialization keeps accepting stored instances after fields
     * change; change it only when old serialized forms must be rejected.
     */
    private static final long serialVersionUID = 3326298802573627742L;

    /**
     * An Integer rather than an int, so an action without sequenceNo stays null instead of 0, and
     * anything that sorts actions by it must handle null.
     */
    private Integer mSequenceNo;
    /**
     * Defaults to FALSE, so getPostProcessingFlag gives FALSE, not null, when the JSON leaves the
     * property out; an explicit JSON null still sets null.
     */
    private Boolean mPostProcessingFlag = Boolean.FALSE;
    /**
     * Has the same default as the flag above, so a missing noOutputFlag reads as FALSE.
     */
    private Boolean mNoOutputFlag = Boolean.FALSE;
    /**
     * Has the same FALSE default; its JSON name is noFldOutputFlag, taken from the setter.
     */
    private Boolean mNoFldOutputFlag = Boolean.FALSE;
    /**
     * Separate from mFldFunction below: each has its own JSON property, fieldFunction and
     * fldFunction, and neither falls back on the other.
     */
    private String mFieldFunction;
    private String mFldFunction;
    private String mFldValueSyntax;
    private String mBrowserFunction;
    private String mBrowserElement;
    private String mVariableName;
    private String mVariableValue;
    /**
     * Null when absent, not 0, so a caller that unboxes it must check first.
     */
    private Integer mNumRepeat;
    /**
     * Its JSON name is copyToParentfield with a lower-case f. If read through MetadataReader,
     * which ignores unknown properties, a key spelled copyToParentField is dropped silently and
     * this field stays null.
     */
    private String mCopyToParentfield;
    private String mFlexfieldName;
    private String mCheckFieldValueSql;
    /**
     * Empty unless the metadata names fields: every reader iterates it.
     */
    @JsonProperty("cssFieldsList")
    private List<String> mCSSFieldsList = new ArrayList<>();
    /**
     * A single field name, kept apart from mCSSFieldsList above; both may be set, and neither is
     * derived from the other.
     */
    private String mCssField;
    private String mRequiredTable;
    private String mRequiredField;
    private String mConstantValue;
    private String mDlTranslation;
    /**
     * Held as a plain string, not as a reference to a MigrationLevel object.
     */
    private String mParentLevel;
    private String mTranslateFunction;
    private String mResultName;
    /**
     * Has no default, unlike the three flags above, so it is null when the JSON omits it.
     */
    private Boolean mSendAsKeystrokes;
    private String mLovOnclickInc;
    private String mLovUrlInc;
    private String mLovSearchElementName;
    private String mLovElementIdExist;
    private String mLovCheckValElementId;
    private String mLovSearchButtonText;
    /**
     * The JSON names follow the getters: apiFieldName, apiFieldType and apiInOut.
     */
    private String mApiFieldName;
    private String mApiFieldType;
    private String mApiInOut;
    private String mDffParameterPrefix;
    /**
     * The JSON key must be kffBehaviour with this spelling; a key kffBehavior would not match.
     */
    private String mKffBehaviour;
    private String mKffStructure;
    private String mLovFrame;
    private String mLovSelectButtonText;
    private String mLovSelectElementName;

    public Integer getSequenceNo() {
        return mSequenceNo;
    }

    /**
     * Jackson calls this setter with the JSON sequenceNo value; an absent key leaves it uncalled
     * and the field null.
     */
    public void setSequenceNo(Integer pSequenceNo) {
        mSequenceNo = pSequenceNo;
    }

    /**
     * Returns a Boolean, so a test such as if (getPostProcessingFlag()) throws
     * NullPointerException when the JSON set null; Boolean.TRUE.equals avoids that.
     */
    public Boolean getPostProcessingFlag() {
        return mPostProcessingFlag;
    }

    public void setPostProcessingFlag(Boolean pPostProcessingFlag) {
        mPostProcessingFlag = pPostProcessingFlag;
    }

    public Boolean getNoOutputFlag() {
        return mNoOutputFlag;
    }

    public void setNoOutputFlag(Boolean pNoOutputFlag) {
        mNoOutputFlag = pNoOutputFlag;
    }

    public Boolean getNoFldOutputFlag() {
        return mNoFldOutputFlag;
    }

    public void setNoFldOutputFlag(Boolean pNoFldOutputFlag) {
        mNoFldOutputFlag = pNoFldOutputFlag;
    }

    public String getFieldFunction() {
        return mFieldFunction;
    }

    public void setFieldFunction(String pFieldFunction) {
        mFieldFunction = pFieldFunction;
    }

    public String getFldFunction() {
        return mFldFunction;
    }

    public void setFldFunction(String pFldFunction) {
        mFldFunction = pFldFunction;
    }

    public String getFldValueSyntax() {
        return mFldValueSyntax;
    }

    public void setFldValueSyntax(String pFldValueSyntax) {
        mFldValueSyntax = pFldValueSyntax;
    }

    public String getBrowserFunction() {
        return mBrowserFunction;
    }

    public void setBrowserFunction(String pBrowserFunction) {
        mBrowserFunction = pBrowserFunction;
    }

    public String getBrowserElement() {
        return mBrowserElement;
    }

    public void setBrowserElement(String pBrowserElement) {
        mBrowserElement = pBrowserElement;
    }

    public String getVariableName() {
        return mVariableName;
    }

    public void setVariableName(String pVariableName) {
        mVariableName = pVariableName;
    }

    public String getVariableValue() {
        return mVariableValue;
    }

    public void setVariableValue(String pVariableValue) {
        mVariableValue = pVariableValue;
    }

    public Integer getNumRepeat() {
        return mNumRepeat;
    }

    public void setNumRepeat(Integer pNumRepeat) {
        mNumRepeat = pNumRepeat;
    }

    public String getCopyToParentfield() {
        return mCopyToParentfield;
    }

    public void setCopyToParentfield(String pCopyToParentfield) {
        mCopyToParentfield = pCopyToParentfield;
    }

    public String getFlexfieldName() {
        return mFlexfieldName;
    }

    public void setFlexfieldName(String pFlexfieldName) {
        mFlexfieldName = pFlexfieldName;
    }

    public String getCheckFieldValueSql() {
        return mCheckFieldValueSql;
    }

    public void setCheckFieldValueSql(String pCheckFieldValueSql) {
        mCheckFieldValueSql = pCheckFieldValueSql;
    }

    /**
     * Returns the held list itself, so changes a caller makes show in this object.
     */
    public List<String> getCSSFieldsList() {
        return mCSSFieldsList;
    }

    /**
     * Replaces the list as a whole. If read through MetadataReader, a lone JSON string is accepted
     * and becomes a one-element list.
     */
    public void setCSSFieldsList(List<String> pCSSFieldsList) {
        mCSSFieldsList = pCSSFieldsList;
    }

    public String getCssField() {
        return mCssField;
    }

    public void setCssField(String pCssField) {
        mCssField = pCssField;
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

    public String getConstantValue() {
        return mConstantValue;
    }

    public void setConstantValue(String pConstantValue) {
        mConstantValue = pConstantValue;
    }

    public String getDlTranslation() {
        return mDlTranslation;
    }

    public void setDlTranslation(String pDlTranslation) {
        mDlTranslation = pDlTranslation;
    }

    public String getParentLevel() {
        return mParentLevel;
    }

    public void setParentLevel(String pParentLevel) {
        mParentLevel = pParentLevel;
    }

    public String getTranslateFunction() {
        return mTranslateFunction;
    }

    public void setTranslateFunction(String pTranslateFunction) {
        mTranslateFunction = pTranslateFunction;
    }

    public String getResultName() {
        return mResultName;
    }

    public void setResultName(String pResultName) {
        mResultName = pResultName;
    }

    /**
     * May return null, since mSendAsKeystrokes has no default.
     */
    public Boolean getSendAsKeystrokes() {
        return mSendAsKeystrokes;
    }

    public void setSendAsKeystrokes(Boolean pSendAsKeystrokes) {
        mSendAsKeystrokes = pSendAsKeystrokes;
    }

    public String getLovOnclickInc() {
        return mLovOnclickInc;
    }

    public void setLovOnclickInc(String pLovOnclickInc) {
        mLovOnclickInc = pLovOnclickInc;
    }

    public String getLovUrlInc() {
        return mLovUrlInc;
    }

    public void setLovUrlInc(String pLovUrlInc) {
        mLovUrlInc = pLovUrlInc;
    }

    public String getLovSearchElementName() {
        return mLovSearchElementName;
    }

    public void setLovSearchElementName(String pLovSearchElementName) {
        mLovSearchElementName = pLovSearchElementName;
    }

    public String getLovElementIdExist() {
        return mLovElementIdExist;
    }

    public void setLovElementIdExist(String pLovElementIdExist) {
        mLovElementIdExist = pLovElementIdExist;
    }

    public String getLovCheckValElementId() {
        return mLovCheckValElementId;
    }

    public void setLovCheckValElementId(String pLovCheckValElementId) {
        mLovCheckValElementId = pLovCheckValElementId;
    }

    public String getLovSearchButtonText() {
        return mLovSearchButtonText;
    }

    public void setLovSearchButtonText(String pLovSearchButtonText) {
        mLovSearchButtonText = pLovSearchButtonText;
    }

    public String getApiFieldName() {
        return mApiFieldName;
    }

    public void setApiFieldName(String pApiFieldName) {
        mApiFieldName = pApiFieldName;
    }

    public String getApiFieldType() {
        return mApiFieldType;
    }

    public void setApiFieldType(String pApiFieldType) {
        mApiFieldType = pApiFieldType;
    }

    public String getApiInOut() {
        return mApiInOut;
    }

    public void setApiInOut(String pApiInOut) {
        mApiInOut = pApiInOut;
    }

    public String getDffParameterPrefix() {
        return mDffParameterPrefix;
    }

    public void setDffParameterPrefix(String pDffParameterPrefix) {
        mDffParameterPrefix = pDffParameterPrefix;
    }

    public String getKffBehaviour() {
        return mKffBehaviour;
    }

    public void setKffBehaviour(String pKffBehaviour) {
        mKffBehaviour = pKffBehaviour;
    }

    public String getKffStructure() {
        return mKffStructure;
    }

    public void setKffStructure(String pKffStructure) {
        mKffStructure = pKffStructure;
    }

    public void setLovFrame(String pLovFrame) {
        mLovFrame = pLovFrame;
    }

    public void setLovSelectButtonText(String pLovSelectButtonText) {
        mLovSelectButtonText = pLovSelectButtonText;
    }

    public void setLovSelectElementName(String pLovSelectElementName) {
        mLovSelectElementName = pLovSelectElementName;
    }

    @Override
    public String toString() {
        // Shows only the sequence number, browser function and CSS field; the other fields never
        // appear in it.
        return "ActionDetail{mSequenceNo=" + mSequenceNo + ", mBrowserFunction=" + mBrowserFunction + ", mCssField=" + mCssField + "}";
    }
}
