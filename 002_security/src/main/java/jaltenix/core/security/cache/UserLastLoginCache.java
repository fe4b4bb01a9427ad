package jaltenix.core.security.cache;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

/**
 * Users whose last-login time was written in the last hour, so it is written at most hourly.
 */
public class UserLastLoginCache
{
    private static final UserLastLoginCache sSingleton = new UserLastLoginCache();

    private final Cache<String, Boolean> mCache = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.HOURS).build();

    private UserLastLoginCache()
    {
    }

    public static UserLastLoginCache singleton()
    {
        return sSingleton;
    }

    /**
     * True if the last login was written within the period; otherwise records that it is being
     * written now and returns false.
     */
    public boolean isUpdatedUserLastLogin(String pUserName)
    {
        return mCache.asMap().putIfAbsent(pUserName.toLowerCase(Locale.ROOT), Boolean.TRUE) != null;
    }
}
