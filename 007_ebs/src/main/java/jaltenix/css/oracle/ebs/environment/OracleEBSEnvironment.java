/*
 * Connects the reporting engine to an Oracle E-Business Suite database through a lazily built
 * Oracle UCP connection pool, and runs its queries through streamResultSetFromSql, which retries
 * recoverable failures and returns a lazy row stream whose close releases the result set,
 * statement and connection. The public fetch methods build SQL with the report SQL builders and
 * map each row with a lambda. getData returns the open stream, while the other fetch methods drain
 * it inside try-with-resources. beforeEntityExecution pins one connection per thread after running
 * the entity-context procedure on it, so later queries on that thread share that session until
 * afterEntityExecution or cleanup releases it. cleanup marks the environment closed and destroys
 * the pool, after which any pool access fails.
 */
package jaltenix.css.oracle.ebs.environment;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.CSSEnvironmentTestResponse;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.pojo.CSSListDataSql;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import jaltenix.css.core.metadata.pojo.EntityContext;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.SqlTranslationProcessConfig;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.oracle.ebs.applicationSpecific.OracleEBSSpecificResolver;
import jaltenix.css.oracle.ebs.migration.impl.playback.JnlpConfigurationManager;
import jaltenix.css.oracle.ebs.util.ResultSetStreamer;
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

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;
import oracle.ucp.jdbc.ConnectionInitializationCallback;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;

import org.apache.commons.lang3.tuple.Pair;

public class OracleEBSEnvironment extends CSSEnvironment
{
    private static final FlexLogger LOG = FlexLogger.getLogger(OracleEBSEnvironment.class.getName());
    /**
     * Bounds the destroy loop in destroyConnectionPool; with a 200 ms pause between not-registered
     * retries, the waiting adds up to at most 800 ms over five attempts.
     */
    private static final int POOL_DESTROY_MAX_ATTEMPTS = 5;
    private static final long POOL_DESTROY_RETRY_MILLIS = 200L;

    /**
     * Keys into the constructor's property map; a missing key leaves the matching field null.
     */
    public static final String CSSORACLEEBS_JDBC_URL = "CSSORACLEEBS_JDBC_URL";
    public static final String CSSORACLEEBS_DB_USERNAME = "CSSORACLEEBS_DB_USERNAME";
    public static final String CSSORACLEEBS_DB_PASSWORD = "CSSORACLEEBS_DB_PASSWORD";

    public static final String CSSORACLEEBS_APP_URL = "CSSORACLEEBS_APP_URL";
    public static final String CSSORACLEEBS_APP_USERNAME = "CSSORACLEEBS_APP_USERNAME";
    public static final String CSSORACLEEBS_APP_PASSWORD = "CSSORACLEEBS_APP_PASSWORD";
    public static final String CSSORACLEEBS_FORMS_SERVERS = "CSSORACLEEBS_FORMS_SERVERS";

    public static final String CSSORACLEEBS_ENVIRONMENT_SCRIPT = "CSSORACLEEBS_ENVIRONMENT_SCRIPT";
    public static final String CSSORACLEEBS_JAR_SIGNER_CERTIFICATE = "CSSORACLEEBS_JAR_SIGNER_CERTIFICATE";
    public static final String CSSORACLEEBS_JAVA_8_HOME_DIR = "CSSORACLEEBS_JAVA_8_HOME_DIR";

    /**
     * Runs once per class load, before any pool exists, so UCP does not install its own JVM
     * shutdown hook and pools are torn down through cleanup and destroyConnectionPool instead.
     */
    static
    {
        System.setProperty("oracle.ucp.enableShutdownHook", "false");
    }

    private final String mJdbcUrl;
    private final String mUsername;
    private final String mPassword;
    private final String mAppUrl;
    private final String mAppUsername;
    private final String mAppPassword;
    /**
     * Holds whatever list the properties supplied, unchecked, or a fresh empty list, so callers of
     * getFormsServers never see null.
     */
    private final List<Long> mFormsServers;
    private final String mEnvironmentScript;
    private final String mJarSignerCertificate;
    private final String mJava8HomeDirectory;
    /**
     * Created on first use by getConnectionPool and set back to null by cleanup; all reads and
     * writes happen inside synchronized methods.
     */
    private PoolDataSource mConnectionPool;
    /**
     * Set once by cleanup and never reset, so a closed environment stays closed for the life of
     * this object.
     */
    private volatile boolean mConnectionPoolClosed = false;
    /**
     * Language code to display name, filled in one query on first demand; all access is guarded by
     * locking on the map itself.
     */
    private final Map<String, String> mLanguageDisplayNameCache = new HashMap<>();
    /**
     * Cached only after a successful lookup, so a failed lookup is retried on the next call.
     */
    private Long mAppUserId;

    /**
     * Per-thread pinned connection set by beforeEntityExecution; while present, getConnection
     * returns it instead of borrowing from the pool.
     */
    private final ThreadLocal<ConnectionWrapper> mCachedConnectionWrapper = new ThreadLocal<>();

    /**
     * Total attempts per query, counting the first; two pauses of one second come between them.
     */
    private static final int MAX_QUERY_RETRIES = 3;

