package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A shared list of values for field filters, read from FilterLOVs.json and linked to fields by code.
 */
public class FilterLOV implements Serializable {
    private static final long serialVersionUID = 2895444575829559341L;

    private String mCode;
    private List<CSSListDataSql> mLovSqls;

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public List<CSSListDataSql> getLovSqls() {
        return mLovSqls;
    }

    public void setLovSqls(List<CSSListDataSql> pLovSqls) {
        mLovSqls = pLovSqls;
    }

}
