/*
 * Turns a DFF application-specific config into a single SQL expression that renders the flexfield
 * as newline-separated "Prompt: value" lines. resolve reads the config parameters and runs two
 * metadata queries through the caller's fetch function. It groups segment lines by context code,
 * then concatenates the global lines, the context line and a decode on the context column that
 * appends the lines of the row's own context. Nothing is cached, so each call queries again.
 */
package jaltenix.css.oracle.cloud.applicationSpecific;

import jaltenix.css.core.metadata.pojo.ApplicationSpecificConfig;
import jaltenix.css.core.metadata.pojo.CSSCodeValue;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.oracle.cloud.applicationSpecific.descriptiveflexfield.DffMetadataService;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Builds the select SQL of an application-specific field for Oracle Cloud. The only type is DFF:
 * a descriptive flexfield rendered as "Prompt: value" lines (global segments, the context, then the
 * segments of the row's context), the form the DO_DFF browser action reads back.
 */
public class OracleCloudSpecificResolver {
    private static final String CLZ_NAM = OracleCloudSpecificResolver.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private static final String DFF_TYPE = "DFF";
    private static final String FLEXFIELD_PARAM_KEY = "flexfield";
    private static final String ALIAS_PARAM_KEY = "alias";
    private static final String CONTEXT_COLUMN_PARAM_KEY = "contextColumn";
    private static final String DEFAULT_CONTEXT_COLUMN = "ATTRIBUTE_CATEGORY";
    private static final String DEFAULT_CONTEXT_PROMPT = "Context Segment";
    /**
     * An SQL fragment, not a Java line break: joined parts become expr || chr(10) || expr, so the
     * database inserts the newline.
     */
    private static final String LINE_BREAK = " || chr(10) || ";

    private OracleCloudSpecificResolver() {
    }

    /**
     * Returns null when the flexfield has no enabled segment in the language. The language comes
     * from the Language replacement token (a quoted literal), 'US' without it.
     */
    public static String resolve(ApplicationSpecificConfig pApplicationSpecific,
                                 BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> pFetchDataForSqlFunction,
                                 Map<String, String> pReplacementTokens) {
        final String methodName = "resolve";
        LOG.logFinestEntering(methodName, pApplicationSpecific);
        if (!DFF_TYPE.equals(pApplicationSpecific.getType())) {
            throw new IllegalArgumentException("Unsupported application specific type " + pApplicationSpecific.getType());
        }
        // Collectors.toMap throws IllegalStateException on a duplicate parameter code and
        // NullPointerException on a null value.
        Map<String, String> parameters = pApplicationSpecific.getParameters().stream().collect(Collectors.toMap(CSSCodeValue::getCode, CSSCodeValue::getValue));
        String flexfield = parameters.get(FLEXFIELD_PARAM_KEY);
        String alias = parameters.get(ALIAS_PARAM_KEY);
        // Qualified by the alias, e.g. alias h with no contextColumn parameter gives
        // h.ATTRIBUTE_CATEGORY.
        String contextColumn = alias + "." + parameters.getOrDefault(CONTEXT_COLUMN_PARAM_KEY, DEFAULT_CONTEXT_COLUMN);
        String language = pReplacementTokens != null ? pReplacementTokens.get(MetadataTokenKey.LANGUAGE.getReplacementToken()) : null;
        // The token goes into the SQL unquoted, so the fallback carries its own quotes.
        if (FlexCommonUtils.isEmpty(language)) {
            language = "'US'";
        }
        String escapedFlexfield = CoreUtils.escapeSqlParameter(flexfield);

        // Segment lines by context code, in sequence order; each line renders one segment.
        Map<String, List<String>> linesByContext = new LinkedHashMap<>();
        // Each segment becomes a line like 'Region: ' || h.ATTRIBUTE1 for prompt Region on column
        // ATTRIBUTE1. The join leaves out segments that have no translation row in the language,
        // and the LinkedHashMap keeps contexts in the order of their first segment.
        pFetchDataForSqlFunction.apply("""
                select s.context_code, s.column_name, t.prompt
                from fnd_df_segments_b s, fnd_df_segments_tl t
                where s.descriptive_flexfield_code = '%s'
                and s.enabled_flag = 'Y'
                and t.application_id = s.application_id
                and t.descriptive_flexfield_code = s.descriptive_flexfield_code
                and t.context_code = s.context_code
                and t.segment_code = s.segment_code
                and t.language = %s
                order by s.sequence_number
                """.formatted(escapedFlexfield, language),
                row -> new String[]{Objects.toString(row.get("CONTEXT_CODE"), null), Objects.toString(row.get("COLUMN_NAME"), null), Objects.toString(row.get("PROMPT"), null)})
            .map(String[].class::cast)
            .forEach(segment -> linesByContext.computeIfAbsent(segment[0], c -> new ArrayList<>())
                    .add("'%s: ' || %s.%s".formatted(CoreUtils.escapeSqlParameter(segment[2]), alias, segment[1])));
        // Returning null here also skips the context prompt query.
        if (linesByContext.isEmpty()) {
            LOG.logFinestExiting(methodName, "null");
            return null;
        }
        // The first non-empty prompt wins; no row, or only empty ones, gives Context Segment.
        String contextPrompt = pFetchDataForSqlFunction.apply("""
                select t.context_prompt
                from fnd_df_flexfields_tl t
                where t.descriptive_flexfield_code = '%s'
                and t.language = %s
                """.formatted(escapedFlexfield, language),
                row -> Objects.toString(row.get("CONTEXT_PROMPT"), null))
            .map(String.class::cast)
            .filter(FlexCommonUtils::isNotEmpty)
            .findFirst()
            .orElse(DEFAULT_CONTEXT_PROMPT);

        // A copy, so adding the context line leaves the map's global list unchanged; with no
        // global segments the result begins at the context line.
        List<String> parts = new ArrayList<>(linesByContext.getOrDefault(DffMetadataService.GLOBAL_CONTEXT_CODE, List.of()));
        parts.add("'%s: ' || %s".formatted(CoreUtils.escapeSqlParameter(contextPrompt), contextColumn));
        // Each other context becomes a decode pair whose value starts with chr(10), so its lines
        // follow the context line. Oracle's || treats null as empty, so an unset segment shows its
        // prompt alone.
        String contextBranches = linesByContext.entrySet().stream()
                .filter(e -> !DffMetadataService.GLOBAL_CONTEXT_CODE.equals(e.getKey()))
                .map(e -> "'%s', chr(10) || %s".formatted(CoreUtils.escapeSqlParameter(e.getKey()), String.join(LINE_BREAK, e.getValue())))
                .collect(Collectors.joining(", "));
        // Example with no context prompt: one global segment G on ATTRIBUTE1 and context US with
        // Size on ATTRIBUTE2 give 'G: ' || h.ATTRIBUTE1 || chr(10) || 'Context Segment: ' ||
        // h.ATTRIBUTE_CATEGORY || decode(h.ATTRIBUTE_CATEGORY, 'US', chr(10) || 'Size: ' ||
        // h.ATTRIBUTE2, '').
        String selectSql = String.join(LINE_BREAK, parts);
        if (FlexCommonUtils.isNotEmpty(contextBranches)) {
            // A row whose context has no segments adds nothing after the context line.
            selectSql += " || decode(%s, %s, '')".formatted(contextColumn, contextBranches);
        }
        LOG.logFinestExiting(methodName, selectSql);
        return selectSql;
    }
}
