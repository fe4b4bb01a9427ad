/*
 * Keeps the environment cache warm. startupDelay checks every 30 seconds until the server reports
 * all migrations completed. periodicTaskInvoke0 then preloads the cache for each application type,
 * logging and skipping any type that throws. CSSAPIExecutor submits and stops this single
 * instance.
 */
package jaltenix.css.model.api.internal;

import jaltenix.core.dataaccess.api.internal.PeriodicTaskRunner;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.api.CacheAPI;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class EnvironmentCachePreloadBot extends PeriodicTaskRunner {

   private static final String CLZ_NAM = EnvironmentCachePreloadBot.class.getName();
   private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
   /**
    * 24 × 60 × 60 × 1000 = 86,400,000 ms, handed to the base runner as its interval.
    */
   private static final long INTERVAL_MS = 24 * 60 * 60 * 1000L; //Once a day
   /**
    * Created eagerly when the class loads, so every singleton() call returns the same runner.
    */
   private static final EnvironmentCachePreloadBot sSingleton = new EnvironmentCachePreloadBot();

   private EnvironmentCachePreloadBot() {
      super(EnvironmentCachePreloadBot.INTERVAL_MS);
   }

   public static EnvironmentCachePreloadBot singleton() {
      return EnvironmentCachePreloadBot.sSingleton;
   }

   @Override
   protected String getDefaultUserName() {
      return "environmentcachepreload";
   }

   @Override
   protected void startupDelay() {
      final String methodName = "startupDelay";
      LOG.logInfoEntering(methodName);
      //Make sure migrations are completed before kicking off.
      while (!CSSServer.singleton().isAllMigrationsCompleted()) {
         LOG.logWarning(methodName, "**** Waiting for migrations to complete. ****");
         FlexCommonUtils.sleep(30000L);
      }
   }

   @Override
   protected void periodicTaskInvoke0() {
      final String methodName = "periodicTaskInvoke0";
      for (CSSApplicationTypeEnum applicationType : CSSApplicationTypeEnum.values()) {
         try {
            LOG.logInfo(methodName, "Preload cache for {0}", applicationType);
            new CacheAPI().preloadEnvironmentCache(applicationType);
            LOG.logInfo(methodName, "Preloaded cache for {0}", applicationType);
         } catch (Exception e) {
            LOG.logWarning(methodName, e, "Ignore exception in cache preload.");
         }
      }
   }

}
