/*
 * getSelectSql runs the structure-segment query through the injected fetch function and groups the
 * rows by structure number in query order. It then builds either one concatenation across all
 * segments or a decode over structure numbers. getConcatenatedSegments joins the values of one
 * segment list, and getSegmentValue turns a table-validated segment into a lookup of its display
 * value. The fields never change after construction, but each getSelectSql call runs the query
 * again.
 */
package jaltenix.css.oracle.ebs.applicationSpecific.keyflexfield;

import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.oracle.ebs.applicationSpecific.descriptiveflexfield.DescriptiveFlexFieldSpecificTypeProcess;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Builds a SQL expression that renders a key flexfield as its concatenated segment values, for
 * example "01.000.7740": the values of the structure's segments joined by its delimiter, with a
 * delimiter inside a value escaped as "\." so the result can be split again. The segment columns
 * of the row aliased by mAlias are named prefix + column + suffix (for example prefix
 * "CHARGE_ACCOUNT_" gives CHARGE_ACCOUNT_SEGMENT1).
 */
public class KeyFlexFieldConcatenatedSpecificTypeProcess {
    private static final String CLZ_NAM = KeyFlexFieldConcatenatedSpecificTypeProcess.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Takes a SQL text and a row mapper and returns a stream of mapped rows;
     * getStructureSegmentsMap relies on the stream holding the mapper's output when it casts it.
     */
    private final BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> mFetchDataForSqlFunction;
    private final String mFlexFieldCode;
    private final String mAlias;
    private final String mStructureColumn;
    private final String mStructureId;
    private final String mPrefix;
    private final String mSuffix;
    /**
     * Passed to DescriptiveFlexFieldSpecificTypeProcess.getSanitizedWhereClause together with each
     * validation table's where clause.
     */
    private final Map<String, String> mReplacementTokens;

    /**
     * @param pStructureColumn column holding the structure number; when empty pStructureId is used
     * @param pStructureId     SQL value of the structure number; "''" or empty when unknown, then
     *                         the segments of every structure are joined
     */
    public KeyFlexFieldConcatenatedSpecificTypeProcess(BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> pFetchDataForSqlFunction,
                                                       String pFlexFieldCode, String pAlias, String pStructureColumn, String pStructureId,
                                                       String pPrefix, String pSuffix, Map<String, String> pReplacementTokens) {
        mFetchDataForSqlFunction = pFetchDataForSqlFunction;
        mFlexFieldCode = pFlexFieldCode;
        mAlias = pAlias;
        mStructureColumn = pStructureColumn;
        mStructureId = pStructureId;
        // A null prefix or suffix becomes empty, so column names never contain the text null.
        mPrefix = pPrefix == null ? "" : pPrefix;
        mSuffix = pSuffix == null ? "" : pSuffix;
        mReplacementTokens = pReplacementTokens;
    }

    /**
     * @return the select expression, or null when the flex field has no displayed segments
     */
    public String getSelectSql() {
        final String methodName = "getSelectSql";
        LOG.logFinestEntering(methodName);

        final Map<String, List<KeyFlexFieldStructureSegment>> structureSegmentsMap = getStructureSegmentsMap();
        // The structure column wins over the id. For example, a column a.ID_FLEX_NUM is used as
        // written, and the id is consulted only when no column is given.
        final String structureExpression = FlexCommonUtils.isNotEmpty(mStructureColumn) ? mStructureColumn : mStructureId;
        String selectSql = null;
        // If no enabled and displayed segment exists, the map is empty and the result stays null.
        if (FlexCommonUtils.isNotEmpty(structureSegmentsMap)) {
            // For example, structure 101 with SEGMENT1 and SEGMENT2 and structure 102 with
            // SEGMENT1 are joined into three values, each using the delimiter of its own
            // structure.
            if (FlexCommonUtils.isEmpty(structureExpression) || "''".equals(structureExpression)) {
                // Unknown structure: the segments of all structures in query order.
                selectSql = getConcatenatedSegments(structureSegmentsMap.values().stream().flatMap(Collection::stream).toList());
            } else {
                // decode(structure, '101', segs101, '102', segs102, '')
                final StringBuilder sb = new StringBuilder(String.format("decode(%s", structureExpression));
                // Each structure number becomes a quoted string key; a row whose structure matches
                // none falls through to the final '' result.
                for (Map.Entry<String, List<KeyFlexFieldStructureSegment>> structure : structureSegmentsMap.entrySet()) {
                    sb.append(String.format(", '%s', %s", structure.getKey(), getConcatenatedSegments(structure.getValue())));
                }
                selectSql = sb.append(", '')").toString();
            }
        }

        // The SQL can be long, so it is logged in chunks.
        CoreUtils.logFullMessageInChunks(methodName, String.format("[%s] KFF Concatenated Select Sql: %s", mFlexFieldCode, selectSql), LOG::logFine);
        LOG.logFinestExiting(methodName, selectSql);
        return selectSql;
    }

