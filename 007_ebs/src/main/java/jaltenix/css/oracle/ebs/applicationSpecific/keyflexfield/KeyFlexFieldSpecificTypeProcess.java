/*
 * Builds an SQL select-list expression that renders a key flexfield's segment values as readable
 * text for the row under the given table alias. getSelectSql runs the segment query through the
 * injected fetch function and groups the rows by structure number. It then returns one of three
 * things: the raw structure column, one concatenation of every segment, or a decode on the
 * structure column with one concatenation per structure. Summary mode joins the values with the
 * structure's delimiter, while detail mode puts each segment as "prompt: value" on its own chr(10)
 * line. Segments with validation type "F" show the display value looked up in their validation
 * table.
 */
package jaltenix.css.oracle.ebs.applicationSpecific.keyflexfield;

import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.oracle.ebs.applicationSpecific.WhereClauseParsingUtil;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

public class KeyFlexFieldSpecificTypeProcess {
    /**
     * Class logger
     */
    private static final FlexLogger LOG = FlexLogger.getLogger(KeyFlexFieldSpecificTypeProcess.class.getName());

    /**
     * Takes an SQL string and a row mapper from a column map to an object, and returns a stream of
     * mapped rows; getStructureSegmentsMap casts that stream to segments and closes it.
     */
    private final BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> mFetchDataForSqlFunction;
    private final String mFlexFieldCode;
    private final String mAlias;
    private final String mStructureColumn;
    private final boolean mSummary;

    public KeyFlexFieldSpecificTypeProcess(BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> pFetchDataForSqlFunction, String pFlexFieldCode, String pAlias, String pStructureColumn, String pSummary) {
        mFetchDataForSqlFunction = pFetchDataForSqlFunction;
        mFlexFieldCode = pFlexFieldCode;
        mAlias = pAlias;
        mStructureColumn = pStructureColumn;
        // Summary mode is on only when pSummary equals "true" in any letter case; null or any
        // other text selects detail mode.
        mSummary = "true".equalsIgnoreCase(pSummary);
    }

    /**
     * The segment query runs again on every call, because nothing is cached. Example: with no
     * structure column and structures 101 and 102, the segments of both are flattened into one
     * concatenation. The order between the two structures follows HashMap iteration, while
     * segments inside each structure keep their segment_num order.
     */
    public String getSelectSql() {
        String methodName = "getSelectSql";
        LOG.logFinestEntering(methodName);
        String selectSql = "";

        Map<String, List<KeyFlexFieldStructureSegment>> structureSegmentsMap = getStructureSegmentsMap();
        if (structureSegmentsMap.isEmpty()) {
            // No segments to render: keep the raw structure value, as the decode default would.
            selectSql = FlexCommonUtils.isEmpty(mStructureColumn) ? "null" : mStructureColumn;
        } else if (FlexCommonUtils.isEmpty(mStructureColumn) && FlexCommonUtils.isNotEmpty(structureSegmentsMap)) {
            // select normal segments
            selectSql = getSelectForStructureSegments(structureSegmentsMap.values()
                                                                          .stream()
                                                                          .flatMap(Collection::stream)
                                                                          .toList());
        } else {
            // A structure column is set and segments exist, so the output picks the expression per
            // row by the structure value.
            selectSql = getDecodeStatement(structureSegmentsMap);
        }

        // The SQL is logged in chunks because a decode over many structures can be very long.
        CoreUtils.logFullMessageInChunks(methodName, String.format("[%s] KFF Select Sql: %s", mFlexFieldCode, selectSql), LOG::logFine);

        LOG.logFinestExiting(methodName, selectSql);
        return selectSql;
    }

