/*
 * Maps a flexfield display value to the value actually stored, by querying the EBS value-set
 * metadata. Table-validated sets use resolveStoredValue, which reads the set's validation table
 * definition (cached per set id) and builds a query against that table. Translatable sets use
 * resolveTranslatableStoredValue, which queries fnd_flex_values_vl directly. Both fall back to the
 * display value when nothing matches.
 */
package jaltenix.css.oracle.ebs.migration.impl.api.flexfield;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.oracle.ebs.applicationSpecific.descriptiveflexfield.DescriptiveFlexFieldSpecificTypeProcess;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EbsFlexfieldValueSetResolver {

    private static final FlexLogger LOG = FlexLogger.getLogger(EbsFlexfieldValueSetResolver.class.getName());

    private final OracleEBSEnvironment mEnvironment;
    /**
     * Substitution tokens handed to DescriptiveFlexFieldSpecificTypeProcess when sanitizing a
     * validation table's additional where clause. A null argument is replaced by an empty map, so
     * this field is never null.
     */
    private final Map<String, String> mReplacementTokens;
    /**
     * Keyed by value-set id. It also stores null for sets without a validation-table row, so each
     * set is queried at most once per resolver instance.
     */
    private final Map<String, ValueSetValidationInfo> mValidationInfoCache = new HashMap<>();

    public EbsFlexfieldValueSetResolver(OracleEBSEnvironment pEnvironment, Map<String, String> pReplacementTokens) {
        mEnvironment = pEnvironment;
        mReplacementTokens = (pReplacementTokens != null) ? pReplacementTokens : Map.of();
    }

    /**
     * Selects the id column when the set defines one, otherwise the value column. It matches on
     * the meaning column when that exists and differs from the value column, and also accepts a
     * match on the value column. For example, value column NAME and meaning column DESCR give
     * "(to_char(DESCR) = 'x' OR to_char(NAME) = 'x')". The sanitized where clause is wrapped in
     * parentheses so any OR inside it cannot bypass the match condition. rownum = 1 takes a single
     * arbitrary match.
     */
    public String resolveStoredValue(String pDisplayValue, String pFlexValueSetId)
            throws EnvironmentConnectionException, EnvironmentFetchingException {
        if (FlexCommonUtils.isEmpty(pDisplayValue) || FlexCommonUtils.isEmpty(pFlexValueSetId)) {
            return pDisplayValue;
        }

        ValueSetValidationInfo validationInfo = getValidationInfo(pFlexValueSetId);
        if ((validationInfo == null) || FlexCommonUtils.isEmpty(validationInfo.fromClause())) {
            return pDisplayValue;
        }

        String selectColumn = FlexCommonUtils.isNotEmpty(validationInfo.idColumnName())
                ? validationInfo.idColumnName()
                : validationInfo.valueColumnName();
        String matchColumn = validationInfo.valueColumnName();
        if (FlexCommonUtils.isNotEmpty(validationInfo.meaningColumnName())
                && FlexCommonUtils.areNotEqual(validationInfo.meaningColumnName(), validationInfo.valueColumnName())) {
            matchColumn = validationInfo.meaningColumnName();
        }

        String escapedDisplayValue = CoreUtils.escapeSqlParameter(pDisplayValue);
        String matchCondition = FlexCommonUtils.areNotEqual(matchColumn, validationInfo.valueColumnName())
                ? String.format("(to_char(%s) = '%s' OR to_char(%s) = '%s')",
                matchColumn, escapedDisplayValue, validationInfo.valueColumnName(), escapedDisplayValue)
                : String.format("to_char(%s) = '%s'", matchColumn, escapedDisplayValue);

        String sql = String.format("""
                SELECT to_char(%s) stored_value
                FROM   %s
                WHERE  (%s)
                AND    %s
                AND    rownum = 1
                """, selectColumn, validationInfo.fromClause(),
                DescriptiveFlexFieldSpecificTypeProcess.getSanitizedWhereClause(validationInfo.whereClause(), mReplacementTokens),
                matchCondition);

        List<String> values = mEnvironment.fetchDataForSql(sql, row ->
                row.get("STORED_VALUE") != null ? row.get("STORED_VALUE").toString() : null);
        if (FlexCommonUtils.isNotEmpty(values) && FlexCommonUtils.isNotEmpty(values.get(0))) {
            return values.get(0);
        }

        // Returning the display value unchanged lets migration continue with the raw text when no
        // stored value is found. The miss is logged only at fine level.
        LOG.logFine("resolveStoredValue", "No stored value found for display [{0}] in value set [{1}]",
                new Object[]{pDisplayValue, pFlexValueSetId});
        return pDisplayValue;
    }

    public String resolveTranslatableStoredValue(String pDisplayValue, String pFlexValueSetId)
            throws EnvironmentConnectionException, EnvironmentFetchingException {
        if (FlexCommonUtils.isEmpty(pDisplayValue) || FlexCommonUtils.isEmpty(pFlexValueSetId)) {
            return pDisplayValue;
        }

        String sql = buildTranslatableValueLookupSql(pFlexValueSetId, pDisplayValue);

        List<String> values = mEnvironment.fetchDataForSql(sql, row ->
                row.get("STORED_VALUE") != null ? row.get("STORED_VALUE").toString() : null);
        if (FlexCommonUtils.isNotEmpty(values) && FlexCommonUtils.isNotEmpty(values.get(0))) {
            return values.get(0);
        }

        LOG.logFine("resolveTranslatableStoredValue",
                "No stored value found for display [{0}] in value set [{1}]",
                new Object[]{pDisplayValue, pFlexValueSetId});
        return pDisplayValue;
    }

    /**
     * True for validation types "X" or "Y", compared case-insensitively. Callers use it to choose
     * the translatable lookup instead of the table-based one.
     */
    public static boolean requiresTranslatableValueLookup(String pValidationType) {
        return "X".equalsIgnoreCase(pValidationType) || "Y".equalsIgnoreCase(pValidationType);
    }

    /**
     * Accepts a match on meaning, value or description. Only enabled values active today count,
     * and a null start or end date is treated as unbounded because nvl pushes it one day beyond
     * sysdate. Both the id and the display value go through escapeSqlParameter before being
     * quoted.
     */
    static String buildTranslatableValueLookupSql(String pFlexValueSetId, String pDisplayValue) {
        String escapedDisplayValue = CoreUtils.escapeSqlParameter(pDisplayValue);
        String matchCondition = String.format(
                "(ffv.flex_value_meaning = '%1$s' OR ffv.flex_value = '%1$s' OR ffv.description = '%1$s')",
                escapedDisplayValue);

        return String.format("""
                SELECT ffv.flex_value stored_value
                FROM   fnd_flex_values_vl ffv
                WHERE  ffv.flex_value_set_id = '%s'
                AND    %s
                AND    ffv.enabled_flag = 'Y'
                AND    sysdate between nvl(ffv.start_date_active, sysdate - 1)
                                and     nvl(ffv.end_date_active, sysdate + 1)
                AND    rownum = 1
                """, CoreUtils.escapeSqlParameter(pFlexValueSetId), matchCondition);
    }

    /**
     * Uses containsKey rather than a null check so that a cached null, meaning "no validation
     * table", is still a hit. Only the first row returned is kept.
     */
    private ValueSetValidationInfo getValidationInfo(String pFlexValueSetId)
            throws EnvironmentConnectionException, EnvironmentFetchingException {
        if (mValidationInfoCache.containsKey(pFlexValueSetId)) {
            return mValidationInfoCache.get(pFlexValueSetId);
        }

        String sql = """
                SELECT ffvt.value_column_name
                ,      ffvt.application_table_name from_clause
                ,      ffvt.additional_where_clause where_clause
                ,      ffvt.id_column_name
                ,      ffvt.meaning_column_name
                FROM   fnd_flex_validation_tables ffvt
                WHERE  ffvt.flex_value_set_id = '%s'
                """.formatted(CoreUtils.escapeSqlParameter(pFlexValueSetId));

        List<ValueSetValidationInfo> rows = mEnvironment.fetchDataForSql(sql, row -> new ValueSetValidationInfo(
                (String) row.get("VALUE_COLUMN_NAME"),
                (String) row.get("FROM_CLAUSE"),
                (String) row.get("WHERE_CLAUSE"),
                (String) row.get("ID_COLUMN_NAME"),
                (String) row.get("MEANING_COLUMN_NAME")));

        ValueSetValidationInfo info = FlexCommonUtils.isNotEmpty(rows) ? rows.get(0) : null;
        mValidationInfoCache.put(pFlexValueSetId, info);
        return info;
    }

    /**
     * One row of fnd_flex_validation_tables. fromClause holds the application table name and
     * whereClause holds the additional where clause.
     */
    private record ValueSetValidationInfo(String valueColumnName, String fromClause, String whereClause,
                                          String idColumnName, String meaningColumnName) {
    }
}
