/*
 * Serializable candidate object for a table token. It holds a schema, an object name, an extra
 * WHERE condition and a check-exists condition, kept as both a code and an object.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * One candidate table for a step SQL table token; the first whose check-exists condition holds is used.
 */
public class ModuleStepSqlDerivedTable implements Serializable {
    private static final long serialVersionUID = 1752793268451993024L;

    /**
     * Schema and object name are stored separately; nothing here joins them, and a null schema
     * stays null.
     */
    private String mSchema;
    private String mObjectName;
    /**
     * Extra condition that belongs to this candidate only, not to the whole step block.
     */
    private String mWhere;
    /**
     * Setting the code leaves mCheckExistsConditionObject unchanged, and the reverse also holds,
     * so the pair must be kept matching by whoever fills it.
     */
    private String mCheckExistsCondition;
    private CheckExistsCondition<?> mCheckExistsConditionObject;

    public String getSchema() {
        return mSchema;
    }

    public void setSchema(String pSchema) {
        mSchema = pSchema;
    }

    public String getObjectName() {
        return mObjectName;
    }

    public void setObjectName(String pObjectName) {
        mObjectName = pObjectName;
    }

    public String getWhere() {
        return mWhere;
    }

    public void setWhere(String pWhere) {
        mWhere = pWhere;
    }

    public String getCheckExistsCondition() {
        return mCheckExistsCondition;
    }

    public void setCheckExistsCondition(String pCheckExistsCondition) {
        mCheckExistsCondition = pCheckExistsCondition;
    }

    public CheckExistsCondition<?> getCheckExistsConditionObject() {
        return mCheckExistsConditionObject;
    }

    public void setCheckExistsConditionObject(CheckExistsCondition<?> pCheckExistsConditionObject) {
        mCheckExistsConditionObject = pCheckExistsConditionObject;
    }

}
