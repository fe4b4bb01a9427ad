/*
 * Holds the parts of a SQL source for list data: id and value field names, from and where clauses,
 * a context field, a name override, and a check-exists condition given as text or as an object.
 * Equality and hashing use the query parts only.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.Objects;

public class CSSListDataSql implements Serializable {

    private static final long serialVersionUID = 1592514918362671569L;

    /**
     * Text form of the condition; mCheckExistsConditionObject holds an object form, and nothing
     * here keeps the two in step.
     */
    private String mCheckExistsCondition;
    private CheckExistsCondition mCheckExistsConditionObject;
    private String mIdField;
    private String mValueField;
    private String mFrom;
    private String mWhere;
    private String mNameOverride;
    private String mContextField;

    public String getCheckExistsCondition() {
        return mCheckExistsCondition;
    }

    public void setCheckExistsCondition(String pCheckExistsCondition) {
        mCheckExistsCondition = pCheckExistsCondition;
    }

    public CheckExistsCondition getCheckExistsConditionObject() {
        return mCheckExistsConditionObject;
    }

    public void setCheckExistsConditionObject(CheckExistsCondition pCheckExistsConditionObject) {
        mCheckExistsConditionObject = pCheckExistsConditionObject;
    }

    public String getIdField() {
        return mIdField;
    }

    public void setIdField(String pIdField) {
        mIdField = pIdField;
    }

    public String getValueField() {
        return mValueField;
    }

    public void setValueField(String pValueField) {
        mValueField = pValueField;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String pFrom) {
        mFrom = pFrom;
    }

    public String getWhere() {
        return mWhere;
    }

    public void setWhere(String pWhere) {
        mWhere = pWhere;
    }

    public String getNameOverride() {
        return mNameOverride;
    }

    public void setNameOverride(String pNameOverride) {
        mNameOverride = pNameOverride;
    }

    public String getContextField() {
        return mContextField;
    }

    public void setContextField(String pContextField) {
        mContextField = pContextField;
    }

    @Override
    public boolean equals(Object pO) {
        // Compares only id, value, from, where and context, ignoring both check-exists fields and
        // the name override, so two sources that differ only in name override are equal. Through
        // instanceof a subclass such as EntityTypeLOVSql can equal a base instance, and null gives
        // false.
        if (pO instanceof CSSListDataSql other) {
            return Objects.equals(mIdField, other.mIdField) &&
                    Objects.equals(mValueField, other.mValueField) &&
                    Objects.equals(mFrom, other.mFrom) &&
                    Objects.equals(mWhere, other.mWhere) &&
                    Objects.equals(mContextField, other.mContextField);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals, so equal objects hash alike; a null field counts
        // as 0, so an all-null instance hashes to 0.
        int result = Objects.hashCode(mIdField);
        result = 31 * result + Objects.hashCode(mValueField);
        result = 31 * result + Objects.hashCode(mFrom);
        result = 31 * result + Objects.hashCode(mWhere);
        result = 31 * result + Objects.hashCode(mContextField);
        return result;
    }
}