    /**
     * The query orders rows by id_flex_num and segment_num, and rows are appended to ArrayLists,
     * so each list keeps its segments in order. Every list holds at least one segment. Any
     * exception from the query, the mapping or a null structure number is rethrown as
     * FlexRuntimeException.
     */
    private Map<String, List<KeyFlexFieldStructureSegment>> getStructureSegmentsMap() {
        Map<String, List<KeyFlexFieldStructureSegment>> result = new HashMap<>();

        try {
            String sql = getKeyFlexFieldStructureSegmentSql();
            // Try-with-resources closes the stream after all rows are consumed.
            try (Stream<KeyFlexFieldStructureSegment> segments = (Stream<KeyFlexFieldStructureSegment>) mFetchDataForSqlFunction.apply(sql, KeyFlexFieldStructureSegment::new)) {
                segments.forEach(segment -> result.computeIfAbsent(segment.getStructureInstanceNumber().toString(),
                                v -> new ArrayList<>())
                                          .add(segment));
            }
        } catch (Exception e) {
            throw new FlexRuntimeException(e);
        }

        return result;
    }

    /**
     * The flexfield code is escaped before String.format puts it inside the quoted literal. The
     * (+) outer joins keep segments that have no value set or validation table, and the columns
     * from those tables then come back null. zero_fill_flag maps Y to Yes and maps N or null to
     * No.
     */
    private String getKeyFlexFieldStructureSegmentSql() {
        return String.format( /*language=SQL*/"""
                SELECT     fifs.id_flex_num structure_instance_number
                ,      fifs.concatenated_segment_delimiter delimiter
                ,      fifseg.application_column_name column_name
                ,      fifseg.form_left_prompt prompt
                ,      ffvt.value_column_name
                ,      ffvt.application_table_name from_clause
                ,      ffvt.additional_where_clause where_clause
                ,      ffvt.id_column_name
                ,      ffvt.MEANING_COLUMN_NAME description_column_name
                ,      ffvs.validation_type
                ,      ffvs.maximum_size
                ,      decode(ffvs.numeric_mode_enabled_flag,'Y','Yes','N','No',null,'No',ffvs.numeric_mode_enabled_flag) zero_fill_flag
                ,      ffvs.flex_value_set_name value_set_code
                FROM   fnd_flex_value_sets      ffvs
                ,      fnd_flex_validation_tables  ffvt
                ,      fnd_id_flex_segments_vl     fifseg
                ,      fnd_id_flex_structures   fifs
                WHERE  fifs.id_flex_code = '%s'
                AND    fifseg.application_id = fifs.application_id
                AND    fifseg.id_flex_code = fifs.id_flex_code
                AND    fifseg.id_flex_num = fifs.id_flex_num
                AND    fifseg.enabled_flag = 'Y'
                AND    fifseg.display_flag = 'Y'
                AND    ffvs.flex_value_set_id(+) = fifseg.flex_value_set_id
                AND    ffvt.flex_value_set_id(+) = ffvs.flex_value_set_id
                ORDER BY fifs.id_flex_num, fifseg.segment_num
                """, CoreUtils.escapeSqlParameter(mFlexFieldCode));
    }

    /**
     * Example: structure "101" with expression A and "102" with expression B gives decode(col,
     * '101', A, '102', B, col). Any structure value that matches no key falls back to the raw
     * column. Keys are quoted, so they compare as strings.
     */
    private String getDecodeStatement(Map<String, List<KeyFlexFieldStructureSegment>> pStructureSegmentsMap) {
        String methodName = "getDecodeStatement";
        LOG.logFinestEntering(methodName, new Object[]{pStructureSegmentsMap});

        StringBuilder sb = new StringBuilder(String.format("decode(%s", mStructureColumn));
        for (Map.Entry<String, List<KeyFlexFieldStructureSegment>> structure : pStructureSegmentsMap.entrySet()) {
            sb.append(", ");
            sb.append(String.format("'%s'", structure.getKey()));
            sb.append(", ");
            sb.append(getSelectForStructureSegments(structure.getValue()));
        }

        sb.append(String.format(", %s)", mStructureColumn));

        LOG.logFinestExiting(methodName, sb.toString());
        return sb.toString();
    }

