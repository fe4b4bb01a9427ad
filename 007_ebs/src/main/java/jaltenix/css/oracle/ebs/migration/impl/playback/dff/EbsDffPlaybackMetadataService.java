/*
 * Reads descriptive flexfield definitions from EBS tables through the environment's SQL fetch and
 * turns them into EbsDffPlaybackMetadata. getMetadata handles the QUALIFIERS name itself and
 * otherwise loads each other name once. The load runs one summary query, and a second query for
 * the global segments' display flags only when some of them are hidden. The other two public
 * methods run a query on every call: display flags for a named context, and a check that a segment
 * prompt exists. Every query is a formatted string with each argument passed through
 * CoreUtils.escapeSqlParameter.
 */
package jaltenix.css.oracle.ebs.migration.impl.playback.dff;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads playback metadata from the EBS source instance flexfield definition tables
 * ({@code FND_DESCRIPTIVE_FLEXS}, {@code FND_DESCR_FLEX_CONTEXTS},
 * {@code FND_DESCR_FLEX_COLUMN_USAGES}) and caches it by flexfield name.
 */
public class EbsDffPlaybackMetadataService {

  private static final FlexLogger LOG = FlexLogger.getLogger(EbsDffPlaybackMetadataService.class.getName());
  /**
   * Context code of the global segments; each query here embeds it unescaped as a literal.
   */
  private static final String GLOBAL_CONTEXT_CODE = "Global Data Elements";

  private final OracleEBSEnvironment mEnvironment;
  /**
   * A plain HashMap keyed by exact, case-sensitive name, with no synchronization. A failed load
   * is not cached, so it is retried on the next call.
   */
  private final Map<String, EbsDffPlaybackMetadata> mCache = new HashMap<>();

  public EbsDffPlaybackMetadataService(OracleEBSEnvironment pEnvironment) {
    mEnvironment = pEnvironment;
  }

  /**
   * Retrieve (and load if necessary) metadata for the named flexfield.
   * Returns {@link EbsDffPlaybackMetadata#qualifiers()} for the QUALIFIERS pseudo-flexfield.
   */
  public EbsDffPlaybackMetadata getMetadata(String pFlexfieldName) {
    // Empty or QUALIFIERS names, in any letter case, skip both the query and the cache and get a
    // new default instance.
    if (FlexCommonUtils.isEmpty(pFlexfieldName)
        || EbsDffPlaybackMetadata.QUALIFIERS_FLEXFIELD_NAME.equalsIgnoreCase(pFlexfieldName)) {
      return EbsDffPlaybackMetadata.qualifiers();
    }

    // Null is never put in the cache, so once a name is a key the get below returns a non-null
    // value.
    if (!mCache.containsKey(pFlexfieldName)) {
      EbsDffPlaybackMetadata metadata = loadFromDatabase(pFlexfieldName);
      if (metadata == null) {
        return EbsDffPlaybackMetadata.qualifiers();
      }
      mCache.put(pFlexfieldName, metadata);
    }
    return mCache.get(pFlexfieldName);
  }

  /**
   * Returns display values (one Boolean per enabled segment) in the named context,
   * ordered by FDFCU.COLUMN_SEQ_NUM.
   * For an empty context name or a failed query, returns an empty list.
   */
  public List<Boolean> getGeneralContextDisplayValues(String pFlexfieldName, String pContextName) {
    // An empty context name returns before any query runs.
    if (FlexCommonUtils.isEmpty(pContextName)) {
      return List.of();
    }

    // Matches the enabled context by its name through the _vl view, not by its code, and returns
    // one display flag per enabled segment.
    final String sql = """
        SELECT fdfcu.display_flag
        FROM   fnd_descr_flex_column_usages fdfcu
        ,      fnd_descr_flex_contexts_vl fdfc
        ,      fnd_descriptive_flexs fdf
        WHERE  fdf.descriptive_flexfield_name = '%s'
        AND    fdfc.application_id = fdf.application_id
        AND    fdfc.descriptive_flexfield_name = fdf.descriptive_flexfield_name
        AND    fdfc.descriptive_flex_context_name = '%s'
        AND    fdfc.enabled_flag = 'Y'
        AND    fdfcu.application_id = fdfc.application_id
        AND    fdfcu.descriptive_flexfield_name = fdfc.descriptive_flexfield_name
        AND    fdfcu.descriptive_flex_context_code = fdfc.descriptive_flex_context_code
        AND    fdfcu.enabled_flag = 'Y'
        ORDER BY fdfcu.column_seq_num
        """.formatted(CoreUtils.escapeSqlParameter(pFlexfieldName), CoreUtils.escapeSqlParameter(pContextName));

    try {
      // Each row maps to true only for Y or Yes; for example, flags Y, N, Y give [true, false,
      // true].
      return mEnvironment.fetchDataForSql(sql, row -> yesFlag(row, "DISPLAY_FLAG"));
    }
    catch (EnvironmentFetchingException | EnvironmentConnectionException e) {
      // The error is logged and swallowed, so callers see the same empty list as for a context
      // with no enabled segments.
      LOG.logSevere("getContextNonDisplayOneBasedPositions", e, "Failed context segments for [{0}] context [{1}]",
          pFlexfieldName, pContextName);
      return List.of();
    }
  }

