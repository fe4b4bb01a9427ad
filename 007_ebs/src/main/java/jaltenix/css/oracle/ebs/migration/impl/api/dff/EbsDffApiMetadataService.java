/*
 * Reads descriptive flexfield setup from the Oracle EBS FND tables through the environment's SQL
 * fetch, and serves it in three forms: per-flexfield metadata from getMetadata, context code
 * resolution, and the ordered segment list for a context. Every query filters by both flexfield
 * name and application short name, and a check that the short name is present comes before each
 * query. Values are escaped and formatted into the SQL text, not bound. Prompt checks, context
 * lookups and segment queries run on every call; only the metadata is cached, in a plain map held
 * by the instance.
 */
package jaltenix.css.oracle.ebs.migration.impl.api.dff;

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
 * Loads Oracle EBS DFF metadata needed to reverse-engineer source form data into target API parameters.
 */
public class EbsDffApiMetadataService {

  private static final FlexLogger LOG = FlexLogger.getLogger(EbsDffApiMetadataService.class.getName());
  /**
   * Context code of the global segments. getSegments ranks it first and loadMetadata splits its
   * segment counts by it, so it must equal the code stored in the FND tables.
   */
  private static final String GLOBAL_CONTEXT_CODE = "Global Data Elements";

  private final OracleEBSEnvironment mEnvironment;
  /**
   * Keyed by flexfield and application. An empty load is cached as empty metadata and is not
   * retried for the life of this service; a failed load is not cached.
   */
  private final Map<String, EbsDffApiMetadata> mMetadataCache = new HashMap<>();

  public EbsDffApiMetadataService(OracleEBSEnvironment pEnvironment) {
    mEnvironment = pEnvironment;
  }

  /**
   * Returns the cached entry on a hit. On a miss it loads the entry and stores it before reading
   * it back; because put runs only after loadMetadata returns, a thrown failure leaves the key
   * absent.
   */
  public EbsDffApiMetadata getMetadata(String pFlexfieldName, String pApplicationShortName) {
    String cacheKey = buildMetadataCacheKey(pFlexfieldName, pApplicationShortName);
    if (!mMetadataCache.containsKey(cacheKey)) {
      mMetadataCache.put(cacheKey, loadMetadata(pFlexfieldName, pApplicationShortName));
    }
    return mMetadataCache.get(cacheKey);
  }

  /**
   * Joins the two names with a bar and turns a null short name into an empty one, so XX_DFF with
   * null and XX_DFF with "" share the key XX_DFF|. loadMetadata still rejects both before anything
   * is cached.
   */
  static String buildMetadataCacheKey(String pFlexfieldName, String pApplicationShortName) {
    return pFlexfieldName + "|" + (pApplicationShortName != null ? pApplicationShortName : "");
  }

