package jaltenix.css.oracle.ebs.applicationSpecific.descriptiveflexfield;

import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.oracle.ebs.applicationSpecific.TableAliasClashResolutionUtil;
import jaltenix.css.oracle.ebs.applicationSpecific.WhereClauseParsingUtil;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;

/**
 * Builds the select SQL that renders the values of a Descriptive Flex Field.
 */
public class DescriptiveFlexFieldSpecificTypeProcess {
    /** Logger */
    private static final FlexLogger LOG = FlexLogger.getLogger(DescriptiveFlexFieldSpecificTypeProcess.class.getName());

    /** Used to fetch data from sql */
    private final BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> mFetchDataForSqlFunction;

    /** Replacement tokens */
    private final Map<String, String> mReplacementTokens;

    /** The application code */
    private final String mApplication;

    /** DFF code */
    private final String mDescriptiveFlexFieldCode;

    /** Alias of the table */
    private final String mAlias;

    /** Entry Point parameter CODE/MEANING */
    private String mCodeOrMeaning;

    /** Default value (when fetched from a DUAL) */
    private final String mDefaultValue;

    /** Where clauses used instead of the stored ones for specific value sets */
    private final Map<String, String> mValueSetCodeWhereClauses = Map.of(
            "PER_FREQUENCY", "WHERE lookup_type = 'FREQUENCY'"
            , "ORA_HRX_US_SCHOOL_DISTRICT", "WHERE a.geography_type = 'SCHOOL_DISTRICT'"
    );

    /**
     * Constructor.
     *
     * @param pFetchDataForSqlFunction The function to fetch data for a sql
     * @param pReplacementTokens Replacement tokens
     * @param pApplication The application code
     * @param pDescriptiveFlexFieldCode DFF code
     * @param pAlias Alias of the table
     * @param pDefaultContext Contains a sql snippet to get default value
     */
    public DescriptiveFlexFieldSpecificTypeProcess(final BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> pFetchDataForSqlFunction
    , final Map<String, String> pReplacementTokens, final String pApplication, final String pDescriptiveFlexFieldCode
    , final String pAlias, final String pDefaultContext) {
        mFetchDataForSqlFunction = pFetchDataForSqlFunction;
        mReplacementTokens = pReplacementTokens;
        mApplication = pApplication;
        mDescriptiveFlexFieldCode = pDescriptiveFlexFieldCode;
        mAlias = pAlias;

        if (FlexCommonUtils.isNotEmpty(pDefaultContext)) {
            @NonNull final List<String> contextValue;
            try (Stream<? extends Serializable> contextStream = pFetchDataForSqlFunction.apply(
                            "SELECT %s default_context\nFROM   dual\n".formatted(pDefaultContext), (row) -> (String) row.get("DEFAULT_CONTEXT"))) {
                contextValue = contextStream.map(x -> (String) x).toList();
            }
            // mDefaultValue is null when no default context snippet was given. It is an empty
            // string when the snippet's query returned no rows, and otherwise the first row's
            // value.
            mDefaultValue = (FlexCommonUtils.isNotEmpty(contextValue)) ? contextValue.get(0) : "";
        } else {
            mDefaultValue = null;
        }

        // The token chooses CODE or MEANING for table validated segments; MEANING is used when the
        // token is absent or empty.
        mCodeOrMeaning = pReplacementTokens.get(":CSS_APPLICATION_SPECIFIC_DFF_CODE_OR_MEANING");
        if (FlexCommonUtils.isEmpty(mCodeOrMeaning)) {
            mCodeOrMeaning = "MEANING";
        }
    }

    /**
     * Builds the select SQL for the DFF.
     *
     * @return the Select Sql, or null when the flex field was not found
     */
    public String getSelectSql() {
        final String methodName = "getSelectSql";
        LOG.logFinestEntering(methodName);

        // A missing flex field definition ends the build early with null instead of an empty
        // statement.
        final DescriptiveFlexFieldBasicInfo basicInfo = fetchBasicFlexFieldInfo();
        if (basicInfo == null) {
            LOG.logFine(methodName, "{0} DFF Select Sql: null", new Object[]{mDescriptiveFlexFieldCode});
            LOG.logFinestExiting(methodName);
            return null;
        }

        final String selectStatement = getSelectStatement(basicInfo);
        // The statement can be long, so it is logged in chunks.
        CoreUtils.logFullMessageInChunks(methodName, String.format("[%s] DFF Select Sql: %s", mDescriptiveFlexFieldCode, selectStatement), LOG::logFine);

        LOG.logFinestExiting(methodName, selectStatement);
        return selectStatement;

    }

