/*
 * Builds the query that lists entities of one EntityType. It takes the first LOV SQL whose
 * check-exists condition passes and turns it into a single select block. The id field is aliased
 * ENTITY_ID, the value field ENTITY_NAME, and an optional context field CONTEXT. The inherited
 * getSQLString runs parse once and then applies replacement tokens.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.EntityTypeLOVSql;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class EntitySQLBuilder extends ModuleSQLBuilder {

    protected static final String CONTEXT = "CONTEXT";

    private final EntityType mEntityType;

    public EntitySQLBuilder(EntityType pEntityType, CSSEnvironment pEnvironment) {
        super(pEnvironment);
        mEntityType = pEntityType;
    }

    @Override
    protected void parse() {
        final EntityTypeLOVSql sql = getApplicableLovSQL();
        mSQLBuilder.select(String.format("%s as ENTITY_ID", sql.getIdField()));
        mSQLBuilder.select(String.format("%s as ENTITY_NAME", sql.getValueField()));
        if (FlexCommonUtils.isNotEmpty(sql.getContextField())) {
            mSQLBuilder.select(String.format("%s as %s", sql.getContextField(), CONTEXT));
        }
        mSQLBuilder.from(sql.getFrom());
        mSQLBuilder.where(sql.getWhere());
    }

    /**
     * The LOV SQLs are tried in list order, and a LOV SQL with a null condition always passes. If
     * none pass, the FlexRuntimeException reports how many were checked.
     */
    private EntityTypeLOVSql getApplicableLovSQL() {
        return mEntityType.getLovSqls().stream()
                .filter(lov -> evaluateCheckExistCondition(lov.getCheckExistsConditionObject()))
                .findFirst()
                .orElseThrow(() -> new FlexRuntimeException(
                        String.format("Checked %s lov sqls and found no valid sql.", mEntityType.getLovSqls().size())));
    }
}