    /**
     * Each field is read from the property map by its key and cast without checks, so a value of
     * the wrong type fails here with a ClassCastException.
     */
    public OracleEBSEnvironment(String pName, Map<String, Serializable> pProperties)
    {
        super(pName, pProperties);
        mJdbcUrl = (String) pProperties.get(CSSORACLEEBS_JDBC_URL);
        mUsername = (String) pProperties.get(CSSORACLEEBS_DB_USERNAME);
        mPassword = (String) pProperties.get(CSSORACLEEBS_DB_PASSWORD);

        mAppUrl = (String) pProperties.get(CSSORACLEEBS_APP_URL);
        mAppUsername = (String) pProperties.get(CSSORACLEEBS_APP_USERNAME);
        mAppPassword = (String) pProperties.get(CSSORACLEEBS_APP_PASSWORD);
        if (pProperties.get(CSSORACLEEBS_FORMS_SERVERS) != null)
        {
            mFormsServers = (List<Long>) pProperties.get(CSSORACLEEBS_FORMS_SERVERS);
        }
        else
        {
            mFormsServers = new ArrayList<>();
        }
        mEnvironmentScript = (String) pProperties.get(CSSORACLEEBS_ENVIRONMENT_SCRIPT);
        mJarSignerCertificate = (String) pProperties.get(CSSORACLEEBS_JAR_SIGNER_CERTIFICATE);
        mJava8HomeDirectory = (String) pProperties.get(CSSORACLEEBS_JAVA_8_HOME_DIR);
    }

    public String getUsername()
    {
        return mUsername;
    }

    public String getAppUrl()
    {
        return mAppUrl;
    }

    public String getAppUsername()
    {
        return mAppUsername;
    }

    /**
     * Resolves the numeric user id for the configured application user name and caches it, so the
     * database is queried only until one lookup succeeds.
     */
    public Long getAppUserId() throws EnvironmentConnectionException, EnvironmentFetchingException
    {
        if (mAppUserId != null)
        {
            return mAppUserId;
        }

        if (FlexCommonUtils.isEmpty(mAppUsername))
        {
            throw new EnvironmentFetchingException("EBS Application user is required to resolve EBS_USER_ID.");
        }

        // The name is upper-cased and each single quote doubled before it is placed in the
        // literal, so a configured name a'b becomes 'A''B' in the WHERE clause.
        String sql = String.format("""
                SELECT user_id
                FROM   fnd_user
                WHERE  user_name = '%s'
                """,
            mAppUsername.toUpperCase().replace("'", "''"));

        // Zero or several matching rows both end in EnvironmentFetchingException, so exactly one
        // row is needed to produce an id.
        List<Long> userIds = fetchDataForSql(sql, row -> CoreUtils.toLong(row.get("USER_ID")));
        if (FlexCommonUtils.isEmpty(userIds))
        {
            throw new EnvironmentFetchingException("No EBS user found for name [" + mAppUsername + "]");
        }

        if (userIds.size() > 1)
        {
            throw new EnvironmentFetchingException("Multiple EBS users found for name [" + mAppUsername + "]");
        }

        mAppUserId = userIds.get(0);
        return mAppUserId;
    }

    public String getAppPassword()
    {
        return mAppPassword;
    }

    public List<Long> getFormsServers()
    {
        return mFormsServers;
    }

    public String getEnvironmentScript()
    {
        return mEnvironmentScript;
    }

    public String getJarSignerCertificate()
    {
        return mJarSignerCertificate;
    }

    public String getJava8HomeDirectory()
    {
        return mJava8HomeDirectory;
    }

    /**
     * Builds the pool once per environment; being synchronized, concurrent first callers share one
     * pool rather than each creating their own.
     */
    private synchronized PoolDataSource getConnectionPool() throws SQLException
    {
        String methodName = "getConnectionPool";
        if (mConnectionPoolClosed)
        {
            throw new SQLException("Connection pool has been closed for " + this);
        }

        // A borrow and immediate return proves that the URL and credentials work; on failure the
        // half-built pool is torn down and the SQLException reaches the caller, and
        // mConnectionPool stays null so the next call tries again.
        if (mConnectionPool == null)
        {
            PoolDataSource pds = createPoolDataSource();
            // Test the new data source immediately so that new environments
            // fail fast when connection configuration is invalid. The pool
            // is only stored once the test passes and will remain in the
            // cache for subsequent calls.
            try
            {
                Connection conn = pds.getConnection();
                if (conn != null)
                {
                    // Close the test connection so that it returns to the pool.
                    conn.close();
                }
            }
            catch (SQLException e)
            {
                closePoolDataSource(pds);
                throw e;
            }

            // A closed flag seen after the test makes the new pool destroyed instead of cached, so
            // a closed environment is never left holding a live pool.
            if (mConnectionPoolClosed)
            {
                destroyConnectionPool(pds);
                throw new SQLException("Connection pool closed during initialization for " + this);
            }

            mConnectionPool = pds;
            LOG.logInfo(methodName, "Connection pool {0} created", new Object[]{pds.getConnectionPoolName()});
        }
        return mConnectionPool;
    }

    /**
     * Destroying a pool by name requires the UCP manager to know it, so the data source is first
     * registered with the manager and then destroyed; this relies on the factory's PoolDataSource
     * also being a UniversalConnectionPoolAdapter, or the cast fails.
     */
    private void closePoolDataSource(PoolDataSource pds)
    {
        String methodName = "closePoolDataSource";
        String poolName = pds.getConnectionPoolName();
        UniversalConnectionPoolManager mgr;
        try
        {
            mgr = UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();
        }
        catch (UniversalConnectionPoolException e)
        {
            LOG.logWarning(methodName, e, "Unable to obtain UCP manager to close pool {0}.", new Object[]{poolName});
            return;
        }

        try
        {
            // A registration error is logged only at fine level, and destruction is still tried
            // afterwards.
            mgr.createConnectionPool((UniversalConnectionPoolAdapter) pds);
            LOG.logFine(methodName, "Pool {0} registered with manager for cleanup.", new Object[]{poolName});
        }
        catch (UniversalConnectionPoolException e)
        {
            LOG.logFine(methodName, "Register pool {0} result: {1}", new Object[]{poolName, e.getMessage()});
        }

        try
        {
            mgr.destroyConnectionPool(poolName);
            LOG.logInfo(methodName, "Connection pool {0} closed", new Object[]{poolName});
        }
        catch (UniversalConnectionPoolException e)
        {
            LOG.logWarning(methodName, e, "Failed to destroy pool {0} via manager.", new Object[]{poolName});
        }
    }