    /**
     * Generates the select statement for the DFF using the provided basic info.
     *
     * @param pFlexFieldInfo Basic information of the flex field
     * @return The generated SQL
     */
    private String getSelectStatement(final DescriptiveFlexFieldBasicInfo pFlexFieldInfo) {
        final StringBuilder sb = new StringBuilder();
        // A TreeMap orders contexts by code, so the decode branches come out in the same order on
        // every run.
        final Map<String, List<DescriptiveFlexFieldContextSegment>> contextDetails = fetchContextDetailsMap();
        // Global Data Elements segments come first, outside the per-context decode.
        if (contextDetails.containsKey("Global Data Elements")) {
            sb.append(getSelectSqlForContextSegments(contextDetails.get("Global Data Elements")));
        }

        // The context prompt and name are added only when the flex field allows the user to
        // override the context. The nvl shows the raw context code when no context name row
        // exists.
        if(FlexCommonUtils.areEqual("Y", pFlexFieldInfo.getIsContextVisible())) {
            if (FlexCommonUtils.isNotEmpty(sb.toString())) {
                sb.append(" || chr(10) || ");
            }

            sb.append(String.format("'%s: ' || nvl((SELECT descriptive_flex_context_name FROM fnd_descr_flex_contexts_vl "
                            + "WHERE application_id = %s "
                            + "AND descriptive_flexfield_name = '%s' "
                            + "AND descriptive_flex_context_code = %s.%s), %s.%s)",
                    CoreUtils.escapeSqlParameter(pFlexFieldInfo.getContextPrompt()), pFlexFieldInfo.getApplicationId(),
                    CoreUtils.escapeSqlParameter(mDescriptiveFlexFieldCode), mAlias, pFlexFieldInfo.getContextDbColumn(),
                    mAlias, pFlexFieldInfo.getContextDbColumn()
            ));
        }

        if (FlexCommonUtils.isNotEmpty(contextDetails)) {
            // When a default context was fetched, rows with a null context column are rendered as
            // that default context. A null or empty default leaves the bare column, so the decode
            // below finds no match for null.
            final String contextColumnExpression = (FlexCommonUtils.isNotEmpty(mDefaultValue)) ? String.format("nvl(%s.%s, '%s')", mAlias, pFlexFieldInfo.getContextDbColumn(), CoreUtils.escapeSqlParameter(mDefaultValue)) : String.format("%s.%s", mAlias, pFlexFieldInfo.getContextDbColumn());

            if (FlexCommonUtils.isNotEmpty(sb.toString())) {
                // In Oracle '' is NULL and decode treats NULL as equal to NULL, so the newline
                // separator is emitted only when the row has a context value. This avoids a
                // trailing blank line after the global and prompt parts.
                sb.append(String.format(" || decode(%s,'','',chr(10)) || ", contextColumnExpression));
            }

            // The result is decode(ctx, 'CODE1', segs1, 'CODE2', segs2, ..., ''). A context code
            // with no entry in the map renders as an empty string.
            sb.append(String.format("decode(%s ", contextColumnExpression));

            for (Map.Entry<String, List<DescriptiveFlexFieldContextSegment>> context : contextDetails.entrySet()) {
                sb.append(String.format(",'%s', %s", CoreUtils.escapeSqlParameter(context.getKey()), getSelectSqlForContextSegments(context.getValue())));
            }

            sb.append(", '')");
        }

        return sb.toString();
    }

