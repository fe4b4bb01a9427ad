/*
 * Warms migration property definitions for every environment of one application type: it lists
 * them through EnvironmentAPI, then calls PlanMigrationAPI for each one and discards the results.
 * The shutdown flag is checked before starting and again before each environment, so a shutdown
 * mid-loop stops the work after the call in flight. Failures are logged and swallowed: a listing
 * failure ends the method, while a failure for one environment skips only that environment.
 */
package jaltenix.css.model.cache;

import jaltenix.css.model.CSSServer;
import jaltenix.css.model.api.EnvironmentAPI;
import jaltenix.css.model.api.PlanMigrationAPI;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.pojo.EnvironmentDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.List;

public class EnvironmentCachePreload {

    private static final FlexLogger LOG = FlexLogger.getLogger(EnvironmentCachePreload.class.getName());

    private static final EnvironmentCachePreload sSingleton = new EnvironmentCachePreload();

    private EnvironmentCachePreload() {
        // Singleton Implementation
    }

    public static EnvironmentCachePreload singleton() {
        return sSingleton;
    }

    public void preloadMigrationPropertyDefinitions(CSSApplicationTypeEnum pApplicationType) {
        final String methodName = "preloadMigrationPropertyDefinitions";
        LOG.logInfoEntering(methodName, new Object[] { pApplicationType });

        if (CSSServer.singleton().isShuttingDown()) {
            LOG.logInfo(methodName, "Skip migration property preload during server shutdown.");
            LOG.logInfoExiting(methodName);
            return;
        }

        List<EnvironmentDataObject> environments;

        try {
            environments = new EnvironmentAPI().getEnvironmentsByApplicationType(pApplicationType);
        } catch (Exception e) {
            LOG.logWarning(methodName, e, "Ignore failure to load environments for migration property preload for application type {0}",
                    new Object[] { pApplicationType });
            // Early exits log their own exit because they bypass the final exit log.
            LOG.logInfoExiting(methodName);
            return;
        }

        // One instance is shared across all environments in the loop.
        PlanMigrationAPI planMigrationAPI = new PlanMigrationAPI();

        for (EnvironmentDataObject environment : environments) {
            // The flag is rechecked on every iteration, so a long list stops promptly once
            // shutdown begins.
            if (CSSServer.singleton().isShuttingDown()) {
                LOG.logInfo(methodName, "Stop migration property preload during server shutdown.");
                break;
            }
            try {
                // The return value is ignored; the call is made only for its effect.
                planMigrationAPI.getAllMigrationPropertyDefinitions(environment.getApplicationType(), environment.getEnvironmentId());
            } catch (Exception e) {
                LOG.logWarning(methodName, e, "Ignore failure to preload migration property definitions for environment {0}",
                        new Object[] { environment.getEnvironmentId() });
            }
        }

        // Reached after the loop finishes or breaks on shutdown.
        LOG.logInfoExiting(methodName);
    }
}
