/*
 * Abstract base for an environment data source. Subclasses supply the data fetches, each of which
 * may throw connection or fetching exceptions. The base adds empty lifecycle hooks and a
 * test-connection default that always reports success. Condition-existence checks go through a
 * 15-minute cache in front of the abstract checkConditionExists0.
 */
package jaltenix.css.core.environment;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import jaltenix.css.core.metadata.pojo.CSSListDataSql;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.SqlTranslationProcessConfig;
import jaltenix.css.report.process.input.ModuleEntity;

import java.io.Serializable;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public abstract class CSSEnvironment extends CSSDataSource {

    public static final String BROWSER_LOGIN_SCRIPT_PROPERTY_CODE = "BROWSER_LOGIN_SCRIPT";

    /**
     * Keyed by config, so hits depend on SQLCheckExistsConditionConfig's equals and hashCode. Each
     * entry expires 15 minutes after it was written, and the next check then queries again.
     */
    Cache<SQLCheckExistsConditionConfig, Boolean> mCheckExistsConditionCache = CacheBuilder
            .newBuilder()
            .expireAfterWrite(Duration.ofMinutes(15))
            .build();


    public CSSEnvironment(String pName, Map<String, Serializable> pProperties) {
        super(pName, pProperties);
    }

    public abstract Map<String, Serializable> getTranslationData(SqlTranslationProcessConfig pConfig, Map<String, String> pReplacementTokens) throws EnvironmentConnectionException, EnvironmentFetchingException;
    public abstract List<ModuleEntity> getEntities(EntityType pEntityType, Map<String, String> pReplacementTokens) throws EnvironmentConnectionException, EnvironmentFetchingException;
    public abstract Set<CSSListItem> getFieldListData(ModuleStep pModuleStep, ModuleStepField pModuleStepField, Map<String, String> pReplacementTokens) throws EnvironmentConnectionException, EnvironmentFetchingException;
    public abstract Set<CSSListItem> evalListData(List<CSSListDataSql> pListDataSqls) throws EnvironmentConnectionException, EnvironmentFetchingException;

    /**
     * Contacts nothing. It answers true with a fixed message unless a subclass overrides it.
     */
    public CSSEnvironmentTestResponse testConnection() {
        return new CSSEnvironmentTestResponse(true, "Test Connection Not Implemented");
    }

    public void setup() {

    }

    /**
     * The before and after hooks do nothing by default. Subclasses override them to act around
     * each entity's step execution.
     */
    public void beforeEntityExecution(ModuleStep pModuleStep, ModuleEntity pEntity, Map<String, String> pReplacementTokens) throws EnvironmentConnectionException, EnvironmentFetchingException {

    }

    public void afterEntityExecution(ModuleStep pModuleStep, ModuleEntity pEntity, Map<String, String> pReplacementTokens) throws EnvironmentConnectionException, EnvironmentFetchingException {

    }

    public boolean checkConditionExists(SQLCheckExistsConditionConfig pConfig)
    {
        // On a miss, the abstract check runs and its result is stored. If that check throws,
        // nothing is cached and the exception reaches the caller. A null config fails with a
        // NullPointerException, because Guava caches reject null keys.
        if(!mCheckExistsConditionCache.asMap().containsKey(pConfig))
            mCheckExistsConditionCache.put(pConfig, checkConditionExists0(pConfig));
        // Reading back through getIfPresent yields null if the entry expired since the put.
        // Boolean.TRUE.equals turns that null, or a stored false, into false.
        return Boolean.TRUE.equals(mCheckExistsConditionCache.getIfPresent(pConfig));
    }

    /**
     * Runs only on a cache miss in checkConditionExists. The boolean it returns is stored for the
     * config.
     */
    protected abstract boolean checkConditionExists0(SQLCheckExistsConditionConfig pConfig);

    public abstract String getLanguageDisplayName(String pLanguageCode) throws EnvironmentConnectionException, EnvironmentFetchingException;
    /**
     * The caller's mapper turns each Map<String, Object> into a T, and the returned list holds
     * those results.
     */
    public abstract <T> List<T> fetchDataForSql(String pSql, Function<Map<String, Object>, T> pRowMapper) throws EnvironmentConnectionException, EnvironmentFetchingException;
}