    /**
     * Configures a fresh UCP data source with this environment's credentials and sizing but does
     * not start any connection; getConnectionPool performs the first borrow.
     */
    private PoolDataSource createPoolDataSource() throws SQLException
    {
        String methodName = "createPoolDataSource";

        PoolDataSource pds = PoolDataSourceFactory.getPoolDataSource();
        LOG.logInfo(methodName, "Pool loaded from {0}", new Object[]{pds.getClass().getProtectionDomain().getCodeSource()
            .getLocation().toString()});
        LOG.logInfo(methodName, "Create pool using {0} {1} {2}", new Object[]{mJdbcUrl, mUsername,
            FlexCommonUtils.isEmpty(mPassword) ? "null" : "*****"});
        pds.setConnectionFactoryClassName("oracle.jdbc.pool.OracleDataSource");
        pds.setURL(mJdbcUrl);
        pds.setUser(mUsername);
        pds.setPassword(mPassword);

        // Starts with one connection and grows on demand to at most twenty concurrent borrowers; a
        // twenty-first borrower waits up to the 30 second wait duration set below.
        pds.setInitialPoolSize(1);
        pds.setMinPoolSize(1);
        pds.setMaxPoolSize(20);

        // Borrowed connections are checked with a trivial query, but
        // setSecondsToTrustIdleConnection(30) lets a connection used within the last 30 seconds
        // skip that check.
        pds.setValidateConnectionOnBorrow(true);
        pds.setSQLForValidateConnection("SELECT 1 FROM DUAL");

        // UCP takes these values in seconds: idle connections are closed after 5 minutes, any
        // connection after 30 minutes in total, and setMaxConnectionReuseTime(600) retires a
        // connection for reuse after 10 minutes.
        pds.setInactiveConnectionTimeout(300);
        pds.setTimeToLiveConnectionTimeout(1800);
        pds.setConnectionWaitDuration(Duration.ofSeconds(30));

        // A zero abandoned timeout turns off reclaiming of long-held connections, and a harvest
        // trigger count of Integer.MAX_VALUE keeps harvesting from ever starting, so long-running
        // report streams keep their connections.
        pds.setAbandonedConnectionTimeout(0);
        pds.setConnectionHarvestTriggerCount(Integer.MAX_VALUE);

        pds.setMaxConnectionReuseTime(600);
        pds.setSecondsToTrustIdleConnection(30);

        // Driver properties are in milliseconds: 15 seconds to open a network connection and 5
        // minutes to wait on a single read before the driver gives up.
        pds.setConnectionProperty("oracle.net.CONNECT_TIMEOUT", "15000");
        pds.setConnectionProperty("oracle.jdbc.ReadTimeout", "300000");
        pds.setConnectionProperty("oracle.net.keepAlive", "true");

        // For a login other than APPS, each new physical connection gets its current schema
        // switched to APPS, so unqualified names in the report SQL resolve against APPS objects.
        if (!"APPS".equalsIgnoreCase(mUsername))
        {
            pds.registerConnectionInitializationCallback(new ConnectionInitializationCallback()
            {
                @Override
                public void initialize(Connection connection) throws SQLException
                {
                    try (Statement stmt = connection.createStatement())
                    {
                        stmt.execute("ALTER SESSION SET CURRENT_SCHEMA = APPS");
                    }
                }
            });
        }
        // The identity hash ties the pool name to this environment object, and cleanup and
        // destroyConnectionPool find the pool through the manager by this same name.
        pds.setConnectionPoolName("Pool-" + System.identityHashCode(this));
        pds.setCreateConnectionInBorrowThread(true);
        LOG.logInfo(methodName, "Connection pool {0} created", new Object[]{pds.getConnectionPoolName()});
        return pds;
    }

    /**
     * Runs the translation SQL under the tokens' NLS language and maps id column to value column,
     * both taken as strings.
     */
    public Map<String, Serializable> getTranslationData(SqlTranslationProcessConfig pSql, Map<String, String> pReplacementTokens)
        throws EnvironmentConnectionException, EnvironmentFetchingException
    {
        TranslationSQLBuilder builder = new TranslationSQLBuilder(pSql, this);
        builder.withReplacementTokens(pReplacementTokens);
        try (Stream<Pair<String, String>> stream = this.streamResultSetFromSql(builder.getSQLString(),
            row -> Pair.of(
                Objects.toString(row.get(builder.getIdName()), null),
                Objects.toString(row.get(builder.getValueName()), null)),
            getNlsLanguageFromReplacementTokens(pReplacementTokens)))
        {

            Map<String, Serializable> returnMap = new HashMap<>();
            // The first row for an id wins, so with rows (A,x) then (A,y) the map holds A to x; a
            // null id or value is stored as it is.
            stream.forEach(pair ->
            {
                if (!returnMap.containsKey(pair.getLeft()))
                {
                    returnMap.put(pair.getLeft(), pair.getRight());
                }
            });
            return returnMap;
        }
    }

    /**
     * Looks up the NLS language token under its plain key and falls back to the alternate key form
     * only when the plain key is absent; a found value is unquoted, and an empty or missing value
     * yields null, meaning no session language is requested.
     */
    private String getNlsLanguageFromReplacementTokens(Map<String, String> pReplacementTokens)
    {
        if (pReplacementTokens != null)
        {
            String tokenValue = pReplacementTokens.getOrDefault(MetadataTokenKey.NLS_LANGUAGE.getReplacementToken(), pReplacementTokens.get(MetadataTokenKey.NLS_LANGUAGE.getReplacementToken(true)));
            if (FlexCommonUtils.isNotEmpty(tokenValue))
            {
                return CoreUtils.safeUnquoteStringValue(tokenValue);
            }
        }

        return null;
    }

