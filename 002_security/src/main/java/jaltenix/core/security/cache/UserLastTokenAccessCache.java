package jaltenix.core.security.cache;

import java.util.concurrent.TimeUnit;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

/**
 * Token hashes whose last access was written in the last ten minutes, so it is written at most
 * that often.
 */
public class UserLastTokenAccessCache
{
    private static final UserLastTokenAccessCache sSingleton = new UserLastTokenAccessCache();

    private final Cache<String, Boolean> mCache = CacheBuilder.newBuilder().expireAfterWrite(10, TimeUnit.MINUTES).build();

    private UserLastTokenAccessCache()
    {
    }

    public static UserLastTokenAccessCache singleton()
    {
        return sSingleton;
    }

    /**
     * True if written within the period; otherwise records that it is being written now and
     * returns false.
     */
    public boolean isUpdatedTokenLastAccessedOn(String pTokenHash)
    {
        return mCache.asMap().putIfAbsent(pTokenHash, Boolean.TRUE) != null;
    }
}
