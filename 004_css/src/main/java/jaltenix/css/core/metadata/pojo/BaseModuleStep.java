/*
 * Describes one step of a module as a Jackson-bound bean: code and names, heading, fields,
 * formats, SQL definitions, sub-steps, check-exists conditions and additional properties. Besides
 * plain accessors it builds three lookups on demand, each cached in a field and rebuilt when
 * missing or stale: a code-to-value map of the additional properties, a code-to-field map and a
 * format map. The two transient maps are not serialized and rebuild on first use after
 * deserialization. A separate list gathers AdditionalSql entries added at run time, exposed only
 * read-only.
 */
package jaltenix.css.core.metadata.pojo;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public abstract class BaseModuleStep implements Serializable {

    private static final long serialVersionUID = 8688254606271604516L;

    private String mCode;
    private String mName;
    private String mShortName;
    private ModuleStepHeading mStepHeading;
    private String mRecordOrientation;
    private String mNoRecordsMessage;
    /**
     * Binds this flag to the input key isTranslation, keeping the is prefix in the data.
     */
    @JsonProperty("isTranslation")
    private boolean mIsTranslation;
    private CheckExistsCondition<?> mCheckExistsCondition;
    private List<CheckExistsCondition<?>> mCheckExistsConditions;
    private List<ModuleStepField> mFields;
    private List<ModuleStepFormat> mStepFormats;
    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    private List<ModuleStepSql> mStepSql;
    private List<SubBaseModuleStep> mSubSteps;
    private List<CSSCodeValue> mAdditionalProperties;
    private Map<String, Serializable> mAdditionalPropertyValuesMap;

    private transient Map<String, ModuleStepField> mFieldMap;
    private transient Map<String, ModuleStepFormat> mStepFormatMap;

    /**
     * Created once and never replaced; entries are added one at a time through
     * addRuntimeAdditionalSql.
     */
    private final List<AdditionalSql> mRuntimeAdditionalSql = new ArrayList<>();

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public List<ModuleStepField> getFields() {
        return mFields;
    }

    /**
     * Keeps, in original order, the fields whose name passes isNotEmpty and that are not hidden.
     * It needs setFields to have stored a non-null list first, and the list from toList cannot be
     * modified.
     */
    public List<ModuleStepField> getDisplayFields() {
        return mFields.stream()
                .filter(f -> FlexCommonUtils.isNotEmpty(f.getName()) && !f.isHidden())
                .toList();
    }

    public void setFields(List<ModuleStepField> pFields) {
        mFields = pFields;
    }

    public String getNoRecordsMessage() {
        return mNoRecordsMessage;
    }

    public void setNoRecordsMessage(String pNoRecordsMessage) {
        mNoRecordsMessage = pNoRecordsMessage;
    }

    public boolean isTranslation() {
        return mIsTranslation;
    }

    public void setTranslation(boolean pTranslation) {
        mIsTranslation = pTranslation;
    }

    public String getRecordOrientation() {
        return mRecordOrientation;
    }

    public void setRecordOrientation(String pRecordOrientation) {
        mRecordOrientation = pRecordOrientation;
    }

    public List<ModuleStepFormat> getStepFormats() {
        return mStepFormats;
    }

    public void setStepFormats(List<ModuleStepFormat> pStepFormats) {
        mStepFormats = pStepFormats;
    }

    public ModuleStepHeading getStepHeading() {
        return mStepHeading;
    }

    public void setStepHeading(ModuleStepHeading pStepHeading) {
        mStepHeading = pStepHeading;
    }

    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    public List<ModuleStepSql> getStepSql() {
        return mStepSql;
    }

    @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
    public void setStepSql(List<ModuleStepSql> pStepSql) {
        mStepSql = pStepSql;
    }

    public List<SubBaseModuleStep> getSubSteps() {
        return mSubSteps;
    }

    public void setSubSteps(List<SubBaseModuleStep> pSubSteps) {
        mSubSteps = pSubSteps;
    }

    public List<CSSCodeValue> getAdditionalProperties() {
        return mAdditionalProperties;
    }

    public void setAdditionalProperties(List<CSSCodeValue> pAdditionalProperties) {
        mAdditionalProperties = pAdditionalProperties;
        // Clears the cached map so the next getAdditionalPropertyValuesMap call rebuilds it from
        // the new list; changing the old list in place does not clear it.
        mAdditionalPropertyValuesMap = null;
    }

    public Map<String, Serializable> getAdditionalPropertyValuesMap() {
        // Builds the map once. For a repeated code the later entry wins, so [(A,1),(A,2)] gives
        // {A=2}, and a list that fails isNotEmpty yields an empty map.
        if (mAdditionalPropertyValuesMap == null) {
            if (FlexCommonUtils.isNotEmpty(mAdditionalProperties)) {
                mAdditionalPropertyValuesMap = new HashMap<>();
                mAdditionalProperties.forEach(p -> mAdditionalPropertyValuesMap.put(p.getCode(), p.getValue()));
            } else {
                mAdditionalPropertyValuesMap = new HashMap<>();
            }
        }
        // Hands out a fresh copy on each call, so callers may change it without touching the
        // cache.
        return new HashMap<>(mAdditionalPropertyValuesMap);
    }

    public String getName() {
        // Falls back to the code when the name fails isNotEmpty, so a step with no name still has
        // a label.
        if (FlexCommonUtils.isNotEmpty(mName)) {
            return mName;
        }
        return mCode;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getShortName() {
        return mShortName;
    }

    public void setShortName(String pShortName) {
        mShortName = pShortName;
    }

    public CheckExistsCondition<?> getCheckExistsCondition() {
        return mCheckExistsCondition;
    }

    public void setCheckExistsCondition(CheckExistsCondition<?> pCheckExistsCondition) {
        mCheckExistsCondition = pCheckExistsCondition;
    }

    public List<CheckExistsCondition<?>> getCheckExistsConditions() {
        return mCheckExistsConditions;
    }

    public void setCheckExistsConditions(List<CheckExistsCondition<?>> pCheckExistsConditions) {
        mCheckExistsConditions = pCheckExistsConditions;
    }

    public Map<String, ModuleStepField> getFieldMap() {
        // Checks the cache only by size. With 3 fields cached and 4 in the list it rebuilds, but
        // replacing one field with another keeps the old map. Duplicate codes make toMap throw
        // IllegalStateException.
        if (mFieldMap == null || mFieldMap.size() != mFields.size()) {
            mFieldMap = mFields.stream()
                    .collect(Collectors.toMap(ModuleStepField::getCode, Function.identity()));
        }
        return mFieldMap;
    }

    public Map<String, ModuleStepFormat> getStepFormatMap() {
        // Keys are each format's toString, and a repeated key keeps the first format. Three
        // formats with two distinct keys give a map of 2, which never matches the list size of 3,
        // so the map is rebuilt on every call.
        if (mStepFormatMap == null || mStepFormatMap.size() != mStepFormats.size()) {
            mStepFormatMap = mStepFormats.stream()
                    .collect(Collectors.toMap(ModuleStepFormat::toString, Function.identity(), (a, b) -> a));
        }
        return mStepFormatMap;
    }

    public List<AdditionalSql> getRuntimeAdditionalSql() {
        // Returns a read-only view rather than a copy, so later adds show through it.
        return Collections.unmodifiableList(mRuntimeAdditionalSql);
    }

    public void addRuntimeAdditionalSql(AdditionalSql pAdditionalSql) {
        mRuntimeAdditionalSql.add(pAdditionalSql);
    }

    @Override
    public String toString() {
        // Reports list sizes rather than contents and counts a null list as 0.
        return getClass().getSimpleName() + "{" +
                "mCode=" + mCode +
                ", mName=" + mName +
                ", mShortName=" + mShortName +
                ", mIsTranslation=" + mIsTranslation +
                ", mFieldCount=" + (mFields == null ? 0 : mFields.size()) +
                ", mSubStepCount=" + (mSubSteps == null ? 0 : mSubSteps.size()) +
                ", mStepSqlCount=" + (mStepSql == null ? 0 : mStepSql.size()) +
                "}";
    }
}
