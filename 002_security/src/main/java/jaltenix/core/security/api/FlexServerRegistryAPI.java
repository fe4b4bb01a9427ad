/*
 * Serves application base URLs and the server registry list from two static Guava caches that
 * every instance shares, and records this server's heartbeat. The cache loaders go through the
 * FlexCoreSecurityServicesAPIExecutor singleton rather than this instance. The uncached methods
 * read from FlexServerRegistryDBAccess in a new transaction. An application with no URL is stored
 * as NOT_INSTALLED, and getBaseUrlForApplicationOwner turns that value into
 * FlexAppConnectException. cacheHeartBeat writes the running application's URL directly into the
 * URL cache.
 */
package jaltenix.core.security.api;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.exceptions.FlexAppConnectException;
import jaltenix.core.security.jdbc.FlexServerRegistryDBAccess;
import jaltenix.core.security.pojo.FlxServerRegistryDataObject;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class FlexServerRegistryAPI extends FlexCoreSecurityServicesAPI{

    /**
     * One minute after an entry is written, the next read starts a reload and still returns the
     * old value. After two minutes the entry expires, and the next read waits for a fresh load.
     */
    private static final LoadingCache<ApplicationOwnerEnum, String> serverBaseUrlCache = CacheBuilder.newBuilder()
            .refreshAfterWrite(1, TimeUnit.MINUTES)
            .expireAfterWrite(2, TimeUnit.MINUTES)
            .build(new CacheLoader<>() {
                @Override
                @Nonnull
                public String load(@Nonnull ApplicationOwnerEnum appOwner) {
                    // A Guava loader may not return null, which is why the uncached lookup
                    // replaces null with NOT_INSTALLED.
                    return FlexCoreSecurityServicesAPIExecutor.singleton().getBaseUrlForApplicationOwner(appOwner);
                }
            });

    /**
     * This cache holds a single entry. Every read uses the key "", and the loader ignores its key.
     */
    private static final LoadingCache<String, List<FlxServerRegistryDataObject>> serverRegistryCache = CacheBuilder.newBuilder()
            .refreshAfterWrite(1, TimeUnit.MINUTES)
            .expireAfterWrite(2, TimeUnit.MINUTES)
            .build(new CacheLoader<>() {
                @Override
                @Nonnull
                public List<FlxServerRegistryDataObject> load(@Nonnull String blankString) {
                    return FlexCoreSecurityServicesAPIExecutor.singleton().getServerRegistryUncached();
                }
            });

    /**
     * Value stored for an application owner that has no base URL in the registry.
     */
    public static final String NOT_INSTALLED = "NOT_INSTALLED";

    public String getBaseUrlForApplicationOwner(ApplicationOwnerEnum appOwner) {
        // getUnchecked wraps any checked exception from loading in Guava's
        // UncheckedExecutionException.
        String url = serverBaseUrlCache.getUnchecked(appOwner);
        if (NOT_INSTALLED.equals(url)) {
             throw new FlexAppConnectException(appOwner, String.format("App %s not found in registry. Is it installed?", appOwner));
        }
        return url;
    }


    public String getBaseUrlForApplicationOwnerUncached(ApplicationOwnerEnum appOwner) {
        final String methodName = "getBaseUrlForApplicationOwnerUncached";

        try(var transaction = initiateTransaction(methodName)) {
            String url = new FlexServerRegistryDBAccess(transaction).getBaseUrlForApplicationOwner(appOwner);
            // Null cannot be cached, so it becomes the sentinel value.
            if (url == null)
                url = NOT_INSTALLED;
            return url;
        } catch (SQLException pE) {
            throw handleException(pE);
        }
    }

    /**
     * Method to register the heartbeat for the server.
     */
    public void registerHeartBeat()
    {
        final String methodName = "registerHeartBeat";

        try(var transaction = initiateTransaction(methodName)) {
            new FlexServerRegistryDBAccess(transaction).registerHeartBeat();
            // A commit is needed to store the heartbeat. The read methods in this class never
            // commit.
            transaction.commit();
        } catch (SQLException pE) {
            throw handleException(pE);
        }
    }

    public List<FlxServerRegistryDataObject> getServerRegistry() {
        return serverRegistryCache.getUnchecked("");
    }

    /**
     * Static method. It stores the URL under the current settings' application owner, so lookups
     * for that owner return it without a database read until the next refresh.
     */
    public static void cacheHeartBeat(String url) {
        var appOwner = FlexSettingsProviderFactory.getInstance().getApplicationOwner();
        serverBaseUrlCache.put(appOwner, url);
    }

    public List<FlxServerRegistryDataObject> getServerRegistryUncached() {
        final String methodName = "getServerRegistryUncached";
        // The list comes straight from the database. Callers that can accept data up to two
        // minutes old should use getServerRegistry instead.
        try(var transaction = initiateTransaction(methodName)) {
            return new FlexServerRegistryDBAccess(transaction).getServerRegistry();
        } catch (SQLException pE) {
            throw handleException(pE);
        }
    }

}
