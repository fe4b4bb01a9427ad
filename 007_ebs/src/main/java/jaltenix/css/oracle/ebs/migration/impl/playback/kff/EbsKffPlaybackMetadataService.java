package jaltenix.css.oracle.ebs.migration.impl.playback.kff;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Service responsible for resolving EBS Key Flexfield metadata used in the playback file.
 *
 * <p>The service loads flexfield delimiter metadata lazily, resolves structure names, and splits
 * KFF values while ignoring delimiters escaped with {@code \}.</p>
 */
public class EbsKffPlaybackMetadataService
{
    /** Logger for KFF playback metadata operations. */
    private static final FlexLogger LOG = FlexLogger.getLogger(EbsKffPlaybackMetadataService.class.getName());

    /** Placeholder used when temporarily replacing escaped delimiters. */
    private static final String  DELIMITER_PLACEHOLDER   = "CSS_DELIM";

    /** Environment used for metadata lookups. */
    private final OracleEBSEnvironment mEnvironment;

    /** Cache keyed by {@code ID_FLEX_CODE|ID_FLEX_STRUCTURE_NAME}. */
    private final Map<String, String>  mDelimiterCache   = new HashMap<>();

    /** Marks whether delimiter metadata has been loaded. */
    private boolean                    mDelimiterCacheLoaded;

    /**
     * Creates a KFF metadata service for the supplied environment.
     *
     * @param pEnvironment         The Oracle EBS environment used for metadata lookups; may be
     *                             {@code null} to disable caching and delimiter resolution
     *
     */
    public EbsKffPlaybackMetadataService(OracleEBSEnvironment pEnvironment)
    {
        mEnvironment = pEnvironment;
    }

    /**
     * Resolves the delimiter for the specified flexfield and structure.
     *
     * @param pFlexfieldName       The flexfield name in the form {@code ID_FLEX_CODE|...}
     * @param pStructureName       The structure name to resolve delimiter information for
     *
     * @return The delimiter string, or {@code null} when not found
     */
    public String getDelimiter(String pFlexfieldName, String pStructureName)
    {
        // Loads every delimiter on first use; later calls only read the map. Returns null when the
        // environment is null, the load failed, or no row matches the key.
        ensureDelimiterCacheLoaded();
        return mDelimiterCache.get(buildDelimiterCacheKey(pFlexfieldName, pStructureName));
    }

    /**
     * Resolves the structure name for the supplied KFF structure token.
     * <p>
     * {@code COMMON.X} style structures are resolved through the {@code pStructureResolver} callback.
     * All other structure names are treated as field names and read from {@code pCurrentRecord}.
     *
     * @param pKffStructure        The structure token from migration config
     * @param pCurrentLevelStepName The current level step name (unused)
     * @param pCurrentRecord       The current migration record used for dynamic structure lookup
     * @param pParentRecords       The parent record context list (unused)
     * @param pStructureResolver   The callback used to resolve {@code COMMON.X} structures to default values
     *
     * @return The resolved structure name, or {@code null} when it cannot be determined
     */
    public String resolveStructureName(String                                     pKffStructure,
                                        @SuppressWarnings("unused") String        pCurrentLevelStepName,
                                        DataRecord                                pCurrentRecord,
                                        @SuppressWarnings("unused") List<MigrationStepType.RecordTreeContext> pParentRecords,
                                        Function<String, String>                  pStructureResolver)
    {
        // A null or empty token yields null, meaning no structure could be determined.
        if (FlexCommonUtils.isEmpty(pKffStructure))
        {
            return null;
        }
        // COMMON.X structure - resolve through the callback
        if (pKffStructure.toUpperCase().startsWith("COMMON.") ) // $NON-NLS-0$
        {
            // The prefix check ignores case, so "common.x" also goes to the callback, which must
            // be non-null here. The full token, prefix included, is passed on.
            return pStructureResolver.apply(pKffStructure);
        }
        // Dynamic field name - look up from current record
        return readFieldValue(pCurrentRecord, pKffStructure);
    }

    /**
     * Splits a KFF value into segments using the supplied delimiter.
     * <p>
     * Escaped delimiters are preserved by temporarily replacing the escaped form
     * ({@code \delimiter}) with a placeholder before splitting.
     *
     * @param pFieldValue          The raw KFF value
     * @param pDelimiter           The delimiter to split on
     *
     * @return The list of segments (may contain empty strings)
     */
    public static List<String> splitKffSegments(String pFieldValue, String pDelimiter)
    {
        if (pFieldValue == null)
        {
            // A null value still yields one empty segment, so the caller writes one segment pair.
            return List.of(""); // $NON-NLS-0$
        }
        if (FlexCommonUtils.isEmpty(pDelimiter))
        {
            // With no delimiter the whole value is one segment.
            return List.of(pFieldValue);
        }
        // Temporarily replace escaped delimiters with a safe placeholder.
        String escapedDelimiter = "\\" + pDelimiter;
        // Example with delimiter ".": "A\.B.C" becomes "A", then the placeholder, then "B.C". That
        // splits into two parts, which end as "A.B" and "C"; the backslash is dropped.
        String normalized = pFieldValue.replace(escapedDelimiter, DELIMITER_PLACEHOLDER);
        // Split on the unescaped delimiter (Pattern.quote for regex-literal support)
        String[] parts = normalized.split(Pattern.quote(pDelimiter), -1);

        // The -1 split limit keeps trailing empty parts: "A.B." gives "A", "B" and "", so segment
        // positions stay aligned.
        List<String> segments = new ArrayList<>();
        for (String part : parts)
        {
            // Puts the bare delimiter back wherever an escaped one was replaced.
            segments.add(part.replace(DELIMITER_PLACEHOLDER, pDelimiter));
        }
        return segments;
    }