    /**
     * Each row becomes a ModuleEntity from the ENTITY_ID, ENTITY_NAME and CONTEXT columns;
     * ENTITY_ID must be non-null for every row, while the other two may be null.
     */
    public List<ModuleEntity> getEntities(EntityType pEntityType, Map<String, String> pReplacementTokens)
        throws EnvironmentConnectionException, EnvironmentFetchingException
    {
        String methodName = "getEntities";
        LOG.logInfoEntering(methodName, new Object[]{(pEntityType != null
            ? pEntityType.getCode() : "null"),
            pReplacementTokens});

        List<ModuleEntity> list;
        try (
            Stream<ModuleEntity> stream = this.streamResultSetFromSql(
                new EntitySQLBuilder(pEntityType, this)
                    .withReplacementTokens(pReplacementTokens)
                    .getSQLString(),
                row -> new ModuleEntity(
                    row.get("ENTITY_ID").toString(),
                    Objects.toString(row.get("ENTITY_NAME"), null),
                    Objects.toString(row.get("CONTEXT"), null)
                ),
                getNlsLanguageFromReplacementTokens(pReplacementTokens)
            )
        )
        {
            // The stream is fully collected inside the try block, so the JDBC resources are
            // released before the list is logged and returned.
            list = stream.toList();
        }
        LOG.logInfoExiting(methodName, list.size());
        return list;
    }

    /**
     * Reads distinct values for one field, with the result column named by the field's code; the
     * value is used as both parts of each CSSListItem.
     */
    public Set<CSSListItem> getFieldListData(ModuleStep pModuleStep, ModuleStepField pField,
        Map<String, String>
            pReplacementTokens)
        throws
        EnvironmentConnectionException, EnvironmentFetchingException
    {
        String methodName = "getFieldListData";
        LOG.logInfoEntering(methodName, new Object[]{(pModuleStep != null
            ? pModuleStep.getBaseModule() : "null"),
            (pField != null
                ? pField.getCode() : "null"),
            pReplacementTokens});

        Set<CSSListItem> list;
        try (
            Stream<CSSListItem> stream = this.streamResultSetFromSql(
                new FilterSQLBuilder(pModuleStep, pField, this)
                    .withReplacementTokens(pReplacementTokens)
                    .getSQLString(),
                row ->
                {
                    Object result = row.get(pField.getCode());
                    if (result != null)
                    {
                        return new CSSListItem(result.toString(), result.toString());
                    }
                    return null;
                },
                getNlsLanguageFromReplacementTokens(pReplacementTokens)
            )
        )
        {
            // Null values map to null and are filtered out here, and equal items collapse because
            // the result is a set.
            list = stream.filter(Objects::nonNull).collect(Collectors.toSet());
        }

        LOG.logInfoExiting(methodName, (list != null
            ? list.size() : "null"));
        return list;
    }

    /**
     * Runs each list SQL in order with no session language and merges all items into one set; an
     * empty or null list of SQLs gives an empty set.
     */
    public Set<CSSListItem> evalListData(List<CSSListDataSql> pLovSqls) throws EnvironmentConnectionException, EnvironmentFetchingException
    {
        Set<CSSListItem> listItems = new HashSet<>();

        if (FlexCommonUtils.isNotEmpty(pLovSqls))
        {
            for (CSSListDataSql sql : pLovSqls)
            {
                ListDataSQLBuilder builder = new ListDataSQLBuilder(sql, this);
                try (
                    Stream<CSSListItem> stream = this.streamResultSetFromSql(
                        builder.getSQLString(),
                        row -> new CSSListItem(
                            row.get(builder.getValueName()).toString(),
                            row.get(builder.getIdName()).toString(),
                            null,
                            row.get(builder.getContextName()) != null
                                ? row.get(builder.getContextName()).toString()
                                : null
                        ),
                        null
                    )
                )
                {
                    listItems.addAll(stream.toList());
                }
            }
        }

        return listItems;
    }

    /**
     * Only column existence is checked: with an empty property name the method returns false
     * without querying.
     */
    protected boolean checkConditionExists0(SQLCheckExistsConditionConfig pConfig)
    {
        // Inputs are trimmed and upper-cased to match the data dictionary, so schema " apps",
        // object "fnd_user " and property "user_id" become owner 'APPS', 'FND_USER' and 'USER_ID'.
        String schema = Objects.requireNonNullElse(pConfig.getSchema(), "").trim().toUpperCase();
        String objectNameRaw = Objects.requireNonNullElse(pConfig.getObjectName(), "");
        String propertyNameRaw = Objects.requireNonNullElse(pConfig.getPropertyName(), "");
        String table = objectNameRaw.trim().toUpperCase();
        String column = propertyNameRaw.trim().toUpperCase();


        if (FlexCommonUtils.isNotEmpty(column))
        {
            // The owner filter is appended only when a schema is given; without one, a matching
            // column in any visible schema counts.
            String ownerClause = FlexCommonUtils.isNotEmpty(schema) ? " and owner = '" + schema.replace("'", "''") + "'" : "";
            // The first selected value is the column name and the second is 'true' or 'false' from
            // the decode of the match count.
            String sql = """
                select '%s', decode((select count(*) from all_tab_columns where table_name = '%s' and column_name = '%s'%s), 0, 'false', 'true') from dual
                """.formatted(column.replace("'", "''"), table.replace("'", "''"), column.replace("'", "''"), ownerClause);
            String existsStr;
            try (
                Stream<String> stream = this.streamResultSetFromSql(
                    sql,
                    row -> {
                        // The mapper skips the first entry of the row map and takes the next one,
                        // expecting the decode result there; a row with fewer values yields
                        // "false".
                        return row.values().stream()
                            .skip(1)
                            .findFirst()
                            .map(String::valueOf)
                            .orElse("false");
                    }
                    ,
                    null
                )
            )
            {
                // No row also counts as "false", and any failure, including one already wrapped by
                // streamResultSetFromSql, leaves as an unchecked RuntimeException.
                existsStr = stream.findFirst().orElse("false");
            }
            catch (Exception pE)
            {
                throw new RuntimeException(pE);
            }
            //it is ok to return false when something is not found
            return Boolean.parseBoolean(existsStr);
        }

        return false;
    }

