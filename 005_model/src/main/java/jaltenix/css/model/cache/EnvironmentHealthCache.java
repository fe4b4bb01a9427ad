package jaltenix.css.model.cache;

import jaltenix.css.core.environment.CSSEnvironmentTestResponse;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

/**
 * The last connection test result of each environment, kept for a while so that status requests
 * need not test every environment again.
 */
public class EnvironmentHealthCache
{
    private static final EnvironmentHealthCache sSingleton = new EnvironmentHealthCache();

    private final Cache<Long, CSSEnvironmentTestResponse> mCache =
        CacheBuilder.newBuilder().expireAfterWrite(10, TimeUnit.MINUTES).build();

    private EnvironmentHealthCache()
    {
    }

    public static EnvironmentHealthCache singleton()
    {
        return sSingleton;
    }

    /**
     * The cached test result of the environment, or null.
     */
    public CSSEnvironmentTestResponse getIfCached(Long pEnvironmentId)
    {
        return pEnvironmentId == null ? null : mCache.getIfPresent(pEnvironmentId);
    }

    public void updateEnvironmentStatus(Long pEnvironmentId, CSSEnvironmentTestResponse pResponse)
    {
        if (pEnvironmentId != null && pResponse != null)
        {
            mCache.put(pEnvironmentId, pResponse);
        }
    }

    public void clearCache(Long pEnvironmentId)
    {
        if (pEnvironmentId != null)
        {
            mCache.invalidate(pEnvironmentId);
        }
    }
}
