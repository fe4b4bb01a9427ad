/*
 * Four SQL text fragments for an id-to-value lookup. The id and value fields name the selected
 * columns, and FROM and WHERE give the source rows. Nothing here builds or runs the query.
 */
package jaltenix.css.core.metadata.pojo.translationprocess;

/**
 * SQL that maps ids (idField) to translated values (valueField) in the source environment.
 */
public class SqlTranslationProcessConfig extends TranslationProcessConfig {
    private static final long serialVersionUID = 6559355929995774427L;

    private String mIdField;
    private String mValueField;
    private String mFrom;
    /**
     * Optional condition text; null adds no filter of its own.
     */
    private String mWhere;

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

}