    /**
     * Maps a language code to its NLS language name, with the cache built on first use from
     * installed languages whose flag is B or I.
     */
    public String getLanguageDisplayName(String pLanguage)
        throws EnvironmentConnectionException, EnvironmentFetchingException
    {
        synchronized (mLanguageDisplayNameCache)
        {
            // If the query returns no usable rows, the cache stays empty and the next call queries
            // again.
            if (mLanguageDisplayNameCache.isEmpty())
            {
                // The row mapper fills the cache as a side effect and returns null, so the
                // returned list of nulls is discarded.
                fetchDataForSql(
                    "select fl.language_code, fl.nls_language from fnd_languages fl where fl.installed_flag in ('B','I')",
                    row ->
                    {
                        String languageCode = (String) row.get("LANGUAGE_CODE");
                        String nlsLanguage = (String) row.get("NLS_LANGUAGE");
                        if (languageCode != null && nlsLanguage != null)
                        {
                            mLanguageDisplayNameCache.put(languageCode, nlsLanguage);
                        }
                        return null;
                    }
                );
            }
            // An unknown code is returned unchanged, so an input of XX with no cached entry gives
            // back XX.
            return mLanguageDisplayNameCache.getOrDefault(pLanguage, pLanguage);
        }

    }

    /**
     * Collects all mapped rows into a list with no session language set, closing the stream and
     * thus the JDBC resources before returning.
     */
    public <T> List<T> fetchDataForSql(String pSql, Function<Map<String, Object>, T> pRowMapper)
        throws EnvironmentConnectionException,
        EnvironmentFetchingException
    {
        try (
            Stream<T> stream = this.streamResultSetFromSql(pSql, pRowMapper::apply, null)
        )
        {
            return stream.toList();
        }
    }

    /**
     * Calls a stored procedure on one connection: session setup from pSessionContext first, then
     * the call, returning its output values keyed by name.
     */
    public Map<String, String> executeCallableStatement(String pProcedureName,
        Map<String, ProcedureParameterValue> pParameterValues,
        OracleApiSessionContext pSessionContext,
        Map<String, String> pReplacementTokens)
        throws EnvironmentConnectionException, EnvironmentFetchingException
    {
        String methodName = "executeCallableStatement";
        LOG.logInfoEntering(methodName, new Object[]{pProcedureName});
        ConnectionWrapper connectionWrapper = null;
        try
        {
            // Inside an entity execution this returns the thread's pinned connection, so the
            // procedure runs in the session prepared by beforeEntityExecution.
            connectionWrapper = getConnection(getNlsLanguageFromReplacementTokens(pReplacementTokens));
            Connection connection = connectionWrapper.getConnection();
            new OracleApiSessionInitializer(connection).initialize(pSessionContext);
            Map<String, String> outputValues = new OracleApiProcedureExecutor(connection)
                .execute(pProcedureName, pParameterValues);
            LOG.logInfoExiting(methodName, outputValues.size());
            return outputValues;
        }
        catch (SQLException e)
        {
            // SQL failures from session setup or the call are wrapped, so callers see only the
            // environment exception types.
            throw new EnvironmentFetchingException(e);
        }
        finally
        {
            // close is called on whichever wrapper was used; closeConnectionWrapper clears the
            // cached flag before its own close of the pinned wrapper.
            if (connectionWrapper != null)
            {
                connectionWrapper.close();
            }
        }
    }

    /**
     * Sums the COUNT column over all returned rows, so rows with 3 and 4 give 7; a null or
     * non-integer COUNT is skipped and no rows give 0.
     */
    public Integer getTotalCount(ModuleStepFetchContext pFetchContext)
        throws EnvironmentConnectionException, EnvironmentFetchingException
    {
        try (
            Stream<Integer> stream = this.streamResultSetFromSql(
                this.getCountSQLString(pFetchContext),
                row ->
                {
                    Object r = row.get("COUNT");
                    if (r != null && FlexCommonUtils.isInteger(
                        r.toString()))
                    {
                        return Integer.parseInt(r.toString());
                    }
                    return null;
                },
                getNlsLanguageFromReplacementTokens(pFetchContext.getReplacementTokens())
            )
        )
        {
            return stream.filter(Objects::nonNull).collect(Collectors.summingInt(Integer::intValue));
        }
    }

    protected String getCountSQLString(ModuleStepFetchContext pFetchContext)
    {
        String methodName = "getCountSQLString";
        return new ModuleStepCountSQLBuilder(new OracleSQLAdapter(), pFetchContext, this).withReplacementTokens(
            pFetchContext.getReplacementTokens()).getSQLString();
    }

    /**
     * Returns the still-open result stream: each row becomes a DataRecord of its columns, and the
     * caller must close the stream to give back the statement and connection.
     */
    public Stream<DataRecord> getData(ModuleStepFetchContext pFetchContext)
        throws EnvironmentConnectionException, EnvironmentFetchingException
    {
        return this.streamResultSetFromSql(
            this.getSQLString(pFetchContext),
            row ->
            {
                DataRecord outputRecord = new DataRecord(pFetchContext.getBaseModuleStep());
                // Every column value is cast to Serializable, so a JDBC value of a
                // non-serializable type fails here while the stream is consumed.
                row.forEach((key, value) -> outputRecord.addRecordField(key, (Serializable) value));
                return outputRecord;
            },
            getNlsLanguageFromReplacementTokens(pFetchContext.getReplacementTokens())
        );
    }

