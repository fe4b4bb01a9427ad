/*
 * Bean holding a field code, a condition type and string values; it defaults to Equals with an
 * empty list.
 */
package jaltenix.css.report.process.input.filter;

import jaltenix.css.report.process.input.enums.CSSConditionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A filter a user sets on one field of a step, e.g. {"fieldCode":"NAME","type":"StartsWith","values":["AP"]}.
 * Stored as JSON with the plan step and turned into a WHERE condition by ModuleStepSQLFilterParser.
 */
public class StepFieldFilterValue implements Serializable
{
    private static final long serialVersionUID = 4518013570447519334L;

    private String mFieldCode;
    private CSSConditionType mType = CSSConditionType.Equals;
    private List<String> mValues = new ArrayList<>();

    /**
     * The no-argument form lets a filter be created empty and then filled through the setters.
     */
    public StepFieldFilterValue()
    {
    }

    /**
     * Stores the arguments as given, nulls included; ModuleStepSQLFilterParser reads a null type
     * as Equals and null values as none.
     */
    public StepFieldFilterValue(String pFieldCode, CSSConditionType pType, List<String> pValues)
    {
        mFieldCode = pFieldCode;
        mType = pType;
        // The list is kept, not copied, so later changes by the caller show here.
        mValues = pValues;
    }

    public String getFieldCode()
    {
        return mFieldCode;
    }

    public void setFieldCode(String pFieldCode)
    {
        mFieldCode = pFieldCode;
    }

    public CSSConditionType getType()
    {
        return mType;
    }

    public void setType(CSSConditionType pType)
    {
        mType = pType;
    }

    public List<String> getValues()
    {
        return mValues;
    }

    public void setValues(List<String> pValues)
    {
        // Values stay text; the parser checks them against the field's data type.
        mValues = pValues;
    }

    @Override
    public String toString()
    {
        return "StepFieldFilterValue{" + mFieldCode + " " + mType + " " + mValues + "}";
    }
}
