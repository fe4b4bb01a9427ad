package jaltenix.css.oracle.ebs.applicationSpecific.descriptiveflexfield;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * The definition row of a Descriptive Flex Field: whether its context is shown, its application and
 * its context prompt and column.
 */
public class DescriptiveFlexFieldBasicInfo implements Serializable {
    private static final long serialVersionUID = 5021967316455810349L;

    private final String mIsContextVisible;
    private final String mApplicationId;
    private final String mContextPrompt;
    private final String mContextDbColumn;

    /**
     * @param pRow a row of the basic DFF info query, keyed by upper-case column label
     */
    public DescriptiveFlexFieldBasicInfo(Map<String, Object> pRow) {
        mIsContextVisible = Objects.toString(pRow.get("IS_CONTEXT_VISIBLE"), null);
        mApplicationId = Objects.toString(pRow.get("APPLICATION_ID"), null);
        mContextPrompt = Objects.toString(pRow.get("CONTEXT_PROMPT"), null);
        mContextDbColumn = Objects.toString(pRow.get("CONTEXT_DB_COLUMN"), null);
    }

    public String getIsContextVisible() {
        return mIsContextVisible;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getContextPrompt() {
        return mContextPrompt;
    }

    public String getContextDbColumn() {
        return mContextDbColumn;
    }
}