  /**
   * True when any column usage of the flexfield, in any context and regardless of its enabled
   * flag, has exactly this left prompt.
   */
  public boolean isPromptMatch(String pFlexfieldName, String pApplicationShortName, String pPrompt) {
    requireApplicationShortName(pFlexfieldName, pApplicationShortName);
    String sql = """
        SELECT count(*) count_match_prompt
        FROM   fnd_descr_flex_col_usage_vl fdfcu
        ,      fnd_application fa
        WHERE  fa.application_id = fdfcu.application_id
        AND    fa.application_short_name = '%s'
        AND    fdfcu.descriptive_flexfield_name = '%s'
        AND    fdfcu.form_left_prompt = '%s'
        """.formatted(
        CoreUtils.escapeSqlParameter(pApplicationShortName),
        CoreUtils.escapeSqlParameter(pFlexfieldName),
        CoreUtils.escapeSqlParameter(pPrompt));
    try {
      // Only the first row's count is read. Connection and fetch failures are rethrown unchecked,
      // so the method declares none and can sit inside the prompt-check lambdas that
      // EbsDffApiProcessor builds.
      List<BigDecimal> results = mEnvironment.fetchDataForSql(sql, row -> (BigDecimal) row.get("COUNT_MATCH_PROMPT"));
      return FlexCommonUtils.isNotEmpty(results) && results.get(0).intValue() > 0;
    } catch (EnvironmentConnectionException | EnvironmentFetchingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Accepts either a context name or a context code. An empty input returns "" without a query.
   * Otherwise the name lookup runs first, the code lookup runs only when that finds nothing, and
   * "" comes back when neither matches. For example, a code whose context has a different name
   * gets no row from the first query, and the second query returns the code unchanged.
   */
  public String getContextCode(String pFlexfieldName, String pApplicationShortName, String pContextNameOrCode)
      throws EnvironmentConnectionException, EnvironmentFetchingException {
    if (FlexCommonUtils.isEmpty(pContextNameOrCode)) {
      return "";
    }
    requireApplicationShortName(pFlexfieldName, pApplicationShortName);
    String contextCode = lookupContextCodeByName(pFlexfieldName, pApplicationShortName, pContextNameOrCode);
    if (FlexCommonUtils.isNotEmpty(contextCode)) {
      return contextCode;
    }
    return lookupContextCodeByCode(pFlexfieldName, pApplicationShortName, pContextNameOrCode);
  }

  private String lookupContextCodeByName(String pFlexfieldName, String pApplicationShortName, String pContextName)
      throws EnvironmentConnectionException, EnvironmentFetchingException {
    String sql = """
        SELECT fdfc.descriptive_flex_context_code context_code
        FROM   fnd_descr_flex_contexts_vl fdfc
        ,      fnd_application fa
        WHERE  fa.application_id = fdfc.application_id
        AND    fa.application_short_name = '%s'
        AND    fdfc.descriptive_flexfield_name = '%s'
        AND    fdfc.descriptive_flex_context_name = '%s'
        """.formatted(
        CoreUtils.escapeSqlParameter(pApplicationShortName),
        CoreUtils.escapeSqlParameter(pFlexfieldName),
        CoreUtils.escapeSqlParameter(pContextName));
    return fetchSingleContextCode(sql);
  }

  private String lookupContextCodeByCode(String pFlexfieldName, String pApplicationShortName, String pContextCode)
      throws EnvironmentConnectionException, EnvironmentFetchingException {
    String sql = """
        SELECT fdfc.descriptive_flex_context_code context_code
        FROM   fnd_descr_flex_contexts_vl fdfc
        ,      fnd_application fa
        WHERE  fa.application_id = fdfc.application_id
        AND    fa.application_short_name = '%s'
        AND    fdfc.descriptive_flexfield_name = '%s'
        AND    fdfc.descriptive_flex_context_code = '%s'
        """.formatted(
        CoreUtils.escapeSqlParameter(pApplicationShortName),
        CoreUtils.escapeSqlParameter(pFlexfieldName),
        CoreUtils.escapeSqlParameter(pContextCode));
    return fetchSingleContextCode(sql);
  }

  /**
   * Maps each row to its CONTEXT_CODE text and keeps only the first. No rows, or a null first
   * value, both yield "", which getContextCode treats as no match.
   */
  private String fetchSingleContextCode(String pSql) throws EnvironmentConnectionException, EnvironmentFetchingException {
    List<String> values = mEnvironment.fetchDataForSql(
        pSql,
        row -> row.get("CONTEXT_CODE") != null ? row.get("CONTEXT_CODE").toString() : null);
    return FlexCommonUtils.isNotEmpty(values) && values.get(0) != null ? values.get(0) : "";
  }

  /**
   * Lists the enabled segments of the global context, plus those of the given context when there
   * is one. Global segments come first, and each group is in column sequence order.
   */
  public List<EbsDffApiSegment> getSegments(String pFlexfieldName, String pApplicationShortName, String pContextCode)
      throws EnvironmentConnectionException, EnvironmentFetchingException {
    requireApplicationShortName(pFlexfieldName, pApplicationShortName);
    String escapedFlexfield = CoreUtils.escapeSqlParameter(pFlexfieldName);
    String escapedApplication = CoreUtils.escapeSqlParameter(pApplicationShortName);
    String contextFilterSql = buildSegmentContextFilterSql(pContextCode);
    // The (+) makes the value set join outer, so a segment with no value set is still returned,
    // with validation type NONE from nvl and a null set name and format.
    String sql = """
        SELECT fdfcu.form_left_prompt
        ,      fdfcu.application_column_name
        ,      fdfcu.flex_value_set_id
        ,      nvl(ffvs.validation_type,'NONE') validation_type
        ,      ffvs.flex_value_set_name
        ,      ffvs.format_type
        FROM   fnd_flex_value_sets ffvs
        ,      fnd_descr_flex_contexts_vl fdfc
        ,      fnd_descr_flex_col_usage_vl fdfcu
        ,      fnd_application fa
        WHERE  fa.application_id = fdfcu.application_id
        AND    fa.application_short_name = '%s'
        AND    fdfcu.descriptive_flexfield_name = '%s'
        AND    %s
        AND    fdfcu.enabled_flag = 'Y'
        AND    ffvs.flex_value_set_id(+) = fdfcu.flex_value_set_id
        AND    fdfc.application_id = fdfcu.application_id
        AND    fdfc.descriptive_flexfield_name = fdfcu.descriptive_flexfield_name
        AND    fdfc.descriptive_flex_context_code = fdfcu.descriptive_flex_context_code
        ORDER BY decode(fdfcu.descriptive_flex_context_code, '%s', 1, 2)
        ,        fdfcu.column_seq_num
        """.formatted(
        escapedApplication,
        escapedFlexfield,
        contextFilterSql,
        CoreUtils.escapeSqlParameter(GLOBAL_CONTEXT_CODE));
    // Null columns map to "" for the prompt and column name, "NONE" for the validation type and
    // null for the rest. The processor can then match prompts and build parameter names without
    // null checks.
    return mEnvironment.fetchDataForSql(
        sql,
        row -> new EbsDffApiSegment(
            row.get("FORM_LEFT_PROMPT") != null ? row.get("FORM_LEFT_PROMPT").toString() : "",
            row.get("APPLICATION_COLUMN_NAME") != null ? row.get("APPLICATION_COLUMN_NAME").toString() : "",
            row.get("FLEX_VALUE_SET_ID") != null ? row.get("FLEX_VALUE_SET_ID").toString() : null,
            row.get("VALIDATION_TYPE") != null ? row.get("VALIDATION_TYPE").toString() : "NONE",
            row.get("FLEX_VALUE_SET_NAME") != null ? row.get("FLEX_VALUE_SET_NAME").toString() : null,
            row.get("FORMAT_TYPE") != null ? row.get("FORMAT_TYPE").toString() : null));
  }

  /**
   * An empty code, or the global code itself, filters to the global context alone. Any other code
   * is added to it, so a code such as US gives an IN list of the global code and US. Without the
   * global code in that list, global segments would drop out of every context-specific query.
   */
  static String buildSegmentContextFilterSql(String pContextCode) {
    String escapedGlobalContext = CoreUtils.escapeSqlParameter(GLOBAL_CONTEXT_CODE);
    if (FlexCommonUtils.isEmpty(pContextCode) || GLOBAL_CONTEXT_CODE.equals(pContextCode)) {
      return "fdfcu.descriptive_flex_context_code = '%s'".formatted(escapedGlobalContext);
    }
    return "fdfcu.descriptive_flex_context_code IN ('%s', '%s')"
        .formatted(escapedGlobalContext, CoreUtils.escapeSqlParameter(pContextCode));
  }

  /**
   * Throws unchecked, naming the flexfield, when the short name is null or empty; every query
   * needs the short name in its WHERE clause.
   */
  static void requireApplicationShortName(String pFlexfieldName, String pApplicationShortName) {
    if (FlexCommonUtils.isEmpty(pApplicationShortName)) {
      throw new RuntimeException(String.format(
          "Application short name is required to load DFF metadata for flexfield [%s]", pFlexfieldName));
    }
  }

  /**
   * Reads the flexfield header row plus two scalar subqueries that count enabled, displayed
   * segments inside the global context and outside it. A flexfield with only global segments gets
   * a context count of 0, which tells the processor there is no context to resolve.
   */
  private EbsDffApiMetadata loadMetadata(String pFlexfieldName, String pApplicationShortName) {
    requireApplicationShortName(pFlexfieldName, pApplicationShortName);
    String sql = """
        SELECT fdf.context_user_override_flag context_visible
        ,      fdf.form_context_prompt context_prompt
        ,      (SELECT count(*)
                FROM   fnd_descr_flex_column_usages fdfcu
                WHERE  fdfcu.application_id = fdf.application_id
                AND    fdfcu.descriptive_flexfield_name = fdf.descriptive_flexfield_name
                AND    fdfcu.descriptive_flex_context_code = '%s'
                AND    fdfcu.enabled_flag = 'Y'
                AND    fdfcu.display_flag = 'Y') global_segment_count
        ,      (SELECT count(*)
                FROM   fnd_descr_flex_column_usages fdfcu
                WHERE  fdfcu.application_id = fdf.application_id
                AND    fdfcu.descriptive_flexfield_name = fdf.descriptive_flexfield_name
                AND    fdfcu.descriptive_flex_context_code != '%s'
                AND    fdfcu.enabled_flag = 'Y'
                AND    fdfcu.display_flag = 'Y') context_segment_count
        FROM   fnd_descriptive_flexs_vl fdf
        ,      fnd_application fa
        WHERE  fa.application_id = fdf.application_id
        AND    fdf.descriptive_flexfield_name = '%s'
        AND    fa.application_short_name = '%s'
        """.formatted(
        GLOBAL_CONTEXT_CODE,
        GLOBAL_CONTEXT_CODE,
        CoreUtils.escapeSqlParameter(pFlexfieldName),
        CoreUtils.escapeSqlParameter(pApplicationShortName));

    try {
      // Rows are kept as raw column maps, read by their upper-case alias names, and only the first
      // row is used.
      List<Map<String, Object>> rows = mEnvironment.fetchDataForSql(sql, dataRow -> dataRow);
      if (FlexCommonUtils.isEmpty(rows)) {
        LOG.logFine("loadMetadata", "No DFF metadata found for [{0}] application [{1}]",
            new Object[]{pFlexfieldName, pApplicationShortName});
        // An unknown flexfield yields a hidden context, an empty prompt and zero counts, which
        // getMetadata caches like any other result.
        return new EbsDffApiMetadata(false, "", 0, 0);
      }
      Map<String, Object> row = rows.get(0);
      return new EbsDffApiMetadata(
          yesFlag(row.get("CONTEXT_VISIBLE")),
          row.get("CONTEXT_PROMPT") != null ? row.get("CONTEXT_PROMPT").toString() : "",
          parseInt(row.get("GLOBAL_SEGMENT_COUNT")),
          parseInt(row.get("CONTEXT_SEGMENT_COUNT")));
    } catch (EnvironmentConnectionException | EnvironmentFetchingException e) {
      // Connection and fetch failures are logged and rethrown unchecked, as in isPromptMatch, so
      // nothing is cached and a later request loads again.
      LOG.logSevere("loadMetadata", e, "Failed loading DFF metadata for [{0}] application [{1}]",
          new Object[]{pFlexfieldName, pApplicationShortName});
      throw new RuntimeException(e);
    }
  }

  /**
   * True only for Y or Yes in any letter case. Null and any other text, such as N, give false, so
   * an unset override flag is treated as a hidden context.
   */
  private static boolean yesFlag(Object pValue) {
    if (pValue == null) {
      return false;
    }
    String value = pValue.toString();
    return "Y".equalsIgnoreCase(value) || "Yes".equalsIgnoreCase(value);
  }

  /**
   * Null gives 0, and other values are parsed from their text, so a count of 3 gives 3.
   * Non-integer text throws NumberFormatException, which the catch in loadMetadata does not
   * handle, so the cache is also left untouched.
   */
  private static int parseInt(Object pValue) {
    if (pValue == null) {
      return 0;
    }
    return Integer.parseInt(pValue.toString());
  }
}
