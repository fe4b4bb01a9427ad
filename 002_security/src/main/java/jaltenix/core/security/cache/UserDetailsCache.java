/*
 * Keeps user data objects keyed by lowercase user name in a single shared Guava cache, loading
 * misses through UserAPI. Entries expire five minutes after being written, and can be removed
 * earlier by name or by user id.
 */
package jaltenix.core.security.cache;

import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.pojo.FlxUserDataObject;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

/**
 * Users by name (ignoring case), kept for five minutes or until cleared.
 */
public class UserDetailsCache
{
    private static final UserDetailsCache sSingleton = new UserDetailsCache();

    /**
     * Expiry counts from the write, so reads do not keep an entry alive past five minutes.
     */
    private final Cache<String, FlxUserDataObject> mCache = CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build();

    private UserDetailsCache()
    {
    }

    public static UserDetailsCache singleton()
    {
        return sSingleton;
    }

    /**
     * The user named pUserName, or null if there is none.
     */
    public FlxUserDataObject getUserDetails(String pUserName)
    {
        // Lowercasing with Locale.ROOT makes "Bob" and "BOB" share one entry whatever the default
        // locale is; pUserName must not be null.
        String key = pUserName.toLowerCase(Locale.ROOT);
        FlxUserDataObject user = mCache.getIfPresent(key);
        if (user == null)
        {
            // A null result is not cached, so a missing user is looked up again on every call.
            user = FlexCoreSecurityServicesAPIExecutor.singleton().invoke(UserAPI.class, t -> t.getUserDataObjectByName(pUserName));
            if (user != null)
            {
                mCache.put(key, user);
            }
        }
        return user;
    }

    public void clear(String pUserName)
    {
        if (pUserName != null)
        {
            mCache.invalidate(pUserName.toLowerCase(Locale.ROOT));
        }
    }

    public void clear(Long pUserId)
    {
        // Scans every cached entry, since the cache is keyed by name and not by id.
        mCache.asMap().values().removeIf(u -> Objects.equals(u.getUserId(), pUserId));
    }
}