    /**
     * Loop through the context segments and generate the sub statement to retrieve data from them.
     *
     * @param pContextSegments Segments of the context as seen in the UI
     * @return The generated sub statement
     */
    private String getSelectSqlForContextSegments(List<DescriptiveFlexFieldContextSegment> pContextSegments) {
        final List<String> contextSegmentValues = new ArrayList<>();

        if (FlexCommonUtils.isNotEmpty(pContextSegments)) {
            for (DescriptiveFlexFieldContextSegment segment : pContextSegments) {
                // Segments flagged as not displayed are left out of the rendered text entirely.
                if (FlexCommonUtils.areEqual("N", segment.getIsVisible())) {
                    continue;
                }

                // F segments are validated against a table. X and Y segments use the meaning held
                // in fnd_flex_values_vl for their value set, and all others print the stored
                // column.
                if (FlexCommonUtils.areEqual("F", segment.getValidationType())) {
                    contextSegmentValues.add(getTableValidatedContextStatement(segment));
                } else if (FlexCommonUtils.areEqual("X", segment.getValidationType())
                        || FlexCommonUtils.areEqual("Y", segment.getValidationType())) {
                    contextSegmentValues.add(String.format("'%s: ' || (SELECT ffv.flex_value_meaning FROM fnd_flex_values_vl ffv, fnd_flex_value_sets ffvs WHERE ffvs.flex_value_set_name = '%s' and ffv.flex_value_set_id = ffvs.flex_value_set_id and ffv.flex_value = %s.%s)",
                            CoreUtils.escapeSqlParameter(segment.getPrompt())
                            , CoreUtils.escapeSqlParameter(segment.getValueSetCode())
                            , mAlias
                            , segment.getColumnName()
                    ));
                } else {
                    contextSegmentValues.add(getDefaultContextSelectStatement(segment));
                }
            }
        }

        final String selectSql = String.join(" || chr(10) || ", contextSegmentValues);

        // Returning '' keeps the result a valid SQL expression when every segment is hidden or the
        // list is empty, since it is used as a decode branch or a concatenation operand.
        return FlexCommonUtils.isNotEmpty(selectSql) ? selectSql : "''";
    }

    /**
     * Generates the default statement to get context segment data when no table validation is to be done.
     *
     * @param segment Segment information
     * @return The sub statement
     */
    private String getDefaultContextSelectStatement(final DescriptiveFlexFieldContextSegment segment) {
        final String columnName = segment.getColumnName();
        final String prompt = segment.getPrompt();
        final String result;

        // Zero filled segments are left padded with '0' up to the value set's maximum length.
        if (FlexCommonUtils.areEqual("Yes", segment.getZeroFillFlag())) {
            result = String.format("'%s *: ' || lpad(%s.%s, '%s', '0')",
                    CoreUtils.escapeSqlParameter(prompt), mAlias, columnName, segment.getMaximumLength());
        } else {
            final String nlsLanguage = getNlsLanguage();

            // X is a date and Y a date with time; both are stored as 'YYYY/MM/DD HH24:MI:SS' strings
            final String valueDataType = (FlexCommonUtils.isNotEmpty(segment.getValueDataType())) ? segment.getValueDataType() : "";

            // X and Y format the stored string as a date, and Y also includes the time. Any other
            // format type is printed unchanged.
            result = switch (valueDataType) {
                case "X" -> String.format(
                        "'%s: ' || to_char(to_date(%s.%s, 'YYYY/MM/DD HH24:MI:SS'),'DD-MON-YYYY','NLS_DATE_LANGUAGE=%s')",
                        CoreUtils.escapeSqlParameter(prompt), mAlias, columnName, CoreUtils.escapeSqlParameter(nlsLanguage)
                );
                case "Y" -> String.format(
                        "'%s: ' || to_char(to_date(%s.%s, 'YYYY/MM/DD HH24:MI:SS'),'DD-MON-YYYY HH24:MI:SS','NLS_DATE_LANGUAGE=%s')",
                        CoreUtils.escapeSqlParameter(prompt), mAlias, columnName, CoreUtils.escapeSqlParameter(nlsLanguage)
                );
                default -> String.format("'%s: ' || %s.%s",
                        CoreUtils.escapeSqlParameter(prompt), mAlias, columnName
                );
            };
        }

        return result;
    }

    /**
     * Determines the NLS language used for date conversion, without surrounding quotes.
     *
     * @return NLS language to be used for date conversion
     */
    private @NonNull String getNlsLanguage() {
        String nlsLanguage = mReplacementTokens.getOrDefault(":NLSLanguage", mReplacementTokens.get("NLSLanguage"));

        if (FlexCommonUtils.isEmpty(nlsLanguage)) {
            // With no :NLSLanguage token, dates are formatted with AMERICAN month names.
            nlsLanguage = "AMERICAN";
        }

        // The token may arrive quoted, as in "'FRENCH'". It is unquoted to "FRENCH" because it is
        // placed inside the 'NLS_DATE_LANGUAGE=%s' literal, where extra quotes would end the
        // string early.
        if (nlsLanguage.startsWith("'") && nlsLanguage.endsWith("'")) {
            nlsLanguage = nlsLanguage.substring(1, nlsLanguage.length() - 1);
        }

        return nlsLanguage;
    }