    /**
     * Reads a field value from a {@link DataRecord} by name.
     *
     * @param pRecord              The record to read from (may be {@code null})
     * @param pFieldName           The field name to read
     *
     * @return The field value as a string, or {@code null} when not found
     */
    private static String readFieldValue(DataRecord pRecord, String pFieldName)
    {
        if (pRecord == null)
        {
            return null;
        }
        DataRecord.DataRecordField recordField = pRecord.getRecordField(pFieldName);
        if (recordField == null)
        {
            return null;
        }
        Object value = recordField.getTypedValue();
        // Any non-null typed value is rendered with toString, so numbers and dates arrive in their
        // default text form.
        return value != null ? value.toString() : null;
    }

    /**
     * Ensures the delimiter cache is loaded from the EBS metadata tables.
     */
    private void ensureDelimiterCacheLoaded()
    {
        // The flag is set even after a skipped or failed load, so metadata is fetched at most once
        // per instance and a failure is not retried.
        if (mDelimiterCacheLoaded)
        {
            return;
        }
        if (mEnvironment == null)
        {
            // No environment means an empty cache, so every lookup returns null.
            mDelimiterCacheLoaded = true;
            return;
        }
        // The key is built in SQL as CODE|STRUCTURE_NAME, the same shape buildDelimiterCacheKey
        // produces. Keys must match exactly, case included.
        String sql =
                "SELECT fif.id_flex_code || '|' || fifs.id_flex_structure_name cache_key\n" +       // $NON-NLS-0$
                ",      fifs.concatenated_segment_delimiter delimiter\n" +                          // $NON-NLS-0$
                "FROM   fnd_id_flex_structures_vl fifs\n" +                                         // $NON-NLS-0$
                ",      fnd_id_flexs fif\n" +                                                       // $NON-NLS-0$
                "WHERE  fifs.application_id = fif.application_id\n" +                               // $NON-NLS-0$
                "AND    fifs.id_flex_code = fif.id_flex_code\n";                                    // $NON-NLS-0$
        try
        {
            List<Map<String, Object>> rows = mEnvironment.fetchDataForSql(sql, row -> row);
            for (Map<String, Object> row : rows)
            {
                // Read by upper-case names, matching how Oracle reports the unquoted aliases.
                Object key = row.get("CACHE_KEY");  // $NON-NLS-0$
                Object delimiter = row.get("DELIMITER");  // $NON-NLS-0$
                // Rows with a null key or delimiter are skipped. When two rows give the same key,
                // the later one wins.
                if (key != null && delimiter != null)
                {
                    mDelimiterCache.put(key.toString(), delimiter.toString());
                }
            }
        }
        catch (EnvironmentFetchingException | EnvironmentConnectionException e)
        {
            // Logged, not thrown: playback continues with whatever rows were cached before the
            // failure.
            LOG.logSevere("ensureDelimiterCacheLoaded", e, // $NON-NLS-0$
                          "Failed loading KFF delimiter cache"); // $NON-NLS-0$
        }
        mDelimiterCacheLoaded = true;
    }

    /**
     * Builds the delimiter cache key for a flexfield and structure.
     *
     * @param pFlexfieldName       The flexfield name in the form {@code ID_FLEX_CODE|...}
     * @param pStructureName       The structure name
     *
     * @return The cache key
     */
    private static String buildDelimiterCacheKey(String pFlexfieldName, String pStructureName)
    {
        // Example: flexfield "ABC|DEF" with structure "S1" gives "ABC|S1". A null structure name
        // is appended as the text "null".
        return extractIdFlexCode(pFlexfieldName) + "|" + pStructureName; // $NON-NLS-0$
    }

    /**
     * Extracts the {@code ID_FLEX_CODE} portion from a flexfield name.
     *
     * @param pFlexfieldName       The flexfield name in the form {@code ID_FLEX_CODE|...}
     *
     * @return The ID_FLEX_CODE segment
     */
    static String extractIdFlexCode(String pFlexfieldName)
    {
        if (pFlexfieldName == null)
        {
            return null;
        }
        int separatorIndex = pFlexfieldName.indexOf('|');
        // With no '|' the whole name is the code. A name starting with '|' gives an empty code.
        return separatorIndex < 0 ? pFlexfieldName : pFlexfieldName.substring(0, separatorIndex);
    }
}
