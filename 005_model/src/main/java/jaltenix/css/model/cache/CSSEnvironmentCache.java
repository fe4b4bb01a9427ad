/*
 * Keeps one set-up environment wrapper per environment id in a process-wide singleton. A wrapper
 * is built on first request from environment data and credential usage fetched through the API
 * executor, and its setup runs inside the plugin's statement wrapper. Callers run work against a
 * wrapper between acquire and release, and the plugin for the environment's application type
 * executes that work. Entries are evicted all at once or by credential or credential-store id, and
 * evicted wrappers get a cleanup request, while shutdown forces cleanup instead.
 */
package jaltenix.css.model.cache;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.api.EnvironmentAPI;
import jaltenix.css.model.api.internal.CSSAPIExecutor;
import jaltenix.css.model.api.internal.EnvironmentCachePreloadBot;
import jaltenix.css.model.environment.CSSEnvironmentDelegate;
import jaltenix.css.model.jdbc.generated.queries.environment.EnvironmentCredentialUsageQueryResultRow;
import jaltenix.css.model.plugin.PluginIntegration;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.EnvironmentWithProperties;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

public class CSSEnvironmentCache {

    private static final FlexLogger LOG = FlexLogger.getLogger(CSSEnvironmentCache.class.getName());

    //
    //
    // Instance Data
    //
    //

    /** Environment Id, Cached Environment instance **/
    private final Map<Long, CSSEnvironmentDelegate> mEnvironmentCache = new HashMap<>();

    //
    //
    // Singleton Implementation
    //
    //

    private static final CSSEnvironmentCache sSingleton = new CSSEnvironmentCache();

    private CSSEnvironmentCache() {
        // Not publicly callable - singleton pattern
    }

    public static CSSEnvironmentCache singleton() {
        return sSingleton;
    }

    //
    //
    // Public API
    //
    //

    /**
     *
     * Clears all cached environments and, unless the server is shutting down, wakes up the cache preload bot.
     *
     */
    public synchronized void clearCache() {
        // Eviction happens even during shutdown; only the preload wakeup depends on the shutdown
        // flag.
        clearCache0();

        if (CSSServer.singleton().isShuttingDown()) {
            LOG.logInfo("clearCache", "Skip environment cache preload during server shutdown.");
            return;
        }

        EnvironmentCachePreloadBot.singleton().wakeup();
    }

    public synchronized void clearCache0() {
        final String methodName = "clearCache0";
        LOG.logInfo(methodName, "Clear Cache.");
        // Cleanup is requested for each wrapper before the map is emptied, so no dropped wrapper
        // goes unnotified.
        mEnvironmentCache.values().forEach(e -> invokeCleanup(e));
        mEnvironmentCache.clear();
    }

    public synchronized void shutdown() {
        final String methodName = "shutdown";
        LOG.logInfo(methodName, "Shutting down cached environments.");
        // Uses the forced cleanup variant rather than requestCleanup, because the server is going
        // down.
        mEnvironmentCache.values().forEach(CSSEnvironmentDelegate::forceCleanupForShutdown);
        mEnvironmentCache.clear();
    }

    /**
     *
     * @param pCredentialId
     *  The credential ID that was changed AND SHOULD BE CLEARED.
     *
     */
    public synchronized void clearForCredentialId(Long pCredentialId) {
        final String methodName = "clearForCredentialId";

        // removeIf on the entry set deletes straight from the map, and the predicate also logs,
        // clears the health cache entry for that id and requests cleanup. For example, if
        // environment 7 references credentials {3, 5} and 5 is cleared, entry 7 is removed and the
        // next lookup rebuilds it.
        mEnvironmentCache.entrySet().removeIf(entry -> {
            if (entry.getValue().getRefCredentialIds().contains(pCredentialId)) {

                LOG.logInfo(methodName, "Clear CSSEnvironmentCache for environment {0} as credential {1} was cleared.",
                        new Object[] { entry.getKey(), pCredentialId });
                EnvironmentHealthCache.singleton().clearCache(entry.getKey());

                invokeCleanup(entry.getValue());
                return true;
            }
            return false;
        });
    }

    private void invokeCleanup(CSSEnvironmentDelegate pCSSEnvironmentDelegate) {
        pCSSEnvironmentDelegate.requestCleanup();
    }