    /**
     * Generates the sub statement for table validated context segments.
     *
     * @param pContextSegment The info for that segment
     *
     * @return The generated subquery
     */
    private String getTableValidatedContextStatement(final DescriptiveFlexFieldContextSegment pContextSegment) {
        final StringBuilder result = new StringBuilder();
        String selectColumn;
        String parameterColumn = "";

        // A lookup in the validation table is needed when there is an ID column, or when the meaning is requested
        // and a description column distinct from the value column exists
        final boolean isMeaning = FlexCommonUtils.areEqual("MEANING", mCodeOrMeaning);
        // A lookup in the validation table is skipped when there is no ID column and the
        // description column is absent or the same as the value column. In that case the stored
        // value is already what would be shown, so the plain column rendering is used.
        final boolean isTranslationNeeded =
                FlexCommonUtils.isNotEmpty(pContextSegment.getIdColumnName())
                        || (FlexCommonUtils.isNotEmpty(pContextSegment.getDescriptionColumnName())
                        && isMeaning && FlexCommonUtils.areNotEqual(pContextSegment.getDescriptionColumnName(),
                                                                    pContextSegment.getValueColumnName()));

        if (isTranslationNeeded) {
            // CODE shows the value column even when an ID column forces a lookup. MEANING prefers
            // the description and falls back to the value when the description is null.
            if (FlexCommonUtils.areEqual("CODE", mCodeOrMeaning)) {
                selectColumn = pContextSegment.getValueColumnName();
            } else {
                if (FlexCommonUtils.isNotEmpty(pContextSegment.getDescriptionColumnName())) {
                    selectColumn = String.format("nvl(%s, %s)", pContextSegment.getDescriptionColumnName(),
                                                 pContextSegment.getValueColumnName());
                } else {
                    selectColumn = pContextSegment.getValueColumnName();
                }
            }

            // Determine if there is an ID column, we would use that to relate with the flex field.
            // when there is no ID column, we fall back to using the value.
            if (FlexCommonUtils.isNotEmpty(pContextSegment.getIdColumnName())) {
                parameterColumn = pContextSegment.getIdColumnName();
            } else {
                parameterColumn = pContextSegment.getValueColumnName();
            }

            // Value sets listed in mValueSetCodeWhereClauses use the fixed clause instead of their
            // stored additional_where_clause.
            final String sanitizedWhereClause =
                    getSanitizedWhereClause(mValueSetCodeWhereClauses.getOrDefault(pContextSegment.getValueSetCode(),
                                                                                        pContextSegment.getWhereClause()), mReplacementTokens);

            // Aliases inside the value set's from, where, select and parameter parts are rewritten
            // when they clash with the outer alias. Without this, the correlation to mAlias could
            // bind to the wrong table.
            final TableAliasClashResolutionUtil.ResolvedSubqueryParts resolvedSubquery = TableAliasClashResolutionUtil.resolveClashingAliases(pContextSegment.getFromClause(),
                                                                           sanitizedWhereClause, selectColumn,
                                                                           parameterColumn, mAlias);
            result.append(String.format("'%s: ' || nvl((SELECT ",
                    CoreUtils.escapeSqlParameter(pContextSegment.getPrompt())));

            if (FlexCommonUtils.areEqual("Yes", pContextSegment.getZeroFillFlag())) {
                result.append(String.format("lpad(%s, %s, '0')",
                                                      resolvedSubquery.selectColumn(),
                        pContextSegment.getMaximumLength()));
            } else {
                result.append(String.format("to_char(%s)", resolvedSubquery.selectColumn()));
            }

            result.append(String.format("FROM %s WHERE (%s)", resolvedSubquery.fromClause(), resolvedSubquery.whereClause()));
            // A ROWID parameter column is compared through rowidtochar. Every other column goes
            // through to_char, so numeric IDs can match the character flex column.
            if (FlexCommonUtils.areEqual("ROWID", parameterColumn)) {
                result.append(String.format(" AND rowidtochar(%s) = %s.%s", resolvedSubquery.parameterColumn(), mAlias,
                        pContextSegment.getColumnName()));
            } else {
                result.append(String.format(" AND to_char(%s) = %s.%s", resolvedSubquery.parameterColumn(), mAlias,
                        pContextSegment.getColumnName()));
            }

            // The rownum = 1 condition keeps the scalar subquery at no more than one row. The nvl
            // shows the raw stored column value when the lookup finds nothing.
            result.append(String.format(" AND rownum = 1), %s.%s)", mAlias, pContextSegment.getColumnName()));
        } else {
            result.append(getDefaultContextSelectStatement(pContextSegment));
        }

        return result.toString();
    }

