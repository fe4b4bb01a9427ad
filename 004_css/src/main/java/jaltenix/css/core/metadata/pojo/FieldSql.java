/*
 * Describes how one field is selected in one step SQL block. The select can be plain SQL or an
 * application specific process, optionally with additional SQL and a check-exists condition. The
 * condition is held twice: once as a code string and once as a CheckExistsCondition object.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * The select expression of a field within one step SQL block.
 */
public class FieldSql implements Serializable {
    private static final long serialVersionUID = 2167042271435137089L;

    private String mSelectSql;
    private ApplicationSpecificConfig mApplicationSpecific;
    private AdditionalSql mAdditionalSql;
    /**
     * Setting this code leaves mCheckExistsConditionObject unchanged, and setting the object
     * leaves this code unchanged. Whoever fills one has to keep the other matching.
     */
    private String mCheckExistsCondition;
    private CheckExistsCondition<?> mCheckExistsConditionObject;

    public String getSelectSql() {
        return mSelectSql;
    }

    public void setSelectSql(String pSelectSql) {
        mSelectSql = pSelectSql;
    }

    public ApplicationSpecificConfig getApplicationSpecific() {
        return mApplicationSpecific;
    }

    public void setApplicationSpecific(ApplicationSpecificConfig pApplicationSpecific) {
        mApplicationSpecific = pApplicationSpecific;
    }

    public AdditionalSql getAdditionalSql() {
        return mAdditionalSql;
    }

    public void setAdditionalSql(AdditionalSql pAdditionalSql) {
        mAdditionalSql = pAdditionalSql;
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

    /**
     * Leaves every field null, so a deserializer can fill the object through the setters even
     * though another constructor exists.
     */
    public FieldSql() {
    }

    /**
     * Shortcut for a field that needs only select SQL; every other field stays null.
     */
    public FieldSql(String pSelectSql) {
        mSelectSql = pSelectSql;
    }

}
