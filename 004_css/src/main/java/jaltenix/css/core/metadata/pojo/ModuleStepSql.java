/*
 * Serializable parts of one SQL block for a step. It holds the FROM, WHERE, GROUP and ORDER text,
 * the table tokens used in the FROM text, and expressions for creator, creation date, last updater
 * and last update date. Creator and updater each have an optional AdditionalSql. Nothing here
 * joins the parts into a statement or checks them.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * One SQL block of a step. Several blocks are joined with UNION.
 */
public class ModuleStepSql implements Serializable {
    private static final long serialVersionUID = 7890131989984713308L;

    /**
     * Clause bodies are kept as raw text; null means the block gives no such clause.
     */
    private String mFrom;
    private String mWhere;
    private String mGroup;
    private String mOrder;
    /**
     * Each entry resolves one :CODE token in mFrom. For example, a FROM of ":ORDERS o" needs an
     * entry with code ORDERS whose derived tables supply the real object.
     */
    private List<ModuleStepSqlTable> mStepSqlTables;
    private String mCreatedBy;
    private AdditionalSql mCreatedByAdditionalSql;
    /**
     * Dates are held as SQL text, not as Java date values, like the other audit columns.
     */
    private String mCreationDate;
    private String mLastUpdatedBy;
    /**
     * Pairs with mLastUpdatedBy, although its accessors say UpdatedBy rather than LastUpdatedBy,
     * so its property name differs from the column it goes with.
     */
    private AdditionalSql mUpdatedByAdditionalSql;
    private String mLastUpdateDate;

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

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String pGroup) {
        mGroup = pGroup;
    }

    public String getOrder() {
        return mOrder;
    }

    public void setOrder(String pOrder) {
        mOrder = pOrder;
    }

    public List<ModuleStepSqlTable> getStepSqlTables() {
        return mStepSqlTables;
    }

    public void setStepSqlTables(List<ModuleStepSqlTable> pStepSqlTables) {
        mStepSqlTables = pStepSqlTables;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public void setCreatedBy(String pCreatedBy) {
        mCreatedBy = pCreatedBy;
    }

    public AdditionalSql getCreatedByAdditionalSql() {
        return mCreatedByAdditionalSql;
    }

    public void setCreatedByAdditionalSql(AdditionalSql pCreatedByAdditionalSql) {
        mCreatedByAdditionalSql = pCreatedByAdditionalSql;
    }

    public String getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(String pCreationDate) {
        mCreationDate = pCreationDate;
    }

    public String getLastUpdatedBy() {
        return mLastUpdatedBy;
    }

    public void setLastUpdatedBy(String pLastUpdatedBy) {
        mLastUpdatedBy = pLastUpdatedBy;
    }

    public AdditionalSql getUpdatedByAdditionalSql() {
        return mUpdatedByAdditionalSql;
    }

    public void setUpdatedByAdditionalSql(AdditionalSql pUpdatedByAdditionalSql) {
        mUpdatedByAdditionalSql = pUpdatedByAdditionalSql;
    }

    public String getLastUpdateDate() {
        return mLastUpdateDate;
    }

    public void setLastUpdateDate(String pLastUpdateDate) {
        mLastUpdateDate = pLastUpdateDate;
    }

}