  /**
   * Check if the prompt occurs among the flexfield's segments.
   */
  public boolean isPromptMatch(String pFlexfieldName, String pPrompt) {
    // Counts column usages whose left prompt equals the given text exactly, across all contexts
    // and with no enabled filter.
    final String sql = """
        SELECT count(*) count_match_prompt
          FROM   fnd_descr_flex_col_usage_vl     fdfcu
          WHERE  fdfcu.descriptive_flexfield_name = '%s'
          AND    fdfcu.form_left_prompt = '%s'
        """.formatted(CoreUtils.escapeSqlParameter(pFlexfieldName), CoreUtils.escapeSqlParameter(pPrompt));

    try {
      List<BigDecimal> results = mEnvironment.fetchDataForSql(sql, row -> (BigDecimal) row.get("COUNT_MATCH_PROMPT"));
      // An empty result or a count of zero gives false.
      return FlexCommonUtils.isNotEmpty(results) && results.get(0).intValue() > 0;
    }
    catch (Exception e) {
      // Unlike the loaders, this method turns any failure into an unchecked exception, so the
      // caller's parsing stops instead of falling back.
      throw new RuntimeException(e);
    }
  }

  // ── database loaders ──────────────────────────────────────────────────────────

  private EbsDffPlaybackMetadata loadFromDatabase(String pFlexfieldName) {
    // Single query: has_context, visibility, counts
    final String escaped = CoreUtils.escapeSqlParameter(pFlexfieldName);
    // has_context is Yes when the flexfield has any row in fnd_descr_flex_contexts other than the
    // global context, with no filter on enabled flag.
    final String metaSql = """
        SELECT decode((SELECT count(*) FROM fnd_descr_flex_contexts
                       WHERE application_id = fdf.application_id
                       AND   descriptive_flexfield_name = fdf.descriptive_flexfield_name
                       AND   descriptive_flex_context_code <> '%s'),
                      0, 'No', 'Yes') has_context
        ,      fdf.context_user_override_flag context_visible
        ,      fdf.context_synchronization_flag context_sync
        ,      (SELECT count(*) FROM fnd_descr_flex_column_usages
                WHERE application_id = fdf.application_id
                AND   descriptive_flexfield_name = fdf.descriptive_flexfield_name
                AND   descriptive_flex_context_code = '%s'
                AND   enabled_flag = 'Y') num_general_segments
        ,      decode((SELECT count(*) FROM fnd_descr_flex_column_usages
                       WHERE application_id = fdf.application_id
                       AND   descriptive_flexfield_name = fdf.descriptive_flexfield_name
                       AND   descriptive_flex_context_code = '%s'
                       AND   enabled_flag = 'Y'
                       AND   display_flag = 'N'),
                      0, 'No', 'Yes') has_non_display_gen_segs
        FROM   fnd_descriptive_flexs fdf
        WHERE  fdf.descriptive_flexfield_name = '%s'
        """.formatted(GLOBAL_CONTEXT_CODE, GLOBAL_CONTEXT_CODE, GLOBAL_CONTEXT_CODE, escaped);

    try {
      // Rows stay raw maps; the lookups below use the upper-case column aliases as keys.
      List<Map<String, Object>> rows = mEnvironment.fetchDataForSql(metaSql, dataRow -> dataRow);
      // No definition row yields non-null defaults, which getMetadata then caches, so that name is
      // not queried again.
      if (FlexCommonUtils.isEmpty(rows)) {
        LOG.logFine("loadFromDatabase", "No flexfield metadata for [{0}], using QUALIFIERS defaults", pFlexfieldName);
        return EbsDffPlaybackMetadata.qualifiers();
      }

      // The query filters only by flexfield name, so if several rows come back only the first is
      // read.
      Map<String, Object> row = rows.get(0);
      // has_context and has_non_display_gen_segs come from decode as Yes or No, while the two flag
      // columns hold Y or N; yesFlag accepts both forms.
      boolean hasContext = yesFlag(row, "HAS_CONTEXT");
      boolean contextVisible = yesFlag(row, "CONTEXT_VISIBLE");
      boolean contextSync = yesFlag(row, "CONTEXT_SYNC");
      // The count arrives as a number whose text is a whole value; for example, a count of 4
      // parses to 4.
      int numGeneral = parseInt(row.get("NUM_GENERAL_SEGMENTS"));
      boolean hasNonDisplayGeneral = yesFlag(row, "HAS_NON_DISPLAY_GEN_SEGS");

      // Load the general segment display flags only if some are non-displayed
      List<Boolean> generalNonDisplay = hasNonDisplayGeneral ? loadGeneralNonDisplayPositions(pFlexfieldName) : List.of();

      // The constructor derives the remaining fields: for example, hasContext true, contextVisible
      // false and numGeneral 3 give skip segment 3 and enterable false.
      return new EbsDffPlaybackMetadata(hasContext, contextVisible, contextSync, numGeneral, hasNonDisplayGeneral,
          generalNonDisplay);
    }
    catch (EnvironmentFetchingException | EnvironmentConnectionException e) {
      LOG.logSevere("loadFromDatabase", e, "Failed loading DFF metadata for [{0}]", pFlexfieldName);
      // getMetadata returns the defaults without caching them, so a later call retries.
      return null;
    }
  }

