/*
 * Holds one fetched row of a module step: its named fields, plus child rows grouped by the step
 * they belong to. Field lookups go through a lazily built name map, and each field converts its
 * raw value to a typed value and a string on first use, caching both. Identifier strings are built
 * from the step's field definitions marked "I" or having a comparison, and are cached once
 * computed. The map cache is reset only by addRecordField and setRecordFields.
 */
package jaltenix.css.report.process.datafetching;

import jaltenix.css.core.CoreConstants;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.groovy.MigrationGroovyUtils;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class DataRecord
{

  private BaseModuleStep mStep;
  private List<DataRecordField> mRecordFields = new ArrayList<>();

  /**
   * Built on first lookup from mRecordFields; a list holding two fields with the same name makes
   * Collectors.toMap throw IllegalStateException.
   */
  private transient Map<String,DataRecordField> mRecordFieldMap;

  /**
   * LinkedHashMap keeps steps in the order their first child was added, which decides which entry
   * getChildRecordsByStepCode finds first.
   */
  private final Map<BaseModuleStep, List<DataRecord>> mChildRecords = new LinkedHashMap<>();

  private String mIdentifier;
  private String mDisplayIdentifier;

  public DataRecord(BaseModuleStep pStep)
  {
    this.mStep = pStep;
  }

  public BaseModuleStep getStep()
  {
    return this.mStep;
  }

  public void setStep(BaseModuleStep pStep)
  {
    this.mStep = pStep;
  }

  @Nullable
  public DataRecordField getRecordField(String pName)
  {
    return getRecordFieldMap().get(pName);
  }

  public Map<String, DataRecordField> getRecordFieldMap()
  {
    if(mRecordFieldMap == null)
      mRecordFieldMap = getRecordFields().stream().collect(Collectors.toMap(DataRecordField::name, Function.identity()));
    return mRecordFieldMap;
  }

  /**
   * The unchecked cast is not checked here, so a type that differs from the typed value surfaces
   * as ClassCastException where the caller assigns the result.
   */
  @SuppressWarnings("unchecked")
  public <T extends Serializable> T getRecordFieldValue(String pFieldName, T pDefault)
  {
    DataRecordField field = getRecordField(pFieldName);
    // A raw value whose string form is empty counts as missing, so a raw "" returns pDefault
    // rather than being converted.
    if(field != null && field.value() != null && FlexCommonUtils.isNotEmpty(field.value().toString()))
      return (T)field.getTypedValue();

    return pDefault;
  }

  public String getRecordFieldValueForMigration(String pFieldName, String pDefault)
  {
    DataRecordField field = getRecordField(pFieldName);
    // Falls back to pDefault when the field is absent, its raw value is null, or the formatted
    // result is empty.
    if(field != null && field.value() != null)
    {
      String result = field.getRecordFieldValueForMigration();
      if(FlexCommonUtils.isEmpty(result))
        return pDefault;
      else
        return result;
    }

    return pDefault;
  }

  public List<DataRecordField> getRecordFields()
  {
    return mRecordFields;
  }

  public void addRecordField(String pName, Serializable pValue)
  {
    mRecordFields.add(newField(pName, pValue));
    mRecordFieldMap = null;
  }

  public void setRecordFields(List<DataRecordField> pRecordFields)
  {
    this.mRecordFields = pRecordFields;
    mRecordFieldMap = null;
  }

  public Map<BaseModuleStep, List<DataRecord>> getChildRecords()
  {
    return this.mChildRecords;
  }

  public List<DataRecord> getChildRecordsByStepCode(String pStepCode)
  {
    List<DataRecord> result = new ArrayList<>();
    // Returns the stored list of the first step whose code matches, so changes to it change this
    // record; when nothing matches a new empty list is returned. Null step keys are skipped.
    for(Map.Entry<BaseModuleStep, List<DataRecord>> childRecords : mChildRecords.entrySet())
    {
      if(childRecords.getKey() != null && FlexCommonUtils.areEqual(childRecords.getKey().getCode(), pStepCode))
      {
        result = childRecords.getValue();
        break;
      }
    }

    return result;
  }

  public void addChildRecord(BaseModuleStep pBaseModuleStep, DataRecord pChildRecord)
  {
    // List.of throws NullPointerException for a null child, unlike the null-list case below.
    addChildRecords(pBaseModuleStep, List.of(pChildRecord));
  }

  public void addChildRecords(BaseModuleStep pBaseModuleStep, List<DataRecord> pChildRecords)
  {
    if(pChildRecords == null)
      return;
    // Appends to any children already held under the same step instead of replacing them.
    getChildRecords().computeIfAbsent(pBaseModuleStep, k -> new ArrayList<>()).addAll(pChildRecords);
  }

  public boolean hasChildRecords()
  {
    // don't count empty lists
    return FlexCommonUtils.isNotEmpty(getChildRecords()) && getChildRecords().values().stream().anyMatch(l -> !l.isEmpty());
  }

  public DataRecordField newField(String pName, Serializable pValue)
  {
    // Needs a non-null step; if the step has no definition under pName the field's definition is
    // null, and getTypedValue will then fail for it.
    return new DataRecordField(pName, pValue, getStep().getFieldMap().get(pName));
  }


  public String getRecordIdentifier()
  {
    // Computed once and kept, so fields added or changed later are not reflected. Example:
    // identifying fields A=1 and B=x give "A:1 - B:x"; with no qualifying fields the cached result
    // is "".
    if(mIdentifier == null && getRecordFields() != null)
    {
      mIdentifier = getRecordFields()
          .stream()
          .map(DataRecordField::getFieldDef)
          .filter(Objects::nonNull)
          .filter(def -> FlexCommonUtils.areEqual("I", def.getIdentifying())
                          || FlexCommonUtils.isNotEmpty(def.getComparison()))
          .map(def -> def.getCode() + ":" + getRecordFieldValue(def.getCode(), (Serializable) ""))
          .collect(Collectors.joining(" - "));
    }

    return mIdentifier;
  }

  public String getRecordDisplayIdentifier()
  {
    // Like getRecordIdentifier, but only fields marked "I" count and the definition's name is
    // used, e.g. "Name: Smith".
    if(mDisplayIdentifier == null && getRecordFields() != null)
    {
      mDisplayIdentifier = getRecordFields()
          .stream()
          .map(DataRecordField::getFieldDef)
          .filter(Objects::nonNull)
          .filter(def -> FlexCommonUtils.areEqual("I", def.getIdentifying()))
          .map(def -> def.getName() + ": " + getRecordFieldValue(def.getCode(), (Serializable) ""))
          .collect(Collectors.joining(" - "));
    }

    return mDisplayIdentifier;
  }

  @Override
  public String toString()
  {
    // Calling this computes and caches the record identifier as a side effect.
    return "DataRecord{"
           + "mStep=" + (getStep() != null ? getStep().getCode() : "null")
           + ", Identifier=" + getRecordIdentifier()
           + "}";
  }

  public static class DataRecordField {

    private final String mName;
    private Serializable mRawValue;
    private final transient ModuleStepField mFieldDef;

    private Serializable mTypedValue;
    private String mDisplayValue;

    /**
     * Private, so fields are created only through newField, which attaches the step's definition.
     */
    private DataRecordField(String pName, Serializable pValue, ModuleStepField pFieldDef)
    {
      this.mName = pName;
      this.mRawValue = pValue;
      this.mFieldDef = pFieldDef;
    }

    public String name()
    {
      return this.mName;
    }

    public Serializable value()
    {
      return this.mRawValue;
    }

    public Serializable getTypedValue()
    {
      // A null conversion result is not cached, so the conversion runs again on the next call.
      if(mTypedValue == null)
      {
        String strValue = value() == null ? "" : value().toString();

        DataTypeEnum dataType = getFieldDef().getDataType();

        // A Date field holding a numeric String is not parsed here; it falls through to the data
        // type's fromString.
        if(dataType == DataTypeEnum.Date && value() instanceof Long lValue)
        {
          mTypedValue = new Date(lValue); // Date stored as epoch millis
        }
        else if(dataType == DataTypeEnum.Date && value() instanceof String && !FlexCommonUtils.isLong(value().toString()))
        {
          mTypedValue = CoreUtils.tryParsingStringDate(value().toString());
        }
        else if(dataType == DataTypeEnum.TimeStamp && value() instanceof Long lValue)
        {
          mTypedValue = new Timestamp(lValue); // Timestamp stored as epoch millis
        }
        else if(dataType == DataTypeEnum.TimeStamp && value() instanceof String strVal && CoreUtils.isHistoryPlaceholderDisplayText(strVal))
        {
          // Timestamp Serialized format as Display Value
          if(FlexCommonUtils.areEqual("NOT RECORDED", strVal))
            mTypedValue = new Timestamp(CoreConstants.NOT_RECORDED_LONG_VALUE);
          else
            mTypedValue = new Timestamp(CoreConstants.NOT_APPLICABLE_LONG_VALUE);
        }
        else if((dataType == DataTypeEnum.Long || dataType == DataTypeEnum.Integer) && value() != null && strValue.contains("."))
        {
          mTypedValue = new BigDecimal(strValue);  // integral type holding a decimal value
        }
        else {
          mTypedValue = getFieldDef().getDataType().fromString(strValue);
        }
      }

      return mTypedValue;
    }

    public ModuleStepField getFieldDef()
    {
      return mFieldDef;
    }

    public String getStringValue()
    {
      // A set display value takes precedence over formatting, but a null raw value still yields
      // "".
      if(value() == null)
        return "";
      else if(mDisplayValue != null)
        return mDisplayValue;
      else if(value() instanceof BigDecimal bdValue)
        return bdValue.stripTrailingZeros().toPlainString();
      else if(value() instanceof Double dblValue)
        return BigDecimal.valueOf(dblValue).stripTrailingZeros().toPlainString();
      else if(value() instanceof Float floatValue)
        return new BigDecimal(Float.toString(floatValue)).stripTrailingZeros().toPlainString();
      return value().toString();
    }

    public String getRecordFieldValueForMigration()
    {
      Serializable typedValue = getTypedValue();
      if(typedValue == null)
        return null;
      else if(typedValue instanceof BigDecimal bdValue)
        return bdValue.stripTrailingZeros().toPlainString();
      else
      {
        Object object = MigrationGroovyUtils.formatJavaValueForGroovy(typedValue);
        // String.valueOf turns a null formatter result into the text "null".
        return String.valueOf(object);
      }
    }

    public void setRawValue(Serializable pRawValue)
    {
      // Clearing both caches makes the next getTypedValue and getStringValue reflect the new raw
      // value.
      mRawValue = pRawValue;
      mTypedValue = null;
      mDisplayValue = null;
    }

    public void setDisplayValue(String pDisplayValue)
    {
      // Does not reset the typed value, so display and typed values can diverge.
      mDisplayValue = pDisplayValue;
    }
  }


}
