/*
 * Reads one descriptive flexfield's enabled segments and context prompt from the environment and
 * caches the result per flexfield and language. getDffForFlexField runs two queries through
 * CSSEnvironment.fetchDataForSql, counts global and other segments, and keys segments by prompt
 * into a DffMetadata. The method is synchronized over the shared HashMap cache, so concurrent
 * callers for the same key wait and then read the first caller's entry.
 */
package jaltenix.css.oracle.cloud.applicationSpecific.descriptiveflexfield;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.exception.MigrationException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Reads descriptive flexfield segment metadata from the target environment, once per flexfield
 * and language.
 */
public class DffMetadataService {
    private static final String CLZ_NAM = DffMetadataService.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Context code that marks global segments; the resolver uses the same constant to split global
     * lines from context branches.
     */
    public static final String GLOBAL_CONTEXT_CODE = "Global Data Elements";

    private final CSSEnvironment mEnvironment;
    /**
     * Keyed as name|language, e.g. PER_X|US; entries are never removed, and a failed read stores
     * nothing, so the next call queries again.
     */
    private final Map<String, DffMetadata> mCache = new HashMap<>();

    public DffMetadataService(CSSEnvironment pEnvironment) {
        mEnvironment = pEnvironment;
    }

    /**
     * Enabled segments in sequence order; when two contexts share a prompt, the first segment
     * keeps it. The context prompt is the flexfield's, in the given language.
     */
    public synchronized DffMetadata getDffForFlexField(String pFlexfieldName, String pLanguage) {
        final String methodName = "getDffForFlexField";
        String key = pFlexfieldName + "|" + pLanguage;
        DffMetadata cached = mCache.get(key);
        if (cached != null) {
            return cached;
        }
        LOG.logFinerEntering(methodName, pFlexfieldName, pLanguage);
        String flexfield = CoreUtils.escapeSqlParameter(pFlexfieldName);
        // Unlike the resolver, the language here is a bare code that is escaped and then quoted in
        // the SQL, so US becomes t.language = 'US'.
        String language = CoreUtils.escapeSqlParameter(pLanguage);
        try {
            List<String[]> segments = mEnvironment.fetchDataForSql("""
                    select s.context_code, s.segment_code, s.segment_identifier, t.prompt
                    from fnd_df_segments_b s, fnd_df_segments_tl t
                    where s.descriptive_flexfield_code = '%s'
                    and s.enabled_flag = 'Y'
                    and t.application_id = s.application_id
                    and t.descriptive_flexfield_code = s.descriptive_flexfield_code
                    and t.context_code = s.context_code
                    and t.segment_code = s.segment_code
                    and t.language = '%s'
                    order by s.sequence_number
                    """.formatted(flexfield, language),
                    row -> new String[]{Objects.toString(row.get("CONTEXT_CODE"), null), Objects.toString(row.get("SEGMENT_CODE"), null),
                            Objects.toString(row.get("SEGMENT_IDENTIFIER"), null), Objects.toString(row.get("PROMPT"), null)});
            List<String> contextPrompts = mEnvironment.fetchDataForSql("""
                    select t.context_prompt
                    from fnd_df_flexfields_tl t
                    where t.descriptive_flexfield_code = '%s'
                    and t.language = '%s'
                    """.formatted(flexfield, language),
                    row -> Objects.toString(row.get("CONTEXT_PROMPT"), null));

            Map<String, String[]> segmentMap = new LinkedHashMap<>();
            int numGlobal = 0;
            int numContext = 0;
            // Every row counts toward one of the two totals, even when its prompt is null. Only
            // prompted segments enter the map, and putIfAbsent keeps the first segment in sequence
            // order for a repeated prompt, so a later segment with the same prompt is left out of
            // the map.
            for (String[] segment : segments) {
                if (GLOBAL_CONTEXT_CODE.equals(segment[0])) {
                    numGlobal++;
                } else {
                    numContext++;
                }
                if (segment[3] != null) {
                    segmentMap.putIfAbsent(segment[3], new String[]{segment[1], segment[2]});
                }
            }
            // Only the first context prompt row is used; no row gives null.
            DffMetadata metadata = new DffMetadata(segmentMap, contextPrompts.isEmpty() ? null : contextPrompts.get(0), numGlobal, numContext);
            mCache.put(key, metadata);
            LOG.logFinerExiting(methodName, segmentMap.keySet());
            return metadata;
        } catch (Exception pE) {
            throw new MigrationException("Failed to read the metadata of flexfield " + pFlexfieldName + ": " + pE.getMessage());
        }
    }
}
