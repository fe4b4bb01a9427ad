package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * Extra FROM and WHERE text that is merged into the SQL of a step or field.
 */
public class AdditionalSql implements Serializable {
    private static final long serialVersionUID = 4019897028684175459L;

    private String mFrom;
    private String mWhere;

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