    /**
     * Turns a value set where clause into a condition usable inside a subquery: unsupported bind parameters are
     * replaced or removed, a leading "where" and a trailing "order by" are stripped.
     *
     * @param pWhere Original SQL Where clause
     * @param pReplacementTokens Replacement tokens, may be null
     * @return Sanitized where clause
     */
    public static String getSanitizedWhereClause(String pWhere, final Map<String, String> pReplacementTokens) {
        // Null tokens are treated as an empty map, so the profile replacements below are simply
        // skipped.
        final Map<String, String> replacementTokens = (pReplacementTokens != null) ? pReplacementTokens : Map.of();

        // An empty clause becomes a true condition, so the caller's "WHERE (%s)" stays valid SQL.
        if (FlexCommonUtils.isEmpty(pWhere)) {
            return "1 = 1";
        }

        String where = pWhere.trim();
        String uppercaseWhere = where.toUpperCase();

        // The uppercase copy is taken from the original trimmed text, and all later checks test it
        // rather than the rewritten where. A leading AND is made valid by prefixing a true
        // condition: "AND x = 1" becomes "1 = 1 AND x = 1".
        if (uppercaseWhere.matches("(?s)AND\\b.*")) {
            where = String.format("1 = 1 %s", where);
        }

        // Replace the $FLEX$ with a generic parameter
        if (uppercaseWhere.contains("$FLEX$")) {
            where = where.replaceAll("(?i)\\$flex\\$", ":CSS_INVALID_BIND_PARAM_FLEX");
        }

        if (uppercaseWhere.contains("$PROFILES.GL_SET_OF_BKS_ID")) {
            where = where.replaceAll("(?i)\\$PROFILES.GL_SET_OF_BKS_ID", ":CSS_INVALID_BIND_PARAM_PROFILES");
        }

        // The profile bind is replaced only when an :entity_id token exists and is not the literal
        // "null". Otherwise the bind stays in place for the parameter removal step below, which
        // runs whenever the original text contains a colon, question mark or "--".
        if (uppercaseWhere.contains("PER_BUSINESS_GROUP_ID")) {
            String entityId = CoreUtils.safeUnquoteStringValue(replacementTokens.getOrDefault(":entity_id", replacementTokens.get("entity_id")));

            if (FlexCommonUtils.isNotEmpty(entityId) && !FlexCommonUtils.areEqual("null", entityId)) {
                where = where.replaceAll("(?i):\\$PROFILES\\$\\.PER_BUSINESS_GROUP_ID", entityId);
            }
        }

        if (uppercaseWhere.contains("PER_ORG_INFORMATION_ID")) {
            String entityId = CoreUtils.safeUnquoteStringValue(replacementTokens.getOrDefault(":entity_id", replacementTokens.get("entity_id")));

            if (FlexCommonUtils.isNotEmpty(entityId) && !FlexCommonUtils.areEqual("null", entityId)) {
                where = where.replaceAll("(?i):\\$PROFILES\\$\\.PER_ORG_INFORMATION_ID", entityId);
            }
        }

        if (uppercaseWhere.contains("PER_ORGANIZATION_ID")) {
            String entityId = CoreUtils.safeUnquoteStringValue(replacementTokens.getOrDefault(":entity_id", replacementTokens.get("entity_id")));

            if (FlexCommonUtils.isNotEmpty(entityId) && !FlexCommonUtils.areEqual("null", entityId)) {
                where = where.replaceAll("(?i):\\$PROFILES\\$\\.PER_ORGANIZATION_ID", entityId);
            }
        }

        // Ensure all parameterised statements are removed
        if (uppercaseWhere.contains(":") || uppercaseWhere.contains("?") || uppercaseWhere.contains("--")){
            where = WhereClauseParsingUtil.removeParameterizedStatementsFromWhereClause(where);
        }

        // Strip "where" if where clause started with that
        if (where.toLowerCase().trim().startsWith("where")) {
            where = where.substring(5).trim();
        }

        // USERENV('SESSIONID') would not resolve correctly here, so it is replaced with an equivalent subquery
        if (uppercaseWhere.contains("USERENV") && uppercaseWhere.contains("SESSIONID")) {
            where = where.replaceAll("(?i)USERENV\\s*\\(\\s*'SESSIONID'\\s*\\)","(SELECT max(session_id) FROM fnd_sessions)");
        }

        // Everything from the first "order by" onward is dropped, because an order by cannot
        // follow inside the WHERE ( ) of a subquery. If nothing is left, a true condition takes
        // its place.
        if (where.toLowerCase().trim().contains("order by")) {
            where = where.substring(0, where.toLowerCase().indexOf("order by")).trim();
            if (FlexCommonUtils.isEmpty(where)) {
                where = "1 = 1";
            }
        }

        return where;
    }

