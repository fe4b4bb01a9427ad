package jaltenix.css.model.api.internal;

import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.css.model.graphql.graph.reflection.FdGraphqlException;
import jaltenix.css.model.graphql.graph.reflection.FlexDeployGraph;
import jaltenix.css.model.graphql.graph.reflection.PaginatedProxy;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;
import java.util.Random;

/**
 * Fire-and-forget FlexDeploy discover with bounded retry.
 *
 * Callers use {@link #scheduleDiscover(String)} and continue immediately;
 * discover never blocks the caller. Internally, the work runs in the
 * background with up to 5 attempts, waiting 5–9 seconds after a retryable
 * failing attempt.
 *
 * Utility class that runs its work via {@link CSSAPIExecutor#consumeBackground}.
 */
public final class FlexDeployDiscoverRetry {

   private static final FlexLogger LOG = FlexLogger.getLogger(FlexDeployDiscoverRetry.class.getName());
   private static final int MAX_ATTEMPTS = 5;

   private FlexDeployDiscoverRetry() {
   }

   /**
    * Schedule an asynchronous discover for the given applicationType.
    * Returns immediately. Logs warnings on failure — never throws into
    * the caller.
    *
    * @param pApplicationType FlexDeploy applicationType key, or null/empty
    */
   public static void scheduleDiscover(String pApplicationType) {
      final String methodName = "scheduleDiscover";
      if (FlexCommonUtils.isEmpty(pApplicationType)) {
         LOG.logInfo(methodName, "No applicationType; skipping FlexDeploy discover");
         return;
      }
      try {
         // consumeBackground needs an API class to load, and BackgroundHost is only a placeholder
         // that the lambda ignores. During server shutdown consumeBackground drops the work, so no
         // discover runs.
         CSSAPIExecutor.singleton().consumeBackground(BackgroundHost.class,
                                                      ignored -> discoverWithRetry(pApplicationType));
      } catch (Exception ex) {
         // Only scheduling failures are caught here. Failures of the discover itself surface on
         // the pool thread, not in the caller.
         LOG.logWarning(methodName, ex, "Failed to schedule FlexDeploy discover (applicationType={0})", pApplicationType);
      }
   }

   /**
    * Marker class for consumeBackground's API-class resolution. The lambda
    * ignores its argument and just runs the discover work.
    */
   public static final class BackgroundHost {
   }

   private static PaginatedProxy discoverWithRetry(String pApplicationType) {
      final String methodName = "discoverWithRetry";
      LOG.logFinerEntering(methodName, pApplicationType);
      PaginatedProxy result = null;
      Exception lastException = null;
      for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
         try {
            //Run as an internal execution
            FlexCoreContext.singleton().initiateInternalExecution();
            result = FlexDeployGraph.discoverFDFiles(pApplicationType);
            break;
         } catch (Exception ex) {
            lastException = ex;
            LOG.logInfo(methodName, "attempt {0} of {1} failed: {2}",
                          attempt,
                          MAX_ATTEMPTS,
                          ex.getMessage());
            // A non-retryable failure ends the loop on the attempt that raised it.
            if (!isRetryable(ex)) {
               break;
            }
            if (attempt < MAX_ATTEMPTS) {
               // 5 + nextInt(5) gives 5..9, so each wait is 5,000 to 9,000 ms. There are at most
               // four waits, 20 to 36 s in total.
               final long backoffMs = 1000L * (5 + new Random().nextInt(5));
               LOG.logFiner(methodName, "backing off {0} ms before attempt {1}", backoffMs, attempt + 1);
               FlexCommonUtils.sleep(backoffMs);
            }
         } finally {
            FlexCoreContext.singleton().endInternalExecution();
         }
      }

      if (result != null) {
         LOG.logFinerExiting(methodName, result.getTotalCount());
         return result;
      }
      LOG.logFiner(methodName, "all {0} attempts exhausted, propagating last exception", MAX_ATTEMPTS);
      // Thrown on the pool thread. The original caller of scheduleDiscover has already returned.
      if (lastException instanceof RuntimeException) {
         throw (RuntimeException) lastException;
      }
      throw new FlexRuntimeException(lastException);
   }

   /**
    * A failure is retryable unless it is an FdGraphqlException.
    * Everything else is treated as transient.
    */
   private static boolean isRetryable(Exception ex) {
      final String methodName = "isRetryable";
      LOG.logFinerEntering(methodName, ex.getClass().getSimpleName(), ex.getMessage());
      // Only a top-level FdGraphqlException makes this false. One nested as a cause leaves it
      // true.
      boolean result = true;

      if (ex instanceof FdGraphqlException) {
         //GraphQL errors are deterministic; retrying won't help
         LOG.logFiner(methodName, "FdGraphqlException is non-retryable");
         result = false;
      } else {
         //Walk the cause chain for transient indicators: IO failures or
         //keywords like "connection"/"timeout"/"refused" anywhere in the
         //message (top-level or any nested cause).
         Throwable t = ex;
         // This walk only chooses what gets logged and never changes result.
         while (t != null) {
            if (t instanceof IOException) {
               LOG.logFiner(methodName, "IOException in cause chain — retryable");
               break;
            }
            String m = t.getMessage();
            if (m != null) {
               String l = m.toLowerCase();
               if (l.contains("connection") || l.contains("timeout") || l.contains("refused")) {
                  LOG.logFiner(methodName, "transient keyword in message [{0}] — retryable", m);
                  break;
               }
            }
            t = t.getCause();
         }
         //Any other exception is also treated as retryable.
         LOG.logFiner(methodName, "no permanent failure signal found — defaulting to retryable");
      }
      LOG.logFinerExiting(methodName, result);
      return result;
   }

}
