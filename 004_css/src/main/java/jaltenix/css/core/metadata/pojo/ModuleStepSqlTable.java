/*
 * Links one table token code to its candidate derived tables.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A table token of a step SQL FROM clause, written there as :CODE.
 */
public class ModuleStepSqlTable implements Serializable {
    private static final long serialVersionUID = 7148775287371317573L;

    private String mCode;
    /**
     * Order matters because the candidates are tried from first to last; nothing here checks for
     * an empty list.
     */
    private List<ModuleStepSqlDerivedTable> mDerivedTables;

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public List<ModuleStepSqlDerivedTable> getDerivedTables() {
        return mDerivedTables;
    }

    public void setDerivedTables(List<ModuleStepSqlDerivedTable> pDerivedTables) {
        mDerivedTables = pDerivedTables;
    }

}
