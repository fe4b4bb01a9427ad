/*
 * Describes one entity type by code and name, with the SQL sources for its lists of values, its
 * check-exists conditions and an optional context. The accessors store and return references
 * directly, without checks.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.List;

public class EntityType implements Serializable {

    private static final long serialVersionUID = 8823264978021453865L;

    private String mCode;
    private String mName;
    private List<EntityTypeLOVSql> mLovSqls;
    private List<CheckExistsCondition<?>> mCheckExistsConditions;
    private EntityContext mEntityContext;

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public List<EntityTypeLOVSql> getLovSqls() {
        return mLovSqls;
    }

    public void setLovSqls(List<EntityTypeLOVSql> pLovSqls) {
        mLovSqls = pLovSqls;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public List<CheckExistsCondition<?>> getCheckExistsConditions() {
        return mCheckExistsConditions;
    }

    public void setCheckExistsConditions(List<CheckExistsCondition<?>> pCheckExistsConditions) {
        mCheckExistsConditions = pCheckExistsConditions;
    }

    public EntityContext getEntityContext() {
        return mEntityContext;
    }

    public void setEntityContext(EntityContext pEntityContext) {
        mEntityContext = pEntityContext;
    }

    @Override
    public String toString() {
        // Leaves both lists out. EntityContext defines no toString of its own, so the context
        // prints as class name and hash code.
        return "EntityType{" +
                "mCode=" + mCode +
                ", mName=" + mName +
                ", mEntityContext=" + mEntityContext +
                "}";
    }
}