    /**
     * Turns a date field into epoch milliseconds or a status label; the two marker values are
     * tested first, so "0" yields NOT RECORDED and "1" NOT APPLICABLE instead of 0 or 1
     * milliseconds.
     */
    public CSSDataSource.DateParseResponse getMillisecondsFromDateTimeField(DataRecord.DataRecordField pField)
    {
        if (pField.value() != null && pField.value().equals("0"))
        {
            return new CSSDataSource.DateParseResponse(null, "NOT RECORDED");
        }
        else if (pField.value() != null && pField.value().equals("1"))
        {
            return new CSSDataSource.DateParseResponse(null, "NOT APPLICABLE");
        }
        else if (FlexCommonUtils.isLong(pField.getStringValue()))
        {
            return new CSSDataSource.DateParseResponse(Long.parseLong(pField.getStringValue()), null);
        }
        else
        {
            // Remaining text must match yyyy-MM-dd HH:mm:ss and is read as UTC; text in any other
            // form throws DateTimeParseException.
            LocalDateTime dateTime = LocalDateTime.parse(pField.getStringValue(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return new CSSDataSource.DateParseResponse(dateTime.atZone(ZoneId.of("UTC")).toInstant().toEpochMilli(), null);
        }
    }

    /**
     * A pinned wrapper on this thread is returned as is, and the requested NLS language is then
     * ignored; otherwise a new wrapper around a pooled connection applies pNlsLanguage.
     */
    private ConnectionWrapper getConnection(String pNlsLanguage) throws EnvironmentConnectionException
    {
        ConnectionWrapper cached = mCachedConnectionWrapper.get();
        if (cached != null)
        {
            return cached;
        }

        try
        {
            return new ConnectionWrapper(getConnectionPool().getConnection(), pNlsLanguage);
        }
        catch (Exception e)
        {
            throw new EnvironmentConnectionException(e);
        }
    }

    /**
     * Runs a one-row query against the database and reports success only if exactly one row comes
     * back.
     */
    public CSSEnvironmentTestResponse testConnection()
    {
        String methodName = "testConnection";
        LOG.logInfoEntering("testConnection", new Object[]{mJdbcUrl});

        CSSEnvironmentTestResponse response = null;
        try
        {
            try (Stream<?> s = this.streamResultSetFromSql(
                "select sysdate from dual",
                row -> row,
                null))
            {
                response = new CSSEnvironmentTestResponse(s.count() == 1, null);
            }
        }
        catch (Exception e)
        {
            LOG.logWarning("testConnection", e, "Test connection failed for {0}", new Object[]{mJdbcUrl});
            // The failure message is limited by extractErrorMessage with a length of 100, and the
            // exception is logged instead of thrown.
            response = new CSSEnvironmentTestResponse(false, FlexCommonUtils.extractErrorMessage(e, 100));
        }
        finally
        {
            // cleanup always runs here, so after a test this environment's pool is destroyed and
            // marked closed, and later pool access on this object throws.
            this.cleanup();
        }
        LOG.logInfoExiting("testConnection", response);
        return response;
    }

    /**
     * Builds the main data SQL, giving the application-specific resolver a callback that runs its
     * own queries through streamResultSetFromSql with no session language.
     */
    private String getSQLString(ModuleStepFetchContext pFetchContext)
    {
        ModuleStepSQLBuilder builder = new ModuleStepSQLBuilder(new OracleSQLAdapter(), pFetchContext, this)
            .withApplicationSpecificSelectSqlMapper((
                    applicationSpecific,
                    replacementTokens
                ) -> OracleEBSSpecificResolver.resolve(
                    applicationSpecific,
                    ((sql, rowMapper) ->
                    {
                        try
                        {
                            return streamResultSetFromSql(
                                sql,
                                rowMapper::apply,
                                null);
                        }
                        catch (Exception e)
                        {
                            // The callback's functional type cannot throw checked exceptions, so
                            // connection and fetch failures leave it wrapped in a
                            // RuntimeException.
                            throw new RuntimeException(e);
                        }
                    }),
                    replacementTokens
                )
            ).withReplacementTokens(pFetchContext.getReplacementTokens());
        return builder.getSQLString();
    }

    /**
     * Single query path with retry: up to MAX_QUERY_RETRIES attempts, one second apart, for
     * retryable failures; a successful attempt hands ownership of the result set, statement and
     * connection to the returned stream.
     */
    private <T> Stream<T> streamResultSetFromSql(String pSQL, ResultSetStreamer.RowMapper<T> pMapper, String pNLSLanguage)
        throws EnvironmentConnectionException, EnvironmentFetchingException
    {
        String methodName = "streamResultSetFromSql";
        LOG.logInfoEntering("streamResultSetFromSql");
        // In debug mode the full SQL is logged in chunks at finer level.
        if (PluginExecutionContextHolder.getInstance().isDebugMode())
        {
            CoreUtils.logFullMessageInChunks(methodName, String.format("Sql: %s", pSQL), LOG::logFiner);
        }

        ConnectionWrapper connectionWrapper = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        for (int attempt = 1; attempt <= MAX_QUERY_RETRIES; attempt++)
        {
            boolean resultSetStreamed = false;
            try
            {
                Stream<T> records = null;
                // The local copies are effectively final so the onClose lambda can capture them;
                // the outer variables are reassigned across attempts and let the catch block clean
                // up.
                ConnectionWrapper localConnectionWrapper = connectionWrapper = getConnection(pNLSLanguage);
                Connection localConnection = localConnectionWrapper.getConnection();
                PreparedStatement localStmt = stmt = localConnection.prepareStatement(pSQL);
                // Rows are fetched from the server 100 at a time as the stream is read, instead of
                // all at once.
                stmt.setFetchSize(100);
                ResultSet localRs = rs = stmt.executeQuery();

                records = new ResultSetStreamer().processResultSetStream(rs, pMapper);
                resultSetStreamed = true;
                LOG.logInfoExiting("streamResultSetFromSql");
                // JDBC resources are released when the caller closes the stream
                return records.onClose(() ->
                {
                    try
                    {
                        FlexCommonUtils.closeJDBCResource(localRs);
                        FlexCommonUtils.closeJDBCResource(localStmt);
                        localConnectionWrapper.close();
                    }
                    catch (Exception ignored)
                    {
                    }
                });
            }
            catch (Exception e)
            {
                // Resources from a failed attempt are released and cleared before any retry, so
                // each attempt borrows its own connection.
                if (!resultSetStreamed)
                {
                    FlexCommonUtils.closeJDBCResource(rs);
                    FlexCommonUtils.closeJDBCResource(stmt);
                    if (connectionWrapper != null)
                    {
                        connectionWrapper.close();
                    }
                    rs = null;
                    stmt = null;
                    connectionWrapper = null;
                }
                // For example, a SQLRecoverableException on attempts 1 and 2 causes two one-second
                // waits and retries, while the same error on attempt 3 or any non-retryable error
                // ends the loop.
                if (attempt < MAX_QUERY_RETRIES && isRetryableException(e))
                {
                    LOG.logWarning("streamResultSetFromSql", e, "Attempt {0}/{1} failed, retrying...",
                        new Object[]{attempt, MAX_QUERY_RETRIES});
                    FlexCommonUtils.sleep(1000);
                    continue;
                }
                else
                {
                    // Connection errors keep their type, and every other failure is wrapped as
                    // EnvironmentFetchingException.
                    if (e instanceof EnvironmentConnectionException)
                    {
                        throw (EnvironmentConnectionException) e;
                    }
                    else
                    {
                        throw new EnvironmentFetchingException(e);
                    }
                }
            }
        }
        // Each iteration either returns or throws, so this line only satisfies the compiler's need
        // for a final statement.
        throw new EnvironmentFetchingException("Failed after " + MAX_QUERY_RETRIES + " attempts");
    }

    /**
     * Walks the cause chain, so an EnvironmentConnectionException wrapping a
     * SQLRecoverableException from getConnection counts as retryable, as does any transient SQL
     * exception at any depth.
     */
    private boolean isRetryableException(Throwable e)
    {
        if (e instanceof java.sql.SQLRecoverableException)
        {
            return true;
        }
        if (e instanceof java.sql.SQLTransientException)
        {
            return true;
        }
        if (e.getCause() != null)
        {
            return isRetryableException(e.getCause());
        }
        return false;
    }

    @Override
    public String toString()
    {
        // Used in log lines and in the closed-pool exception messages; the identity hash matches
        // the one in the pool name.
        return "OracleEBSEnvironment@" + System.identityHashCode(this) + "(" + mJdbcUrl + ")";
    }

    /**
     * Idempotent: the first call closes the environment and later calls return at once.
     */
    @Override
    public synchronized void cleanup()
    {
        String methodName = "cleanup";
        if (mConnectionPoolClosed)
        {
            return;
        }
        // Setting the flag first makes any later getConnectionPool call fail instead of building a
        // new pool.
        mConnectionPoolClosed = true;
        super.cleanup();
        // Only the calling thread's pinned connection is released here, since the cache is
        // thread-local.
        closeConnectionWrapper();
        LOG.logInfo(methodName, "Cleanup called for {0}", new Object[]{this});
        // The field is cleared before destruction, so even if destruction fails the environment no
        // longer hands out this pool.
        PoolDataSource pool = mConnectionPool;
        mConnectionPool = null;
        if (pool != null)
        {
            destroyConnectionPool(pool);
        }
    }

    /**
     * Tears the pool down by name through the UCP manager, making up to five attempts, and only
     * logs failures so cleanup never throws.
     */
    private void destroyConnectionPool(PoolDataSource pPool)
    {
        String methodName = "destroyConnectionPool";
        String poolName = pPool.getConnectionPoolName();
        UniversalConnectionPoolManager mgr;
        try
        {
            mgr = UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();
        }
        catch (UniversalConnectionPoolException e)
        {
            LOG.logWarning(methodName, e, "Unable to obtain UCP manager to destroy connection pool {0}.", new Object[]{poolName});
            return;
        }

        for (int attempt = 1; attempt <= POOL_DESTROY_MAX_ATTEMPTS; attempt++)
        {
            try
            {
                refreshStopDestroyPool(mgr, poolName, methodName);

                LOG.logInfo(methodName, "Connection pool {0} destroyed", new Object[]{poolName});
                return;
            }
            catch (Exception e)
            {
                // A not-registered error waits 200 ms before the next attempt; any other failure
                // is logged and the loop moves straight on, returning quietly after the fifth
                // failure.
                if (attempt < POOL_DESTROY_MAX_ATTEMPTS && isPoolNotRegisteredException(e))
                {
                    FlexCommonUtils.sleep(POOL_DESTROY_RETRY_MILLIS);
                    continue;
                }

                LOG.logWarning(methodName, e, "Failed to destroy connection pool {0} on attempt {1}.", new Object[]{poolName, attempt});
            }
        }
    }

    /**
     * Refresh and stop are attempted first and their errors are swallowed, logged unless they are
     * not-registered errors; only a failure of the final destroy reaches the caller's retry loop.
     */
    private void refreshStopDestroyPool(UniversalConnectionPoolManager pManager, String pPoolName, String pMethodName) throws Exception
    {
        try
        {
            pManager.refreshConnectionPool(pPoolName);
            LOG.logInfo(pMethodName, "Connection pool {0} refreshed", new Object[]{pPoolName});
        }
        catch (Exception e)
        {
            if (!isPoolNotRegisteredException(e))
            {
                LOG.logWarning(pMethodName, e, "Ignore error refreshing connection pool {0}.", new Object[]{pPoolName});
            }
        }

        try
        {
            pManager.stopConnectionPool(pPoolName);
            LOG.logInfo(pMethodName, "Connection pool {0} stopped", new Object[]{pPoolName});
        }
        catch (Exception e)
        {
            if (!isPoolNotRegisteredException(e))
            {
                LOG.logWarning(pMethodName, e, "Ignore error stopping connection pool {0}.", new Object[]{pPoolName});
            }
        }

        pManager.destroyConnectionPool(pPoolName);
    }

    /**
     * Checks the exception and each of its causes for that error code in the message, whether or
     * not the exception is a UniversalConnectionPoolException; destroyConnectionPool retries on a
     * match and refreshStopDestroyPool stays quiet about one.
     */
    private boolean isPoolNotRegisteredException(Throwable pThrowable)
    {
        Throwable current = pThrowable;
        while (current != null)
        {
            if (current instanceof UniversalConnectionPoolException)
            {
                UniversalConnectionPoolException ucpException = (UniversalConnectionPoolException) current;
                String message = ucpException.getMessage();
                if (message != null && message.contains("45351"))
                {
                    return true;
                }
            }

            String message = current.getMessage();
            if (message != null && message.contains("UCP-45351"))
            {
                return true;
            }
            current = current.getCause();
        }
        return false;
    }

    /**
     * Releases the connection pinned for the finished entity after the superclass hook, so the
     * next entity starts without a pinned session.
     */
    @Override
    public void afterEntityExecution(ModuleStep pModuleStep,
        ModuleEntity pEntity,
        Map<String, String> pReplacementTokens)
        throws EnvironmentFetchingException, EnvironmentConnectionException
    {
        String methodName = "afterEntityExecution";
        super.afterEntityExecution(pModuleStep, pEntity, pReplacementTokens);
        closeConnectionWrapper();

        if (pModuleStep.getEntityTypeObject() != null &&
                pModuleStep.getEntityTypeObject().getEntityContext() != null)
        {
            LOG.logInfo(methodName, "Entity {0}", new Object[]{pEntity});
        }
    }

    /**
     * Removes the thread's pinned wrapper before closing it, and clears its cached flag so that
     * close acts on it rather than treating it as pinned.
     */
    private void closeConnectionWrapper()
    {
        ConnectionWrapper connectionWrapper = mCachedConnectionWrapper.get();
        mCachedConnectionWrapper.remove();
        if (connectionWrapper != null)
        {
            connectionWrapper.setCached(false);
            connectionWrapper.close();
        }
    }

    /**
     * For entity types with an entity context, pins a fresh connection to this thread and runs the
     * context procedure on it, so every query this thread makes for the entity shares that
     * prepared session.
     */
    @Override
    public void beforeEntityExecution(ModuleStep pModuleStep,
        ModuleEntity pEntity,
        Map<String, String> pReplacementTokens)
        throws EnvironmentFetchingException,
        EnvironmentConnectionException
    {
        String methodName = "beforeEntityExecution";
        super.beforeEntityExecution(pModuleStep, pEntity, pReplacementTokens);
        // Any leftover pin from an earlier entity is released first, so a missed
        // afterEntityExecution does not carry one entity's session into the next.
        closeConnectionWrapper();

        if (pModuleStep.getEntityTypeObject() != null && pModuleStep.getEntityTypeObject().getEntityContext() != null)
        {
            LOG.logInfo(methodName, "Entity {0}", new Object[]{pEntity});

            String nlsLanguage = getNlsLanguageFromReplacementTokens(pReplacementTokens);

            // The pinned connection keeps the NLS language from these tokens for the whole entity,
            // because getConnection returns it unchanged whatever language is asked for later.
            ConnectionWrapper connectionWrapper = getConnection(nlsLanguage);
            connectionWrapper.setCached(true);
            mCachedConnectionWrapper.set(connectionWrapper);
            EntityContext entityContext = pModuleStep.getEntityTypeObject().getEntityContext();
            try
            {
                new OracleEntityContextProcedureExecutor(connectionWrapper.getConnection())
                    .execute(entityContext, pReplacementTokens);
            }
            catch (SQLException e)
            {
                // On failure the pin is dropped and the connection released before the error is
                // raised, so no half-prepared session stays cached.
                closeConnectionWrapper();
                throw new EnvironmentConnectionException(e);
            }
        }
    }

    /**
     * Prepares JNLP configuration and the API migration packages; each step's failure is logged
     * and ignored, so setup never throws from either step.
     */
    @Override
    public void setup()
    {
        String methodName = "setup";
        super.setup();
        LOG.logInfo(methodName, "Setup called for {0}", new Object[]{this.getName()});
        // Locking on the interned name makes setups of environments with equal names run one at a
        // time across all instances in this JVM.
        synchronized ((this.getName().intern()))
        {
            try
            {
                new JnlpConfigurationManager(
                    this.getName(),
                    this.getJava8HomeDirectory(),
                    this.getJarSignerCertificate(),
                    getAppUrl()
                ).ensureConfiguration();
                LOG.logInfo(methodName, "JNLP configuration completed for {0}", new Object[]{this.getName()});
            }
            catch (Exception e)
            {
                // Configuration setup should not prevent environment usage.
                LOG.logWarning(methodName, e, "Ignoring JNLP setup failure for {0}", new Object[]{this.getName()});
            }

            // Ensure API migration packages exist in the environment schema.
            try (Connection connection = getConnectionPool().getConnection())
            {
                new ApiMigrationPackageManager(connection).ensurePackagesExist();
                LOG.logInfo(methodName, "API migration package setup completed for {0}", new Object[]{this.getName()});
            }
            catch (Exception e)
            {
                // Package setup failures should not prevent environment usage.
                LOG.logWarning(methodName, e, "Ignoring API migration package setup failure for {0}", new Object[]{this.getName()});
            }
        }
    }
}
