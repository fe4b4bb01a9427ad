package jaltenix.core.security.cache;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Clears a user from the local user cache and from the caches of the other registered servers.
 */
public class SharedUserCacheClear {

    private static final SharedUserCacheClear sSingleton = new SharedUserCacheClear();

    /**
     * Constructor.
     */
    private SharedUserCacheClear() {
        /* empty constructor */
    }

    /**
     * Returns the singleton object for the shared cache.
     *
     * @return the singleton object for this cache.
     */
    public static SharedUserCacheClear singleton() {
        return sSingleton;
    }

    public void clearUserByName(final String pUserName) {
        // The local cache is cleared first. Remote failures are only logged, so the local clear
        // still holds if they fail.
        UserDetailsCache.singleton().clear(pUserName);
        // The name is percent-encoded before it is put into the path.
        ServerRegistryUtil.makeRemoteCall("/core/cache/user/name/"
                + URLEncoder.encode(String.valueOf(pUserName), StandardCharsets.UTF_8).replace("+", "%20"));
    }

    @SuppressWarnings("unused")
	public void clearUserById(final Long pUserId) {
        // A null id is still cleared locally and sent as "/core/cache/user/id/null".
        UserDetailsCache.singleton().clear(pUserId);
        ServerRegistryUtil.makeRemoteCall("/core/cache/user/id/" + pUserId);
    }
}
