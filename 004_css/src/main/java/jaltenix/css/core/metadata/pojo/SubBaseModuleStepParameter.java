/*
 * Serializable description of one join condition between a sub-step and its parent: the parent
 * field code, the parent SQL field, this step's SQL field and the operator between them.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * Joins a sub-step to its parent: thisSqlField joinOperator parentSqlField.
 */
public class SubBaseModuleStepParameter implements Serializable {
    private static final long serialVersionUID = 6052708515351631514L;

    private String mParentFieldCode;
    private String mParentSqlField;
    private String mThisSqlField;
    /**
     * Kept as raw text that is placed between the two SQL fields; no operator is checked here.
     */
    private String mJoinOperator;

    public String getParentFieldCode() {
        return mParentFieldCode;
    }

    public void setParentFieldCode(String pParentFieldCode) {
        mParentFieldCode = pParentFieldCode;
    }

    public String getParentSqlField() {
        return mParentSqlField;
    }

    public void setParentSqlField(String pParentSqlField) {
        mParentSqlField = pParentSqlField;
    }

    public String getThisSqlField() {
        return mThisSqlField;
    }

    public void setThisSqlField(String pThisSqlField) {
        mThisSqlField = pThisSqlField;
    }

    public String getJoinOperator() {
        return mJoinOperator;
    }

    public void setJoinOperator(String pJoinOperator) {
        mJoinOperator = pJoinOperator;
    }

    /**
     * Alias under which the child query selects this parameter's join value; index is the parameter's position.
     */
    public String getChildJoinKey(int pIndex) {
        // Depends only on the index: 0 gives CSS_CHILD_JOIN_KEY_0 and 2 gives
        // CSS_CHILD_JOIN_KEY_2, whatever the parameter's own fields hold.
        return "CSS_CHILD_JOIN_KEY_" + pIndex;
    }

}
