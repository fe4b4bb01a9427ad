package jaltenix.css.model.api;

import jaltenix.css.model.cache.EnvironmentCachePreload;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * Cache maintenance the server runs on its own.
 */
public class CacheAPI
{
    private static final String CLZ_NAM = CacheAPI.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Loads the environment caches of every environment of pApplicationType (the list data behind
     * their migration property definitions).
     */
    public void preloadEnvironmentCache(CSSApplicationTypeEnum pApplicationType)
    {
        final String methodName = "preloadEnvironmentCache";
        LOG.logFinerEntering(methodName, pApplicationType);
        EnvironmentCachePreload.singleton().preloadMigrationPropertyDefinitions(pApplicationType);
        LOG.logFinerExiting(methodName);
    }
}
