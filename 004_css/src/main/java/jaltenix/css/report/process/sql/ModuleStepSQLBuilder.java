/*
 * Builds the SQL text for one module step from its metadata. Each entry of the step's SQL list
 * becomes one branch, with startUnion called between branches, and each branch gets its selected
 * fields, resolved tables, where clauses and, for a sub-step with parameters, the link to its
 * parent step. After the loop, group by and order by come from the first entry, followed by the
 * step's own additional SQL and its runtime additional SQL. Field expressions are chosen by
 * evaluating existence conditions and may be filled in by an optional application-specific mapper.
 * The flag mShouldJoinFieldSql turns off field-level and runtime extra SQL when a parent step's
 * query is rebuilt.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.AdditionalSql;
import jaltenix.css.core.metadata.pojo.ApplicationSpecificConfig;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.FieldSql;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.ModuleStepSql;
import jaltenix.css.core.metadata.pojo.ModuleStepSqlDerivedTable;
import jaltenix.css.core.metadata.pojo.ModuleStepSqlTable;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStepParameter;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;
import jaltenix.css.report.process.sql.adapter.ISQLAdapter;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SerializationUtils;

public class ModuleStepSQLBuilder extends ModuleSQLBuilder {

    private static final FlexLogger LOG = FlexLogger.getLogger(ModuleStepSQLBuilder.class.getName());

    protected final ISQLAdapter mSQLAdapter;

    protected final ModuleStepFetchContext mFetchContext;
    /**
     * Takes an application-specific config and the replacement tokens and returns select SQL. It
     * stays null unless withApplicationSpecificSelectSqlMapper is called, and then fields that
     * rely on it get no mapped expression.
     */
    protected BiFunction<ApplicationSpecificConfig, Map<String, String>, String> mApplicationSpecificSelectSqlMapper;

    /**
     * Defaults to true; the four-argument constructor sets it to false when joinSubStepToParent
     * rebuilds a parent step.
     */
    private boolean mShouldJoinFieldSql = true;
    /**
     * Built lazily by hasStepFieldFilter and keyed by field code; it is only consulted when field
     * SQL is not joined.
     */
    private Map<String, StepFieldFilterValue> mFilterMap;
    /**
     * Used when no candidate field SQL passes its condition, so the column selects this literal
     * instead of failing the whole query.
     */
    private static final FieldSql CSS_FIELD_NOT_IMPLEMENTED = new FieldSql("'CSS_FIELD_NOT_IMPLEMENTED'");

    public ModuleStepSQLBuilder(ISQLAdapter pAdapter, ModuleStepFetchContext pFetchContext, CSSEnvironment pEnvironment) {
        super(pEnvironment);

        mSQLAdapter = pAdapter;
        mFetchContext = pFetchContext;
        // Runs after mFetchContext is assigned because the entity token is read from it; the token
        // is then in place before any parse call.
        addEntityReplacementToken();
    }

    public ModuleStepSQLBuilder(ISQLAdapter pAdapter, ModuleStepFetchContext pFetchContext, CSSEnvironment pEnvironment,
                                boolean pShouldJoinFieldSql) {
        // Delegates first so the entity token is registered, then overrides the flag.
        this(pAdapter, pFetchContext, pEnvironment);
        mShouldJoinFieldSql = pShouldJoinFieldSql;
    }

    @Override
    protected void parse() {
        String methodName = "parse";
        LOG.logFinestEntering(methodName);
        // The index i picks both this branch's SQL entry and, through parseFields and
        // joinSubStepToParent, the matching per-branch field SQL list and parameter list.
        for (int i = 0; i < getModuleStep().getStepSql().size(); i++) {
            if (i != 0) {
                startUnion();
            }
            ModuleStepSql stepSql = getModuleStep().getStepSql().get(i);

            parseFields(i);
            parseTables(stepSql);
            parseWhere(stepSql);
            joinSubStepToParent(i);
        }
        // Grouping and ordering are taken only from the first entry and added once, after all
        // union branches; an empty step SQL list fails here with an index error.
        parseGroupBy();
        parseOrderBy();

        parseAdditionalSql();
        parseRuntimeAdditionalSql();
        LOG.logFinestExiting(methodName);
    }

    /**
     * For a sub-step without recursive parameters, a second builder rebuilds the parent step's
     * query with field SQL joining disabled. Its from and where text is copied into the current
     * block, and each parameter adds its own field, aliased by its child join key, plus a
     * condition comparing it to the parent field. With recursive parameters, only the aliased
     * selects are added.
     */
    protected void joinSubStepToParent(int pIndex) {

        if (getModuleStep() instanceof SubBaseModuleStep subStep &&
                FlexCommonUtils.isNotEmpty(subStep.getParameters())) {

            if (FlexCommonUtils.isEmpty(subStep.getRecursiveParameters())) {
                ModuleStepSQLBuilder parentSQL = new ModuleStepSQLBuilder(mSQLAdapter, mFetchContext.getParentContext(), getEnvironment(), false);
                parentSQL.parse();
                // A parent that produced a single block supplies it to every branch; a parent with
                // several blocks supplies the block at the same index as this branch.
                SQLBuilder parentSQLBuilder = parentSQL.mSQLBlocks.get(0);
                if (parentSQL.mSQLBlocks.size() > 1) {
                    parentSQLBuilder = parentSQL.mSQLBlocks.get(pIndex);
                }
                mSQLBuilder.from(parentSQLBuilder.getFromString());
                mSQLBuilder.where(parentSQLBuilder.getWhereString());
                subStep.getParameters()
                        .get(pIndex)
                        .forEach(param -> {
                            // The child join key is derived from the parameter's position within
                            // this branch's parameter list.
                            mSQLBuilder.select(String.format("%s as %s", param.getThisSqlField(), param.getChildJoinKey(subStep.getParameters().get(pIndex).indexOf(param))));
                            mSQLBuilder.where(String.format("%s %s %s", param.getThisSqlField(), param.getJoinOperator(), param.getParentSqlField()));
                        });
            } else {
                subStep.getRecursiveParameters()
                        .forEach(param -> mSQLBuilder.select(String.format("%s as %s", param.getThisSqlField(), param.getChildJoinKey(subStep.getRecursiveParameters().indexOf(param)))));
            }
        }

    }

    protected void parseAdditionalSql() {
        // The fetch context's module step may be null, and then nothing is added. Unlike runtime
        // SQL, this is applied whatever the value of mShouldJoinFieldSql.
        if (mFetchContext.getModuleStep() != null &&
                mFetchContext.getModuleStep().getAdditionalSql() != null) {
            mSQLBuilder.from(mFetchContext.getModuleStep().getAdditionalSql().getFrom());
            mSQLBuilder.where(mFetchContext.getModuleStep().getAdditionalSql().getWhere());
        }
    }

    protected void parseRuntimeAdditionalSql() {
        // Runtime additional SQL is joined only when field SQL joining is on. Each entry's from
        // and where are appended in list order.
        if (mShouldJoinFieldSql &&
                FlexCommonUtils.isNotEmpty(getModuleStep().getRuntimeAdditionalSql())) {
            for (AdditionalSql execSql : getModuleStep().getRuntimeAdditionalSql()) {
                mSQLBuilder.from(execSql.getFrom());
                mSQLBuilder.where(execSql.getWhere());
            }
        }
    }

    protected void parseWhere(ModuleStepSql pStepSql) {
        String methodName = "parseWhere";
        LOG.logFinestEntering(methodName);
        mSQLBuilder.where(pStepSql.getWhere());
        LOG.logFinestExiting(methodName);
    }

    protected void parseOrderBy() {
        String methodName = "parseOrderBy";
        LOG.logFinestEntering(methodName);
        mSQLBuilder.orderBy(getModuleStep().getStepSql().get(0).getOrder());
        LOG.logFinestExiting(methodName);
    }

    protected void parseGroupBy() {
        String methodName = "parseGroupBy";
        LOG.logFinestEntering(methodName);
        mSQLBuilder.groupBy(getModuleStep().getStepSql().get(0).getGroup());
        LOG.logFinestExiting(methodName);
    }

    protected void parseFields(int pIndex) {
        String methodName = "parseFields";
        LOG.logFinestEntering(methodName);
        // If a field has fewer field SQL lists than the step has union branches, the index error
        // becomes a step exception naming the 1-based branch. For example, a field with one list
        // in a two-branch union fails at position 2.
        getSelectableFields().forEach(field -> {
            try {
                parseField(field, pIndex);
            } catch (IndexOutOfBoundsException ioob) {
                throw createException(String.format("Unable to properly parse field %s at position %s. This is generally a " +
                        "metadata issue in a union query.", field.getCode(), pIndex + 1));
            }
        });
        LOG.logFinestExiting(methodName);
    }

    protected String getFieldSelect(String pSelectSQL, ModuleStepField pField) {
        String selectSql = pSelectSQL;
        // Date and timestamp expressions are wrapped by the adapter before aliasing. For example,
        // a Date field coded CREATED selecting t.created becomes the adapter's wrapped expression
        // followed by "as CREATED".
        if (pField.getDataType() == DataTypeEnum.Date
                || pField.getDataType() == DataTypeEnum.TimeStamp) {
            selectSql = mSQLAdapter.getDateSelectValue(selectSql);
        }
        return String.format("%s as %s", selectSql, pField.getCode());
    }

    /**
     * Adds the select clause, the additional sql and the step filters of the given field.
     *
     * @throws IndexOutOfBoundsException this happens when attempting to fetch fields for unions
     */
    protected void parseField(ModuleStepField pStepField, int pIndex) throws IndexOutOfBoundsException {
        String methodName = "parseField";
        LOG.logFinestEntering(methodName, pStepField);

        // pIndex picks the candidate list for the current union branch.
        FieldSql fieldSQL = getFieldSelectSql(pStepField, pIndex);

        String selectSql = getSelectSqlString(pStepField, fieldSQL);

        // An empty select skips the field entirely, including its additional SQL and its filters.
        if (FlexCommonUtils.isEmpty(selectSql)) {
            LOG.logInfo(methodName, "Ignoring field {0} since calculated select sql clause was empty.", pStepField.getCode());
            LOG.logFinestExiting(methodName);
            return;
        }

        mSQLBuilder.select(selectSql);

        AdditionalSql additionalSQL = fieldSQL.getAdditionalSql();
        if (additionalSQL != null) {
            mSQLBuilder.from(additionalSQL.getFrom());
            mSQLBuilder.where(additionalSQL.getWhere());
        }

        // Every step filter whose field code matches adds one where condition built against the
        // chosen field SQL. Argument errors from the filter parser are rethrown as step
        // exceptions.
        mFetchContext.getStepFilters().getStepFilters().stream()
                .filter(sf -> sf.getFieldCode().equals(pStepField.getCode()))
                .forEach(stepFieldFilter -> {
                    LOG.logInfo(methodName, "Adding filter {0} for field {1}", stepFieldFilter, pStepField.getCode());
                    try {
                        mSQLBuilder.where(getFilterParser().toWhereString(stepFieldFilter, pStepField.getDataType(), fieldSQL));
                    } catch (IllegalArgumentException pEx) {
                        throw new ModuleStepSQLException(mFetchContext.getBaseModuleStep(), getEnvironment(), pEx);
                    }
                });

        LOG.logFinestExiting(methodName);
    }

    /**
     * There are three cases. With no select SQL and an application-specific config, the mapper's
     * expression is used. With no select SQL and no config, a warning is logged and an empty
     * string is returned, which makes parseField skip the field. With select SQL, the mapper
     * output, if any, is substituted for the :APPLICATION_SPECIFIC_SELECT_CLAUSE token inside it.
     */
    protected String getSelectSqlString(ModuleStepField pStepField, FieldSql fieldSQL) {
        String methodName = "getSelectSqlString";
        LOG.logFinestEntering(methodName, pStepField, fieldSQL);
        String select = "";

        if (FlexCommonUtils.isEmpty(fieldSQL.getSelectSql())) {

            if (fieldSQL.getApplicationSpecific() != null) {
                select = getSelectSqlForApplicationSpecific(pStepField, fieldSQL.getApplicationSpecific());
                if (FlexCommonUtils.isEmpty(select)) {
                    // String.format renders the null expression as the text null, so the field
                    // still appears as a column, for example "null as CODE".
                    select = getFieldSelect(null, pStepField);
                }
            } else {
                LOG.logWarning(methodName, "Both select sql and application specific sql are missing for field {0}.", pStepField.getCode());
            }
        } else {

            String applicationSpecificSelectSql = "";
            if (fieldSQL.getApplicationSpecific() != null && mApplicationSpecificSelectSqlMapper != null) {
                applicationSpecificSelectSql = mApplicationSpecificSelectSqlMapper.apply(fieldSQL.getApplicationSpecific(), mReplacementTokens);
            }

            select = getFieldSelect(fieldSQL.getSelectSql(), pStepField);
            if (FlexCommonUtils.isNotEmpty(applicationSpecificSelectSql)
                    && FlexCommonUtils.isNotEmpty(select)) {
                // Without a mapper or a config, the token stays in the select text unchanged.
                select = select.replace(":APPLICATION_SPECIFIC_SELECT_CLAUSE", applicationSpecificSelectSql);
            }
        }

        LOG.logFinestExiting(methodName, select);
        return select;
    }

    /**
     * Returns an empty string when there is no mapper or the mapper yields nothing. Mapper
     * exceptions are logged with the field code and rethrown. The missing-mapper warning is
     * suppressed during parent rebuilds, where joining is off.
     */
    protected String getSelectSqlForApplicationSpecific(ModuleStepField pField, ApplicationSpecificConfig pApplicationSpecific) {
        String methodName = "getSelectSqlForApplicationSpecific";
        LOG.logFinestEntering(methodName, pField, pApplicationSpecific);
        String select = "";

        if (mApplicationSpecificSelectSqlMapper != null) {
            try {
                String applicationSpecificSelect = mApplicationSpecificSelectSqlMapper.apply(pApplicationSpecific, mReplacementTokens);
                if (FlexCommonUtils.isNotEmpty(applicationSpecificSelect)) {
                    select = getFieldSelect(applicationSpecificSelect, pField);
                }
            } catch (Exception e) {
                LOG.logSevere(methodName, e, "Error occurred while trying to resolve applicationSpecific process for field {0}.", pField.getCode());
                throw e;
            }

        } else if (mShouldJoinFieldSql) {
            LOG.logWarning(methodName, "Field {0} contains an applicationSpecific process to calculate the selectSql. However no application specific select sql mapper was supplied.", pField.getCode());
        }

        LOG.logFinestExiting(methodName, select);
        return select;
    }

    protected ModuleStepSQLFilterParser getFilterParser() {
        // A new parser is created on each call, one per field filter.
        return new ModuleStepSQLFilterParser(mSQLAdapter);
    }

    protected List<ModuleStepField> getSelectableFields() {
        return getModuleStep().getFields().stream()
                .filter(this::isFieldSelectable)
                .toList();
    }

    protected boolean isFieldSelectable(ModuleStepField pField) {
        // Fields without a code are skipped because their code is used as the column alias and for
        // filter matching.
        return FlexCommonUtils.isNotEmpty(pField.getCode());
    }

    /**
     * The from text holds ":CODE" placeholders. Each is replaced by the qualified name of the
     * derived table chosen for that code, and that table's where clause is added. For example,
     * ":ORD o" with schema S and object ORDERS becomes "S.ORDERS o".
     */
    protected void parseTables(ModuleStepSql pStepSql) {
        String methodName = "parseTables";
        LOG.logFinestEntering(methodName);

        String from = pStepSql.getFrom();

        Map<String, ModuleStepSqlDerivedTable> aliasTableMap = getTables(pStepSql);
        for (Map.Entry<String, ModuleStepSqlDerivedTable> entry : aliasTableMap.entrySet()) {
            from = from.replace(":" + entry.getKey(), getQualifiedTableName(entry.getValue()));
            mSQLBuilder.where(entry.getValue().getWhere());
        }
        mSQLBuilder.from(from);
        LOG.logFinestExiting(methodName);
    }

    protected void addEntityReplacementToken() {
        String methodName = "addEntityReplacementToken";
        LOG.logFinestEntering(methodName);
        mReplacementTokens.put(MetadataTokenKey.ENTITY_ID.getReplacementToken(),
                mFetchContext.getEntity() != null ? mFetchContext.getEntity().getSqlValue() : "-99");
        LOG.logFinestExiting(methodName);
    }

    protected String getQualifiedTableName(ModuleStepSqlDerivedTable pTable) {
        if (FlexCommonUtils.isNotEmpty(pTable.getSchema())) {
            return String.format("%s.%s", pTable.getSchema(), pTable.getObjectName());
        }
        return pTable.getObjectName();
    }

    /**
     * Tables are resolved on a parallel stream, so the order of resolution is not defined.
     * Duplicate table codes make Collectors.toMap throw IllegalStateException.
     */
    protected Map<String, ModuleStepSqlDerivedTable> getTables(ModuleStepSql pStepSql) {
        return pStepSql.getStepSqlTables().parallelStream()
                .collect(Collectors.toMap(ModuleStepSqlTable::getCode, this::getTable));
    }

    protected ModuleStepSqlDerivedTable getTable(ModuleStepSqlTable pTable) throws ModuleStepSQLException {
        String methodName = "getTable";
        LOG.logFinestEntering(methodName, pTable);
        // The first derived table in list order whose check-exists condition passes wins. If none
        // passes, an exception reports how many were checked.
        ModuleStepSqlDerivedTable acceptedTable = pTable.getDerivedTables().stream()
                .filter(table -> evaluateCheckExistCondition(table.getCheckExistsConditionObject()))
                .findFirst()
                .orElseThrow(() -> createException(String.format("Checked %s tables and found no valid table.",
                        pTable.getDerivedTables().size())));

        LOG.logFinestExiting(methodName, acceptedTable);
        return acceptedTable;
    }

    /**
     * Picks the first candidate that passes its condition, falling back to the placeholder. When
     * joining is on, that choice is returned unchanged. Otherwise, a field with a step filter
     * keeps its additional SQL, with aliases adjusted when such SQL exists. Any other field gets a
     * copy with the additional SQL removed.
     */
    protected FieldSql getFieldSelectSql(ModuleStepField pFieldDefinition, int pIndex) throws IndexOutOfBoundsException {
        String methodName = "getFieldSelectSql";
        LOG.logFinestEntering(methodName, pFieldDefinition);

        FieldSql acceptedSelectSql = pFieldDefinition.getFieldSqls().get(pIndex).stream()
                .filter(selectSql -> evaluateCheckExistCondition(selectSql.getCheckExistsConditionObject()))
                .findFirst()
                .orElse(CSS_FIELD_NOT_IMPLEMENTED);

        if (mShouldJoinFieldSql) {
            LOG.logFinestExiting(methodName, acceptedSelectSql);
            return acceptedSelectSql;
        }

        if (hasStepFieldFilter(pFieldDefinition.getCode())) {
            if (acceptedSelectSql.getAdditionalSql() != null) {
                FieldSql adjustedFieldSql = FilterFieldSqlAliasAdjuster.adjustFilterFieldSqlAliases(acceptedSelectSql);
                LOG.logFinestExiting(methodName, adjustedFieldSql);
                return adjustedFieldSql;
            }
            LOG.logFinestExiting(methodName, acceptedSelectSql);
            return acceptedSelectSql;
        }

        // SerializationUtils makes a deep copy, so clearing the additional SQL does not change the
        // shared metadata object that other builders read.
        FieldSql clonedFieldSql =  SerializationUtils.clone(acceptedSelectSql);
        clonedFieldSql.setAdditionalSql(null);
        LOG.logFinestExiting(methodName, clonedFieldSql);
        return clonedFieldSql;
    }

    private boolean hasStepFieldFilter(String pFieldCode) {
        if (mFilterMap == null) {
            // When several filters target the same field, the merge function keeps the first one,
            // so the lookup never fails on duplicates.
            mFilterMap = mFetchContext.getStepFilters().getStepFilters().stream()
                    .collect(Collectors.toMap(StepFieldFilterValue::getFieldCode, Function.identity(), (a, b) -> a));
        }
        return  mFilterMap.get(pFieldCode) != null;
    }

    /**
     * Returns this for chaining and must be called before parsing to have any effect. The parent
     * builder created in joinSubStepToParent never receives a mapper.
     */
    public ModuleStepSQLBuilder withApplicationSpecificSelectSqlMapper(BiFunction<ApplicationSpecificConfig, Map<String, String>, String> pMapper) {
        mApplicationSpecificSelectSqlMapper = pMapper;
        return this;
    }

    private ModuleStepSQLException createException(String pMessage) {
        return new ModuleStepSQLException(getModuleStep(), getEnvironment(), pMessage);
    }

    protected BaseModuleStep getModuleStep() {
        // joinSubStepToParent checks the runtime type of this object to detect a sub-step.
        return mFetchContext.getBaseModuleStep();
    }
}