    /**
     * Fetches the basic information of the flex field using {@link #getBasicDFFInfoSql()} as a source.
     *
     * @return The basic information of the flex field or null if nothing was returned from the source
     */
    private DescriptiveFlexFieldBasicInfo fetchBasicFlexFieldInfo() {
        final String basicFlexFieldInfoSQL = getBasicDFFInfoSql();

        // Note: close response spool
        try (final Stream<DescriptiveFlexFieldBasicInfo> stream = (Stream<DescriptiveFlexFieldBasicInfo>) mFetchDataForSqlFunction.apply(basicFlexFieldInfoSQL,
                (row) -> new DescriptiveFlexFieldBasicInfo(row))) {

            // can map to list because there should only be one row anyway.
            final List<DescriptiveFlexFieldBasicInfo> basicFlexFieldInfo = stream.toList();

            // Only the first row is used. With no row, getSelectSql returns null.
            return (FlexCommonUtils.isNotEmpty(basicFlexFieldInfo)) ? basicFlexFieldInfo.get(0) : null;
        }
    }

    /**
     * Retrieves the details about the contexts of this flex field.
     *
     * @return The details of the contexts. Key is a context and the value being a list of segments inside the context.
     */
    private Map<String, List<DescriptiveFlexFieldContextSegment>> fetchContextDetailsMap() {
        Map<String, List<DescriptiveFlexFieldContextSegment>> result = new TreeMap<>();

        // close response spools
        try (Stream<DescriptiveFlexFieldContextSegment> segments = (Stream<DescriptiveFlexFieldContextSegment>) mFetchDataForSqlFunction.apply(getContextDetailsSql(),
                (row) -> new DescriptiveFlexFieldContextSegment((row)))) {
            segments.forEach(segment -> {
                // Segments keep the row order of the context details query, which sorts by context
                // code and then column_seq_num. That sequence is the order the segments are
                // printed in.
                result.computeIfAbsent(segment.getContextCode(), key -> new ArrayList<>()).add(segment);
            });
        }

        return result;
    }