    /**
     * Not synchronized: the cache lock is held only during the lookup, so the action runs outside
     * it. Release sits in finally so it runs even if the plugin or the action throws, but a
     * failing acquire skips it.
     */
    public void runWithEnvironmentDelegate(Long pEnvironmentId, Consumer<CSSEnvironmentDelegate> pAction) {
        CSSEnvironmentDelegate delegate = getCSSEnvironmentDelegate(pEnvironmentId);
        delegate.acquire();
        try {
            PluginIntegration plugin = PluginIntegrationFactory.getInstance(delegate.getApplicationType());
            // The Consumer is adapted to runStatement by returning null.
            plugin.runStatement(() -> {
                pAction.accept(delegate);
                return null;
            });
        } finally {
            delegate.release();
        }
    }

    /**
     * Same acquire, run and release bracket as runWithEnvironmentDelegate, but passes the action's
     * result back through runStatement.
     */
    public <T> T callWithEnvironmentDelegate(Long pEnvironmentId, Function<CSSEnvironmentDelegate, T> pAction) {
        CSSEnvironmentDelegate delegate = getCSSEnvironmentDelegate(pEnvironmentId);
        delegate.acquire();
        try {
            PluginIntegration plugin = PluginIntegrationFactory.getInstance(delegate.getApplicationType());
            return plugin.runStatement(() -> {
                return pAction.apply(delegate);
            });
        } finally {
            delegate.release();
        }
    }

    public synchronized void clearForCredentialStoreId(Long pCredentialStoreId) {
        final String methodName = "clearForCredentialStoreId";

        mEnvironmentCache.entrySet().removeIf(entry -> {
            if (entry.getValue().getRefCredentialStoreIds().contains(pCredentialStoreId)) {

                LOG.logInfo(methodName,
                        "Clear CSSEnvironmentCache for environment {0} as credential store {1} was cleared.",
                        new Object[] { entry.getKey(), pCredentialStoreId });
                EnvironmentHealthCache.singleton().clearCache(entry.getKey());

                invokeCleanup(entry.getValue());
                return true;
            }
            return false;
        });

    }

    /**
     * Builds and caches the wrapper if it is absent, then returns the wrapped environment.
     */
    public synchronized CSSEnvironment getCSSEnvironment(Long pEnvironmentId) {
        return getCSSEnvironmentDelegate(pEnvironmentId).getDelegate();
    }

    public synchronized CSSEnvironmentDelegate getCSSEnvironmentDelegate(Long pEnvironmentId) {
        final String methodName = "getCSSEnvironment";

        // The wrapper is built while the lock is held, so other cache calls wait on the API calls
        // and setup. If a fetch or plugin lookup throws, the exception propagates and nothing is
        // stored.
        return mEnvironmentCache.computeIfAbsent(pEnvironmentId, envId -> {
            LOG.logInfo("getCSSEnvironment", "CSSEnvironment for ID {0} not found in cache - initializing it.", new Object[] { pEnvironmentId });

            EnvironmentWithProperties envWithProperties = CSSAPIExecutor.singleton()
                    .invoke(EnvironmentAPI.class, t -> t.getEnvironmentWithProperties(pEnvironmentId));

            List<EnvironmentCredentialUsageQueryResultRow> credentialUsageRows = CSSAPIExecutor.singleton()
                    .invoke(EnvironmentAPI.class, t -> t.getCredentialUsageForEnvironment(pEnvironmentId));

            PluginIntegration plugin = PluginIntegrationFactory.getInstance(envWithProperties.getApplicationType());

            CSSEnvironment environmentInstance = plugin.getEnvironmentInstance(envWithProperties.getName(), envWithProperties.getProperties());

            try {
                plugin.runStatement(() -> {
                    environmentInstance.setup();
                    return null;
                });
            } catch (Exception e) {
                // A setup failure is only logged; the wrapper is still cached and stays until it
                // is evicted.
                LOG.logWarning("getCSSEnvironment",  e, "Ignore setup failure for {0}", new Object[] { environmentInstance });
            }

            CSSEnvironmentDelegate delegate = new CSSEnvironmentDelegate(environmentInstance, envWithProperties.getApplicationType());

            // Each usage row adds its credential id and credential store id to the reference sets
            // that the clearFor methods match against.
            for (EnvironmentCredentialUsageQueryResultRow r : credentialUsageRows) {
                delegate.getRefCredentialIds().add(r.getCredentialId());
                delegate.getRefCredentialStoreIds().add(r.getCredentialStoreId());
            }

            return delegate;
        });
    }
}
