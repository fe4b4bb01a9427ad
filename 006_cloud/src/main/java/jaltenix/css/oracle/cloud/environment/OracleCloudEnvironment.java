/*
 * Connects the core environment to an Oracle Cloud instance by running SQL through a BI Publisher
 * report web service and turning the XML rows into counts, data records, entities, list items,
 * translations and dates. The constructor reads the URL, report credentials and auth type
 * directly. Migration credentials are merged lazily, falling back key by key to the report values.
 * Every query goes through streamXMLFromSql, which picks migration or report authentication from
 * the current plugin execution context, encodes the SQL and sends it to one of two service paths.
 * Authentication objects, the merged migration map and the language cache are built once and
 * reused.
 */
package jaltenix.css.oracle.cloud.environment;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.CSSEnvironmentTestResponse;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.pojo.CSSListDataSql;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.SqlTranslationProcessConfig;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.core.util.XMLStreamer;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.oracle.cloud.applicationSpecific.OracleCloudSpecificResolver;
import jaltenix.css.oracle.cloud.environment.bi.BiPublisherReportRequestStream;
import jaltenix.css.oracle.cloud.environment.bi.FusionSQLEncoder;
import jaltenix.css.oracle.cloud.environment.bi.ManageBiPublisherCatalog;
import jaltenix.css.plugin.PluginExecutionContextHolder;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.sql.EntitySQLBuilder;
import jaltenix.css.report.process.sql.FilterSQLBuilder;
import jaltenix.css.report.process.sql.ListDataSQLBuilder;
import jaltenix.css.report.process.sql.ModuleStepCountSQLBuilder;
import jaltenix.css.report.process.sql.ModuleStepSQLBuilder;
import jaltenix.css.report.process.sql.TranslationSQLBuilder;
import jaltenix.css.report.process.sql.adapter.OracleSQLAdapter;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ffi.auth.BasicAuthInput;
import jaltenix.ffi.auth.oci.OCIAuthentication;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