    /**
     * An empty list gives an empty string. Example in summary mode with delimiter ".":
     * replace(t.SEGMENT1, '.', '\.') || '.' || replace(t.SEGMENT2, '.', '\.'). Example in detail
     * mode: 'Company: ' || t.SEGMENT1 || chr(10) || 'Account: ' || t.SEGMENT2.
     */
    private String getSelectForStructureSegments(List<KeyFlexFieldStructureSegment> pStructureSegments) {
        StringBuilder sb = new StringBuilder();
        for (int segmentIndex = 0; segmentIndex < pStructureSegments.size(); segmentIndex++) {
            KeyFlexFieldStructureSegment segment = pStructureSegments.get(segmentIndex);
            if (segmentIndex > 0) {
                sb.append(" || ");
                sb.append(mSummary ? String.format("'%s'", segment.getDelimiter()) : "chr(10)");
                sb.append(" || ");
            }

            if (FlexCommonUtils.areEqual("F", segment.getValidationType())) {
                sb.append(getTableValidatedContextStatement(segment));
            } else if (mSummary) {
                // A delimiter that occurs inside a value gets a backslash before it, so it can be
                // told apart from the separators added between segments.
                sb.append(String.format("replace(%s.%s, '%s', '\\%s')", mAlias, segment.getColumnName(), segment.getDelimiter(), segment.getDelimiter()));
            } else {
                // The prompt is escaped because it is placed inside a quoted SQL literal.
                sb.append(String.format("'%s: ' || %s.%s", CoreUtils.escapeSqlParameter(segment.getPrompt()), mAlias, segment.getColumnName()));
            }
        }

        return sb.toString();
    }

    /**
     * The inner select exposes the validation table's value column as display_value and its id
     * column as id_value. The outer select takes the first row whose id equals the segment column.
     * nvl falls back to the raw segment value when no row matches. Detail mode also prefixes the
     * escaped prompt.
     */
    private String getTableValidatedContextStatement(KeyFlexFieldStructureSegment pStructureSegment) {
        String nvlStatement = String.format("nvl((SELECT display_value FROM (SELECT %s display_value, %s id_value FROM %s WHERE %s) WHERE id_value = %s.%s AND rownum = 1), %s.%s)",
                                            pStructureSegment.getValueColumnName(),
                                            pStructureSegment.getIdColumnName(),
                                            pStructureSegment.getFromClause(),
                                            getSanitizedWhereClause(pStructureSegment.getWhereClause()),
                                            mAlias,
                                            pStructureSegment.getColumnName(),
                                            mAlias,
                                            pStructureSegment.getColumnName());
        if (mSummary) {
            return nvlStatement;
        }

        return String.format("'%s: ' || %s", CoreUtils.escapeSqlParameter(pStructureSegment.getPrompt()), nvlStatement);
    }

    /**
     * Example: "  and enabled_flag = 'Y' order by 1" is trimmed and becomes "1 = 1 and
     * enabled_flag = 'Y' order by 1". The order by is then cut off, which leaves "1 = 1 and
     * enabled_flag = 'Y'".
     */
    private String getSanitizedWhereClause(String pWhere) {
        // first check if where is empty...if so, return a condition that is always true
        if (FlexCommonUtils.isEmpty(pWhere)) {
            return "1 = 1";
        }

        String where = pWhere.trim();
        // The uppercase copy is taken once, before any edits, so the AND and parameter checks look
        // at the trimmed original text.
        String uppercaseWhere = where.toUpperCase();
        // if where clause starts with 'and', add 1=1
        if (uppercaseWhere.matches("(?s)AND\\b.*")) {
            where = String.format("1 = 1 %s", where);
        }

        // Replace parameterized statements
        if (uppercaseWhere.contains(":") || uppercaseWhere.contains("?") || uppercaseWhere.contains("--")) {
            // remove any parameterized where statements...we will not support these
            where = WhereClauseParsingUtil.removeParameterizedStatementsFromWhereClause(where);
        }

        // strip out any 'where'
        if (where.toLowerCase().trim().startsWith("where")) {
            where = where.substring(5).trim();
        }

        // replace USERENV('SESSIONID') with max(session_id) from fnd_sessions
        where = where.replace("USERENV('SESSIONID')", "(SELECT max(session_id) FROM fnd_sessions)");

        // take any order by statements out of the where
        if (where.toLowerCase().trim().contains("order by")) {
            where = where.substring(0, where.toLowerCase().indexOf("order by")).trim();
            // A clause that held only an order by would be empty here, and an empty clause would
            // leave "WHERE" with no condition in the subquery.
            if (FlexCommonUtils.isEmpty(where)) {
                where = "1 = 1";
            }
        }

        return where;
    }


}
