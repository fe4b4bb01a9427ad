/*
 * Builds a two- or three-column list query from CSSListDataSql metadata. The id field is aliased
 * ID, the value field VALUE, and an optional context field CONTEXT. getIdName and getValueName
 * supply the ID and VALUE aliases.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.CSSListDataSql;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class ListDataSQLBuilder extends ModuleSQLBuilder {

    protected static final String ID = "ID";
    protected static final String VALUE = "VALUE";
    protected static final String CONTEXT = "CONTEXT";

    protected final CSSListDataSql mSql;

    public ListDataSQLBuilder(CSSListDataSql pSql, CSSEnvironment pEnvironment) {
        super(pEnvironment);
        mSql = pSql;
    }

    @Override
    protected void parse() {
        // When the check-exists condition fails, nothing is added, and the single block keeps no
        // select, from or where. A null condition counts as passing.
        if (evaluateCheckExistCondition(mSql.getCheckExistsConditionObject())) {
            mSQLBuilder.select(String.format("%s as %s", mSql.getIdField(), getIdName()));
            // An empty value field falls back to the id field, so VALUE repeats ID in that case.
            final String valueExpr = FlexCommonUtils.isNotEmpty(mSql.getValueField()) ?
                    mSql.getValueField() : mSql.getIdField();
            mSQLBuilder.select(String.format("%s as %s", valueExpr, getValueName()));
            if (FlexCommonUtils.isNotEmpty(mSql.getContextField())) {
                mSQLBuilder.select(String.format("%s as %s", mSql.getContextField(), CONTEXT));
            }
            mSQLBuilder.from(mSql.getFrom());
            mSQLBuilder.where(mSql.getWhere());
        }
    }

    public String getIdName() {
        return ID;
    }

    public String getValueName() {
        return VALUE;
    }

    public String getContextName() {
        return CONTEXT;
    }
}