    private Map<String, List<KeyFlexFieldStructureSegment>> getStructureSegmentsMap() {
        final Map<String, List<KeyFlexFieldStructureSegment>> result = new LinkedHashMap<>();
        try (Stream<KeyFlexFieldStructureSegment> segments = (Stream<KeyFlexFieldStructureSegment>) mFetchDataForSqlFunction.apply(
                getStructureSegmentSql(), KeyFlexFieldStructureSegment::new)) {
            // The LinkedHashMap keeps structures in id_flex_num order and segments in segment_num
            // order, as the ORDER BY returns them.
            segments.forEach(segment -> result.computeIfAbsent(segment.getStructureInstanceNumber(), k -> new ArrayList<>()).add(segment));
        } catch (Exception e) {
            throw new FlexRuntimeException(e);
        }
        return result;
    }

    private String getStructureSegmentSql() {
        // Only enabled and displayed segments are selected. The (+) outer joins keep segments
        // without a value set; their validation type is null, so getSegmentValue uses the plain
        // column. The flex code is escaped before it goes into the query.
        return String.format( /*language=SQL*/"""
                SELECT fifs.id_flex_num structure_instance_number
                ,      fifs.concatenated_segment_delimiter delimiter
                ,      fifseg.application_column_name column_name
                ,      ffvt.value_column_name
                ,      ffvt.application_table_name from_clause
                ,      ffvt.additional_where_clause where_clause
                ,      ffvt.id_column_name
                ,      ffvs.validation_type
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
     * Example with delimiter ".": replace(a.SEGMENT1, '.', '\.') || '.' || replace(a.SEGMENT2, '.', '\.').
     */
    private String getConcatenatedSegments(List<KeyFlexFieldStructureSegment> pSegments) {
        final StringBuilder sb = new StringBuilder();
        for (KeyFlexFieldStructureSegment segment : pSegments) {
            // Each row carries the delimiter of its own structure, so it is escaped per segment
            // and not once per list.
            final String delimiter = CoreUtils.escapeSqlParameter(segment.getDelimiter());
            if (sb.length() > 0) {
                // A separator goes before every segment except the first, so two segments give
                // value1 || '.' || value2.
                sb.append(String.format(" || '%s' || ", delimiter));
            }
            // The Java text \\ yields one backslash, so with delimiter . a stored 7.1 renders as
            // 7\.1 and still splits correctly.
            sb.append(String.format("replace(%s, '%s', '\\%s')", getSegmentValue(segment), delimiter, delimiter));
        }
        return sb.toString();
    }

    /**
     * A table validated segment shows the value found for its stored id, or the stored value when
     * the lookup finds nothing.
     */
    private String getSegmentValue(KeyFlexFieldStructureSegment pSegment) {
        // For example, alias a, prefix CHARGE_ACCOUNT_, column SEGMENT1 and an empty suffix give
        // a.CHARGE_ACCOUNT_SEGMENT1.
        final String column = String.format("%s.%s%s%s", mAlias, mPrefix, pSegment.getColumnName(), mSuffix);
        // Any validation type other than F, including null, shows the stored column directly.
        if (!FlexCommonUtils.areEqual("F", pSegment.getValidationType())) {
            return column;
        }
        // An inline view over the validation table, filtered by the sanitised where clause, pairs
        // each display value with its id. The first row whose id equals the stored value is taken,
        // and nvl falls back to the stored value when none matches.
        return String.format("nvl((SELECT display_value FROM (SELECT %s display_value, %s id_value FROM %s WHERE %s) WHERE id_value = %s AND rownum = 1), %s)",
                pSegment.getValueColumnName(), pSegment.getIdColumnName(), pSegment.getFromClause(),
                DescriptiveFlexFieldSpecificTypeProcess.getSanitizedWhereClause(pSegment.getWhereClause(), mReplacementTokens),
                column, column);
    }
}
