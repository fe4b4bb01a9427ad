/*
 * Serializable source of a list's values: a source type plus a static item list and a list of SQL
 * definitions.
 */
package jaltenix.css.core.metadata.pojo.listdata;

import jaltenix.css.core.metadata.pojo.CSSListDataSql;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import java.io.Serializable;
import java.util.List;

/**
 * The values a property or option offers: static values, or SQL run in the environment.
 */
public class CSSListData implements Serializable {
    private static final long serialVersionUID = 3034099862536068319L;

    /**
     * Nothing here keeps the source type consistent with which list is filled; both lists can be
     * set, or both can be null.
     */
    private CSSListDataSourceType mSourceType;
    private List<CSSListItem> mStaticValues;
    private List<CSSListDataSql> mLovSqls;

    public CSSListDataSourceType getSourceType() {
        return mSourceType;
    }

    public void setSourceType(CSSListDataSourceType pSourceType) {
        mSourceType = pSourceType;
    }

    public List<CSSListItem> getStaticValues() {
        return mStaticValues;
    }

    public void setStaticValues(List<CSSListItem> pStaticValues) {
        mStaticValues = pStaticValues;
    }

    public List<CSSListDataSql> getLovSqls() {
        return mLovSqls;
    }

    public void setLovSqls(List<CSSListDataSql> pLovSqls) {
        mLovSqls = pLovSqls;
    }

}