public class OracleCloudEnvironment extends CSSEnvironment {
    private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudEnvironment.class.getName());
    public static final String CSSORACLECLOUD_INSTANCE_URL = "CSSORACLECLOUD_INSTANCE_URL";
    public static final String CSSORACLECLOUD_USERNAME = "CSSORACLECLOUD_USERNAME";
    public static final String CSSORACLECLOUD_PASSWORD = "CSSORACLECLOUD_PASSWORD";
    public static final String CSSORACLECLOUD_AUTHTYPE = "CSSORACLECLOUD_AUTHTYPE";
    public static final String CSSORACLECLOUD_MIGRATION_PREFIX = "CSSORACLECLOUD_MIGRATION";
    public static final String CSSORACLECLOUD_MIGRATION_AUTHTYPE = CSSORACLECLOUD_MIGRATION_PREFIX + "_AUTHTYPE";
    public static final String CSSORACLECLOUD_MIGRATION_USERNAME = CSSORACLECLOUD_MIGRATION_PREFIX + "_USERNAME";
    public static final String CSSORACLECLOUD_MIGRATION_PASSWORD = CSSORACLECLOUD_MIGRATION_PREFIX + "_PASSWORD";
    public static final String AUTH_TYPE_BASIC = "BasicAuth";
    public static final String AUTH_TYPE_API_AUTHENTICATION = "ApiAuthentication";
    /**
     * Each suffix is appended to both "CSSORACLECLOUD_MIGRATION_" and "CSSORACLECLOUD_" in
     * effectiveMigrationProperties. A migration key that is null or empty takes the report key's
     * value, so an empty CSSORACLECLOUD_MIGRATION_USERNAME with CSSORACLECLOUD_USERNAME "rep"
     * gives "rep".
     */
    private static final String[] MIGRATION_FALLBACK_SUFFIXES = {
            "AUTHTYPE", "USERNAME", "PASSWORD",
            "TRUSTED_ISSUER", "CERTIFICATE", "PRIVATE_KEY", "PRIVATE_KEY_PASSPHRASE"
    };
    private String mUrl;
    private String mReportUsername;
    private String mReportPassword;
    /**
     * Never null after construction, because initialize falls back to AUTH_TYPE_BASIC when the
     * property is blank.
     */
    private String mAuthType;
    /**
     * Both authentication fields start null and are filled on first use by the synchronized ensure
     * methods; after that the same instance is returned.
     */
    private OCIAuthentication mReportOCIAuthentication;
    private OCIAuthentication mMigrationOCIAuthentication;
    private Map<String, Serializable> mEffectiveMigrationProperties;
    private static final Pattern FAULT_STRING_PATTERN =
            Pattern.compile("<faultstring>(.*?)</faultstring>", Pattern.DOTALL);
    /**
     * Maps language code to NLS language name. Because emptiness means "not loaded", a lookup
     * query that returns no usable rows is run again on every call.
     */
    private final Map<String, String> mLanguageDisplayNameCache = new HashMap<>();

    public OracleCloudEnvironment(String pName, Map<String, Serializable> pProperties) {
        super(pName, pProperties);
        initialize(pProperties);
    }

    public String getUrl() {
        return mUrl;
    }

    public String getReportUsername() {
        return mReportUsername;
    }

    public String getReportPassword() {
        return mReportPassword;
    }

    /**
     * Reads only the report-side auth type. streamXMLFromSql instead asks the chosen
     * OCIAuthentication, so migration calls follow their own type.
     */
    public boolean isApiAuthentication() {
        return AUTH_TYPE_API_AUTHENTICATION.equalsIgnoreCase(mAuthType);
    }

    /**
     * Reads the merged map, so a blank migration username resolves to the report username.
     */
    public String getMigrationUsername() {
        return stringProperty(effectiveMigrationProperties(), CSSORACLECLOUD_MIGRATION_USERNAME);
    }

    public String getMigrationPassword() {
        return stringProperty(effectiveMigrationProperties(), CSSORACLECLOUD_MIGRATION_PASSWORD);
    }

    public String getMigrationAuthType() {
        String authType = stringProperty(effectiveMigrationProperties(), CSSORACLECLOUD_MIGRATION_AUTHTYPE);
        // A blank or missing value gives BasicAuth; otherwise the value is trimmed, so "
        // ApiAuthentication " becomes "ApiAuthentication".
        return FlexCommonUtils.isEmpty(authType) ? AUTH_TYPE_BASIC : authType.trim();
    }

    public String getMigrationAuthorizationHeader() {
        return ensureMigrationOCIAuthentication().getAuthorizationHeader();
    }

    private void initialize(Map<String, Serializable> pProperties) {
        // Each cast requires a String value; any other type throws ClassCastException while the
        // environment is being constructed.
        mUrl = (String) pProperties.get(CSSORACLECLOUD_INSTANCE_URL);
        mReportUsername = (String) pProperties.get(CSSORACLECLOUD_USERNAME);
        mReportPassword = (String) pProperties.get(CSSORACLECLOUD_PASSWORD);
        String authType = (String) pProperties.get(CSSORACLECLOUD_AUTHTYPE);
        mAuthType = FlexCommonUtils.isEmpty(authType) ? AUTH_TYPE_BASIC : authType.trim();
    }

    private synchronized OCIAuthentication ensureReportOCIAuthentication() {
        if (mReportOCIAuthentication == null) {
            // Built from the raw property map on the first call. Synchronization stops two
            // concurrent first calls from building separate instances.
            mReportOCIAuthentication = OCIAuthentication.build("CSSORACLECLOUD", getProperties());
        }
        return mReportOCIAuthentication;
    }

    private synchronized OCIAuthentication ensureMigrationOCIAuthentication() {
        if (mMigrationOCIAuthentication == null) {
            // Uses the merged map, so migration authentication works with only report credentials
            // configured.
            mMigrationOCIAuthentication = OCIAuthentication.build("CSSORACLECLOUD_MIGRATION", effectiveMigrationProperties());
        }
        return mMigrationOCIAuthentication;
    }

    /**
     * Computed once and stored, so later calls return the same map. It copies every property, then
     * overlays each fallback suffix. A present migration value is kept, a blank one is replaced by
     * a non-blank report value, and when both are blank the copied entry is left as it was.
     */
    synchronized Map<String, Serializable> effectiveMigrationProperties() {
        if (mEffectiveMigrationProperties == null) {
            Map<String, Serializable> props = getProperties();
            Map<String, Serializable> effective = new HashMap<>();
            if (props != null) {
                effective.putAll(props);
            }
            for (String suffix : MIGRATION_FALLBACK_SUFFIXES) {
                String migrationKey = "CSSORACLECLOUD_MIGRATION_" + suffix;
                String reportKey = "CSSORACLECLOUD_" + suffix;
                Serializable migrationValue = props != null ? props.get(migrationKey) : null;
                // Only null or an empty String counts as blank; a non-String value such as an
                // Integer is always treated as present.
                if (isBlankProperty(migrationValue)) {
                    Serializable reportValue = props != null ? props.get(reportKey) : null;
                    if (!isBlankProperty(reportValue)) {
                        effective.put(migrationKey, reportValue);
                    }
                } else {
                    effective.put(migrationKey, migrationValue);
                }
            }
            mEffectiveMigrationProperties = effective;
        }
        return mEffectiveMigrationProperties;
    }

    private static boolean isBlankProperty(Serializable pValue) {
        if (pValue == null) {
            return true;
        }
        if (pValue instanceof String) {
            return FlexCommonUtils.isEmpty((String) pValue);
        }
        return false;
    }

    private static String stringProperty(Map<String, Serializable> pProperties, String pKey) {
        if (pProperties == null) {
            return null;
        }
        Serializable value = pProperties.get(pKey);
        // Non-String values are returned through toString rather than by cast.
        return value == null ? null : value.toString();
    }

    /**
     * Adds up the COUNT column over all returned rows. Rows whose COUNT is missing or not an
     * integer are dropped, so rows "10", "abc" and "5" give 15, and no rows gives 0.
     */
    public Integer getTotalCount(ModuleStepFetchContext pFetchContext) throws EnvironmentFetchingException {
        return streamXMLFromSql(getCountSQLString(pFetchContext),
            row -> {
                var r = row.get("COUNT");
                if (r != null && FlexCommonUtils.isInteger(r.toString())) {
                    return Integer.parseInt(r.toString());
                }

                return null;
            }
        ).filter(Objects::nonNull).mapToInt(Integer::intValue).sum();
    }

    /**
     * Each row becomes a DataRecord tied to the base module step, with one field per returned
     * column name.
     */
    public Stream<DataRecord> getData(ModuleStepFetchContext pFetchContext) throws EnvironmentConnectionException, EnvironmentFetchingException {
        return streamXMLFromSql(getSQLString(pFetchContext),
            row -> {
                var outputRecord = new DataRecord(pFetchContext.getBaseModuleStep());
                row.forEach((key, value) -> outputRecord.addRecordField(key, (Serializable) value));
                return outputRecord;
            }
        );
    }

    /**
     * Keeps the first value seen for each id and ignores later ones, so rows (A,x) then (A,y) give
     * A=x. A missing id becomes a null key, which HashMap accepts.
     */
    public Map<String, Serializable> getTranslationData(SqlTranslationProcessConfig pSql, Map<String, String> pReplacementTokens)
            throws EnvironmentFetchingException {
        var builder = new TranslationSQLBuilder(pSql, this);
        builder.withReplacementTokens(pReplacementTokens);
        var returnMap = new HashMap<String, Serializable>();
        streamXMLFromSql(builder.getSQLString(),
            row -> Pair.of(Objects.toString(row.get(builder.getIdName()), null), Objects.toString(row.get(builder.getValueName()), null))
        ).forEach(pair -> {
            if (!returnMap.containsKey(pair.getLeft())) {
                returnMap.put(pair.getLeft(), pair.getRight());
            }
        });
        return returnMap;
    }

    public List<ModuleEntity> getEntities(EntityType pEntityType, Map<String, String> pReplacementTokens) throws EnvironmentFetchingException {
        final var methodName = "getEntities";
        LOG.logInfoEntering(methodName, pEntityType != null ? pEntityType.getCode() : "null", pReplacementTokens);
        // Each row must carry ENTITY_ID; a null one throws NullPointerException from toString
        // while mapping. ENTITY_NAME and CONTEXT are passed through as they are.
        var list = streamXMLFromSql(new EntitySQLBuilder(pEntityType, this)
                .withReplacementTokens(pReplacementTokens).getSQLString(),
            row -> new ModuleEntity(row.get("ENTITY_ID").toString(), row.get("ENTITY_NAME"), row.get("CONTEXT"))
        ).toList();
        LOG.logInfoExiting(methodName, list.size());
        return list;
    }

    public Set<CSSListItem> getFieldListData(ModuleStep pModuleStep, ModuleStepField pField, Map<String, String> pReplacementTokens) throws EnvironmentFetchingException {
        final var methodName = "getFieldListData";
        LOG.logInfoEntering(methodName, pModuleStep != null ? pModuleStep.getBaseModule() : "null",
                pField != null ? pField.getCode() : "null", pReplacementTokens);
        // The column named by the field code supplies both arguments of each CSSListItem. Rows
        // where that column is null are dropped, and a null field drops every row, giving an empty
        // set.
        var list = streamXMLFromSql(new FilterSQLBuilder(pModuleStep, pField, this).withReplacementTokens(pReplacementTokens).getSQLString(),
            row -> {
                if (pField == null) {
                    return null;
                }
                var result = row.get(pField.getCode());
                if (result == null) {
                    return null;
                }
                return new CSSListItem(result.toString(), result.toString());
            }
        ).filter(Objects::nonNull).collect(Collectors.toSet());

        LOG.logInfoExiting(methodName, list.size());
        return list;
    }

    /**
     * Runs each list SQL in order and unions the items into one set. A null or empty list returns
     * an empty set. The value and id columns must be non-null, while context may be missing.
     */
    public Set<CSSListItem> evalListData(List<CSSListDataSql> pLovSqls) throws EnvironmentFetchingException {
        Set<CSSListItem> listItems = new HashSet<>();
        if (FlexCommonUtils.isNotEmpty(pLovSqls)) {
            for (var sql : pLovSqls) {
                var builder = new ListDataSQLBuilder(sql, this);
                List<CSSListItem> records = streamXMLFromSql(builder.getSQLString(),
                    row -> new CSSListItem(row.get(builder.getValueName()).toString(), row.get(builder.getIdName()).toString(),
                            null,
                            row.get(builder.getContextName()) != null ? row.get(builder.getContextName()).toString() : null)
                ).toList();
                listItems.addAll(records);
            }
        }
        return listItems;
    }

    public CSSDataSource.DateParseResponse getMillisecondsFromDateTimeField(DataRecord.DataRecordField pField) {
        // The values "0" and "1" are markers and are checked before the numeric branch, which
        // would otherwise read them as epoch milliseconds. The equals checks match only when the
        // value is the String "0" or "1".
        if (pField.value() != null && pField.value().equals("0")) {
            return new CSSDataSource.DateParseResponse(null, "NOT RECORDED");
        }
        if (pField.value() != null && pField.value().equals("1")) {
            return new CSSDataSource.DateParseResponse(null, "NOT APPLICABLE");
        }
        // Any other long is taken as epoch milliseconds as is. Otherwise the text must match
        // "yyyy-MM-dd HH:mm:ss" and is read as UTC, so "1970-01-01 00:00:01" gives 1000. Text in
        // any other form throws DateTimeParseException.
        if (FlexCommonUtils.isLong(pField.getStringValue())) {
            return new CSSDataSource.DateParseResponse(Long.parseLong(pField.getStringValue()), null);
        } else {
            LocalDateTime dateTime = LocalDateTime.parse(pField.getStringValue(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return new CSSDataSource.DateParseResponse(dateTime.atZone(ZoneId.of("UTC")).toInstant().toEpochMilli(), null);
        }
    }

    protected String getSQLString(ModuleStepFetchContext pFetchContext) {
        // Application-specific selects are resolved by OracleCloudSpecificResolver, which receives
        // a query function routed through the same BI path. The checked
        // EnvironmentFetchingException is wrapped in RuntimeException because the lambda cannot
        // throw it.
        var sqlBuilder = (ModuleStepSQLBuilder) new ModuleStepSQLBuilder(new OracleSQLAdapter(), pFetchContext, this)
                .withApplicationSpecificSelectSqlMapper((applicationSpecific, replacementTokens) ->
                        OracleCloudSpecificResolver.resolve(applicationSpecific, (sql, rowMapper) -> {
                            try {
                                return streamXMLFromSql(sql, rowMapper::apply);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }, replacementTokens))
                .withReplacementTokens(pFetchContext.getReplacementTokens());
        return sqlBuilder.getSQLString();
    }

    protected String getCountSQLString(ModuleStepFetchContext pFetchContext) {
        // Built from the same adapter and tokens as getSQLString but without the
        // application-specific mapper.
        var sqlBuilder = (ModuleStepCountSQLBuilder) new ModuleStepCountSQLBuilder(new OracleSQLAdapter(), pFetchContext, this)
            .withReplacementTokens(pFetchContext.getReplacementTokens());
        return sqlBuilder.getSQLString();
    }

    private <T> Stream<T> streamXMLFromSql(String pSQL, XMLStreamer.RowMapper<T> pMapper) throws EnvironmentFetchingException {
        OCIAuthentication pAuthentication = null;
        // Chosen on every call from the current plugin execution context, so one instance can use
        // migration credentials in a migration run and report credentials elsewhere.
        if (PluginExecutionContextHolder.getInstance().getExecutionContext() instanceof MigrationExecutionContext) {
            pAuthentication = ensureMigrationOCIAuthentication();
        } else {
            pAuthentication = ensureReportOCIAuthentication();
        }
        return streamXMLFromSql(pSQL, pMapper, pAuthentication);
    }

    private <T> Stream<T> streamXMLFromSql(String pSQL, XMLStreamer.RowMapper<T> pMapper, OCIAuthentication pAuthentication) throws EnvironmentFetchingException {
        final var methodName = "streamXMLFromSql";
        // The full SQL is logged only in debug mode, at finer level and split into chunks.
        if (PluginExecutionContextHolder.getInstance().isDebugMode()) {
            CoreUtils.logFullMessageInChunks(methodName, String.format("Sql: %s", pSQL), LOG::logFiner);
        }
        try {
            // The SQL is encoded before it is passed as the BI report parameter.
            String encodedSQL = FusionSQLEncoder.convertSqlForBiParameter(pSQL);
            LOG.logInfo(methodName, "Fetching data from {0}", mUrl);
            // API authentication targets the ExternalReportWSSService path; every other type
            // targets the v2 ReportService path. Both are appended to mUrl.
            String biServiceUrl = pAuthentication.isApiAuthentication()
                ? mUrl + "/xmlpserver/services/ExternalReportWSSService"
                : mUrl + "/xmlpserver/services/v2/ReportService";
            LOG.logInfo(methodName, "Fetching data from {0}", biServiceUrl);
            // Every query runs through one fixed catalog report, with the encoded SQL as its
            // parameter.
            return new BiPublisherReportRequestStream(biServiceUrl, pAuthentication)
                    .streamBIReportOutput("Custom/Jaltenix/Common/Generic Report.xdo", encodedSQL, pMapper);
        } catch (Exception e) {
            throw new EnvironmentFetchingException(e);
        }
    }

    /**
     * Reports success as soon as the call returns without throwing; the returned stream is not
     * read.
     */
    private CSSEnvironmentTestResponse testBiConnection(OCIAuthentication pAuthentication) {
        try {
            streamXMLFromSql("select sysdate from dual", row -> row, pAuthentication);
            return new CSSEnvironmentTestResponse(true, null);
        } catch (Exception pE) {
            // The exception message is narrowed to its SOAP faultstring when one is present.
            return new CSSEnvironmentTestResponse(false, extractSOAPFaultString(pE.getMessage()));
        }
    }

    /**
     * Tests the report login first. The migration login is tested only when the report test passes
     * and the usernames differ after fallback, so if both are "svc" only one request is made.
     * Failures are prefixed with "Report - " or "Migration - ".
     */
    public CSSEnvironmentTestResponse testConnection() {
        try {
            var response = testBiConnection(ensureReportOCIAuthentication());
            if (!response.isSuccess()) {
                response = new CSSEnvironmentTestResponse(false, "Report - " + response.getMessage());
            } else if (FlexCommonUtils.areNotEqual(getReportUsername(), getMigrationUsername())) {
                response = testBiConnection(ensureMigrationOCIAuthentication());
                if (!response.isSuccess()) {
                    response = new CSSEnvironmentTestResponse(false, "Migration - " + response.getMessage());
                }
            }
            return response;
        } catch (Exception e) {
            // Errors raised outside testBiConnection, such as while building authentication, are
            // returned as a failed response rather than thrown.
            return new CSSEnvironmentTestResponse(false, FlexCommonUtils.extractErrorMessage(e, 100));
        }
    }

    /**
     * Returns the trimmed text of the first faultstring element; DOTALL lets it span lines, so
     * "<faultstring> Bad login </faultstring>" gives "Bad login". Null, empty or unmatched input
     * is returned unchanged.
     */
    private String extractSOAPFaultString(String input) {
        if (FlexCommonUtils.isNotEmpty(input)) {
            try {
                Matcher matcher = FAULT_STRING_PATTERN.matcher(input);
                if (!matcher.find()) {
                    return input;
                } else {
                    return matcher.group(1).trim();
                }
            } catch (Exception e) {
                return input;
            }
        } else {
            return input;
        }
    }

    public void setup() {
        final var methodName = "setup";
        // Without an instance URL there is nothing to set up, and the interned-URL lock below
        // would fail on null.
        if (mUrl == null) {
            return;
        }
        LOG.logInfo(methodName, "Setup called for {0}", mUrl);
        // Locks on the interned URL, so setups for the same instance URL run one at a time even
        // across separate environment objects.
        synchronized (mUrl.intern()) {
            try {
                // Catalog setup always uses basic auth with the report username and password,
                // whatever the configured auth type, so it is skipped when the password is empty.
                if (FlexCommonUtils.isEmpty(mReportPassword)) {
                    LOG.logWarning(methodName,
                            "Skipping BI catalog setup for {0}; password required for Basic Auth catalog session.",
                            mUrl);
                    return;
                }
                BasicAuthInput basicAuth = new BasicAuthInput();
                basicAuth.setUsername(mReportUsername);
                basicAuth.setPassword(mReportPassword);
                OCIAuthentication ociAuth =
                        new OCIAuthentication(mUrl, basicAuth);
                new ManageBiPublisherCatalog(mUrl, ociAuth).ensureGenericReportAndDataModelExist();
                LOG.logInfo(methodName, "Setup completed for {0}", mUrl);
            } catch (Exception e) {
                // Failures are logged and swallowed, so setup does not throw.
                LOG.logWarning(methodName, e, "Ignoring setup failure for {0}.", mUrl);
            }
        }
    }

    /**
     * Checks only whether a column exists and returns false when no property name is given. For
     * schema "hr", object "emp" and property "sal", it counts ALL_TAB_COLUMNS rows with table EMP,
     * column SAL and owner HR. DECODE maps 0 to 'false' and any other count to 'true'.
     */
    protected boolean checkConditionExists0(SQLCheckExistsConditionConfig pConfig) {
        String schemaRaw = pConfig.getSchema();
        String objectNameRaw = pConfig.getObjectName();
        String propertyNameRaw = pConfig.getPropertyName();
        // Single quotes are doubled so the names stay inside their SQL string literals
        var schema = schemaRaw == null ? "" : schemaRaw.trim().toUpperCase().replace("'", "''");
        var objectName = objectNameRaw == null ? "" : objectNameRaw.trim().toUpperCase().replace("'", "''");
        var propertyName = propertyNameRaw == null ? "" : propertyNameRaw.trim().toUpperCase().replace("'", "''");
        // An empty schema drops the owner filter, so a matching column under any owner counts.
        var ownerClause = schema.isEmpty() ? "" : " and owner = '" + schema + "'";
        if (FlexCommonUtils.isNotEmpty(propertyName)) {
            var sql = """
                select '%s', decode((select count(*) from all_tab_columns where table_name = '%s' and column_name = '%s'%s), 0, 'false', 'true') from dual
                """.formatted(propertyName, objectName, propertyName, ownerClause);
            String existsStr = null;
            try {
                // The query selects two columns. The mapper takes the second value in the row
                // map's iteration order, and a missing row or value yields "false".
                existsStr = streamXMLFromSql(sql,
                        row -> row.values().stream().skip(1).findFirst().map(String::valueOf).orElse("false")
                ).findFirst().orElse("false");
            } catch (Exception pE) {
                // Wrapped unchecked because this method declares no checked exceptions.
                throw new RuntimeException(pE);
            }
            return Boolean.parseBoolean(existsStr);
        }
        return false;
    }

    public String getLanguageDisplayName(String pLanguage) throws EnvironmentConnectionException, EnvironmentFetchingException {
        // Lazily loaded on first use
        if (mLanguageDisplayNameCache.isEmpty()) {
            // The row mapper fills the cache as a side effect and returns null, so the returned
            // list is discarded. Rows with a null code or name are skipped.
            fetchDataForSql("select l.language_code, l.nls_language from fnd_languages_b l", (row) -> {
                String languageCode = Objects.toString(row.get("LANGUAGE_CODE"), null);
                String nlsLanguage = Objects.toString(row.get("NLS_LANGUAGE"), null);
                if (languageCode != null && nlsLanguage != null) {
                    mLanguageDisplayNameCache.put(languageCode, nlsLanguage);
                }
                return null;
            });
        }

        // An unknown code is returned unchanged, so "XX" with no entry gives "XX".
        return mLanguageDisplayNameCache.getOrDefault(pLanguage, pLanguage);
    }

    @Override
    public <T> List<T> fetchDataForSql(String pSql, Function<Map<String, Object>, T> pRowMapper) throws EnvironmentFetchingException, EnvironmentConnectionException {
        // Reads the whole stream into a list, so every row is fetched before this returns.
        return streamXMLFromSql(pSql, pRowMapper::apply).toList();
    }

    @Override
    public String toString() {
        // The identity hash tells apart instances that share the same URL.
        return "OracleCloudEnvironment@" + System.identityHashCode(this) + "(" + mUrl + ")";
    }
}