    /**
     * Generates the sql for basic information of the flex field.
     *
     * @return SQL to be used on data sourcing
     */
    private String getBasicDFFInfoSql() {
        // The EXISTS clause returns no row for a flex field without any enabled column usage, so
        // such a field yields null SQL. The (+) outer join still returns the row when the table
        // application is missing.
        return String
                .format("SELECT fdf.FREEZE_FLEX_DEFINITION_FLAG deployment_status\n" + ",      fdf.DESCRIPTIVE_FLEXFIELD_NAME descriptive_flexfield_code\n"
                                + ",      fdf.context_column_name context_db_column\n" + ",      fdf.concatenated_segment_delimiter delimiter\n"
                                + ",      fa2.application_short_name\n" + ",      fdf.context_user_override_flag is_context_visible\n"
                                + ",      fa.application_id\n" + ",      fdf.form_context_prompt context_prompt\n"
                                + "FROM   fnd_descriptive_flexs_vl   fdf\n" + ",      fnd_application fa2\n" + ",      fnd_application fa\n"
                                + "WHERE  fa.application_short_name = '%s'\n" + "AND    fdf.application_id = fa.application_id\n"
                                + "AND    fdf.DESCRIPTIVE_FLEXFIELD_NAME = '%s'\n" + "AND    fa2.application_id(+) = fdf.table_application_id\n"
                                + "AND EXISTS (SELECT 'y'\n" + "            FROM   FND_DESCR_FLEX_COLUMN_USAGES  fdfcu\n"
                                + "            WHERE  fdfcu.application_id = fdf.application_id\n"
                                + "            AND    fdfcu.descriptive_flexfield_name = fdf.descriptive_flexfield_name\n"
                                + "            AND    fdfcu.enabled_flag = 'Y')\n", CoreUtils.escapeSqlParameter(mApplication),
                        CoreUtils.escapeSqlParameter(mDescriptiveFlexFieldCode));
    }

    /**
     * Generates the sql to get details about the contexts of this flex field.
     *
     * @return SQL to be used on data sourcing
     */
    private String getContextDetailsSql() {
        // The outer joins on value sets, validation tables and events keep segments that have no
        // value set. Their validation columns then come back null and they fall to the plain
        // column rendering.
        return String.format(
                "SELECT fdfcu.descriptive_flex_context_code context_code\n" + ",      fdfcu.application_column_name column_name\n"
                        + ",      fdfcu.form_left_prompt prompt\n" + ",      ffvt.value_column_name\n" + ",      ffvt.application_table_name from_clause\n"
                        + ",      ffvt.additional_where_clause where_clause\n" + ",      ffvt.id_column_name\n"
                        + ",      ffvt.meaning_column_name description_column_name\n" + ",      ffvs.validation_type validation_type\n"
                        + ",      ffvs.maximum_size maximum_length\n"
                        + ",    decode(ffvs.ALPHANUMERIC_ALLOWED_FLAG,'N',decode(ffvs.numeric_mode_enabled_flag,'Y','Yes','N','No',null,'No',ffvs.numeric_mode_enabled_flag),'No') zero_fill_flag\n"
                        + ",      fdfcu.end_user_column_name\n" + ",      ffvs.flex_value_set_name value_set_code\n"
                        + ",      fdfcu.display_flag is_visible\n" + ",      ffvs.format_type value_data_type\n" + "FROM   FND_FLEX_VALIDATION_EVENTS  ffve\n"
                        + ",      fnd_flex_validation_tables  ffvt\n" + ",      fnd_flex_value_sets      ffvs\n" + ",      fnd_descr_flex_col_usage_vl     fdfcu\n"
                        + ",      fnd_application_vl      fa\n" + ",      fnd_descriptive_flexs   fdf\n" + ",      fnd_descr_flex_contexts_vl fdfc\n"
                        + "WHERE  fdf.descriptive_flexfield_name = '%s'\n" + "AND    fa.application_id = fdf.application_id\n"
                        + "AND    fa.application_short_name = '%s'\n" + "AND    fdfcu.application_id = fdf.application_id\n"
                        + "AND    fdfcu.descriptive_flexfield_name = fdf.descriptive_flexfield_name\n"
                        + "AND    fdfcu.enabled_flag = 'Y'\n" + "AND    fdfc.application_id = fdfcu.application_id\n"
                        + "AND    fdfc.descriptive_flexfield_name = fdfcu.descriptive_flexfield_name\n"
                        + "AND    fdfc.descriptive_flex_context_code = fdfcu.descriptive_flex_context_code\n" + "AND    fdfc.enabled_flag = 'Y'\n"
                        + "AND    ffvs.flex_value_set_id(+) = fdfcu.flex_value_set_id\n" + "AND    ffvt.flex_value_set_id(+) = ffvs.flex_value_set_id\n"
                        + "AND    ffve.flex_value_set_id(+) = ffvs.flex_value_set_id\n" + "AND    ffve.event_code(+) = 'E'\n"
                        + "ORDER BY fdfcu.descriptive_flex_context_code, fdfcu.column_seq_num\n", CoreUtils.escapeSqlParameter(mDescriptiveFlexFieldCode),
                CoreUtils.escapeSqlParameter(mApplication));
    }
}
