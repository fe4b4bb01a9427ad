/*
 * Holds one row of a Descriptive Flex Field context details query. The constructor copies fourteen
 * columns from a map keyed by upper-case labels, and the getters return them unchanged. Each value
 * is converted with Objects.toString and a null default, so a missing key or a SQL NULL leaves the
 * field null, and a non-string value is stored as its toString text.
 */
package jaltenix.css.oracle.ebs.applicationSpecific.descriptiveflexfield;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * One segment of a Descriptive Flex Field context, with the value set that validates it.
 */
public class DescriptiveFlexFieldContextSegment implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form readable as long as the fields do not
     * change.
     */
    private static final long serialVersionUID = -2714560842265410936L;

    private final String mContextCode;
    private final String mColumnName;
    private final String mPrompt;
    private final String mValueColumnName;
    /**
     * The from and where clause texts are stored exactly as read, with no escaping or token
     * replacement.
     */
    private final String mFromClause;
    private final String mWhereClause;
    private final String mIdColumnName;
    private final String mDescriptionColumnName;
    private final String mValidationType;
    /**
     * Stored as text: a numeric 240 in the row becomes "240", so callers must parse it themselves.
     */
    private final String mMaximumLength;
    private final String mZeroFillFlag;
    private final String mValueSetCode;
    private final String mIsVisible;
    private final String mValueDataType;

    /**
     * @param pRow a row of the context details query, keyed by upper-case column label
     */
    public DescriptiveFlexFieldContextSegment(Map<String, Object> pRow) {
        // Keys must match exactly; a lower-case CONTEXT_CODE key in the row would leave the field
        // null.
        mContextCode = Objects.toString(pRow.get("CONTEXT_CODE"), null);
        mColumnName = Objects.toString(pRow.get("COLUMN_NAME"), null);
        mPrompt = Objects.toString(pRow.get("PROMPT"), null);
        mValueColumnName = Objects.toString(pRow.get("VALUE_COLUMN_NAME"), null);
        mFromClause = Objects.toString(pRow.get("FROM_CLAUSE"), null);
        mWhereClause = Objects.toString(pRow.get("WHERE_CLAUSE"), null);
        mIdColumnName = Objects.toString(pRow.get("ID_COLUMN_NAME"), null);
        mDescriptionColumnName = Objects.toString(pRow.get("DESCRIPTION_COLUMN_NAME"), null);
        mValidationType = Objects.toString(pRow.get("VALIDATION_TYPE"), null);
        mMaximumLength = Objects.toString(pRow.get("MAXIMUM_LENGTH"), null);
        mZeroFillFlag = Objects.toString(pRow.get("ZERO_FILL_FLAG"), null);
        mValueSetCode = Objects.toString(pRow.get("VALUE_SET_CODE"), null);
        mIsVisible = Objects.toString(pRow.get("IS_VISIBLE"), null);
        mValueDataType = Objects.toString(pRow.get("VALUE_DATA_TYPE"), null);
    }

    public String getContextCode() {
        return mContextCode;
    }

    public String getColumnName() {
        return mColumnName;
    }

    public String getPrompt() {
        return mPrompt;
    }

    public String getValueColumnName() {
        return mValueColumnName;
    }

    public String getFromClause() {
        return mFromClause;
    }

    public String getWhereClause() {
        return mWhereClause;
    }

    public String getIdColumnName() {
        return mIdColumnName;
    }

    public String getDescriptionColumnName() {
        return mDescriptionColumnName;
    }

    public String getValidationType() {
        return mValidationType;
    }

    public String getMaximumLength() {
        return mMaximumLength;
    }

    public String getZeroFillFlag() {
        return mZeroFillFlag;
    }

    public String getValueSetCode() {
        return mValueSetCode;
    }

    public String getIsVisible() {
        return mIsVisible;
    }

    public String getValueDataType() {
        return mValueDataType;
    }
}