  /**
   * Same shape as the named-context query, but it selects by context code equal to the global code
   * and does not join or check the contexts table.
   */
  private List<Boolean> loadGeneralNonDisplayPositions(String pFlexfieldName) {
    final String sql = """
        SELECT fdfcu.display_flag
        FROM   fnd_descr_flex_column_usages fdfcu
        ,      fnd_descriptive_flexs fdf
        WHERE  fdf.descriptive_flexfield_name = '%s'
        AND    fdfcu.application_id = fdf.application_id
        AND    fdfcu.descriptive_flexfield_name = fdf.descriptive_flexfield_name
        AND    fdfcu.descriptive_flex_context_code = '%s'
        AND    fdfcu.enabled_flag = 'Y'
        ORDER BY fdfcu.column_seq_num
        """.formatted(CoreUtils.escapeSqlParameter(pFlexfieldName), GLOBAL_CONTEXT_CODE);
    try {
      return mEnvironment.fetchDataForSql(sql, row -> yesFlag(row, "DISPLAY_FLAG"));
    }
    catch (EnvironmentFetchingException | EnvironmentConnectionException e) {
      LOG.logSevere("loadGeneralNonDisplayPositions", e, "Failed general display flags for [{0}]", pFlexfieldName);
      // On failure the metadata is still built with the non-display flag set but an empty list.
      return List.of();
    }
  }

  // ── helpers ───────────────────────────────────────────────────────────────────

  private static boolean yesFlag(Map<String, Object> pRow, String pKey) {
    // A missing column or SQL null counts as not set.
    Object val = pRow.get(pKey);
    if (val == null) {
      return false;
    }
    String s = val.toString();
    // Matching ignores case; N, No or any other text gives false.
    return "Y".equalsIgnoreCase(s) || "Yes".equalsIgnoreCase(s);
  }

  private static int parseInt(Object pVal) {
    // A null count is treated as zero segments.
    if (pVal == null) {
      return 0;
    }
    return Integer.parseInt(pVal.toString());
  }
}
