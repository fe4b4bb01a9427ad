/*
 * Holds one row of the structure segment query as nine final strings. The constructor reads them
 * once from a map keyed by upper-case column label, and the getters only hand those values back.
 * Each value passes through Objects.toString with a null default, so an absent or null column
 * stays null and any other object is stored as its text.
 */
package jaltenix.css.oracle.ebs.applicationSpecific.keyflexfield;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * One displayed segment of a Key Flex Field structure, with the value set table that validates it.
 */
public class KeyFlexFieldStructureSegment implements Serializable {
    private static final long serialVersionUID = 7395218804467120513L;

    private final String mStructureInstanceNumber;
    private final String mDelimiter;
    private final String mColumnName;
    private final String mPrompt;
    private final String mValueColumnName;
    private final String mFromClause;
    private final String mWhereClause;
    private final String mIdColumnName;
    private final String mValidationType;

    /**
     * @param pRow a row of the structure segment query, keyed by upper-case column label
     */
    public KeyFlexFieldStructureSegment(Map<String, Object> pRow) {
        // Example: a numeric 101 under STRUCTURE_INSTANCE_NUMBER is stored as "101". Key lookups
        // are exact, so a row whose labels are lower case leaves every field null.
        mStructureInstanceNumber = Objects.toString(pRow.get("STRUCTURE_INSTANCE_NUMBER"), null);
        mDelimiter = Objects.toString(pRow.get("DELIMITER"), null);
        mColumnName = Objects.toString(pRow.get("COLUMN_NAME"), null);
        mPrompt = Objects.toString(pRow.get("PROMPT"), null);
        mValueColumnName = Objects.toString(pRow.get("VALUE_COLUMN_NAME"), null);
        // The clause texts are kept exactly as the row gives them; nothing here checks or combines
        // them.
        mFromClause = Objects.toString(pRow.get("FROM_CLAUSE"), null);
        mWhereClause = Objects.toString(pRow.get("WHERE_CLAUSE"), null);
        mIdColumnName = Objects.toString(pRow.get("ID_COLUMN_NAME"), null);
        mValidationType = Objects.toString(pRow.get("VALIDATION_TYPE"), null);
    }

    /**
     * The structure's id_flex_num as text, for example "101".
     */
    public String getStructureInstanceNumber() {
        return mStructureInstanceNumber;
    }

    public String getDelimiter() {
        return mDelimiter;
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

    public String getValidationType() {
        return mValidationType;
    }
}
