package jaltenix.css.model.api.internal;

import jaltenix.core.dataaccess.api.internal.AbstractAPIExecutor;
import jaltenix.core.dataaccess.api.internal.AbstractAsyncAPICall;
import jaltenix.core.dataaccess.api.internal.GenericCall;
import jaltenix.core.dataaccess.api.internal.ScalingThreadPoolExecutor;
import jaltenix.css.core.environment.CSSEnvironmentTestResponse;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.execution.ExecutionWorker;
import jaltenix.css.model.execution.ScheduleWorker;
import jaltenix.css.model.execution.SubmitWorker;
import jaltenix.css.model.execution.plugin.FlexLogBuffer;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Single owner of four separate thread pools, so a burst of work in one pool cannot take threads
 * from another.
 */
public class CSSAPIExecutor extends AbstractAPIExecutor {

   private static final String CLZ_NAM = CSSAPIExecutor.class.getName();
   private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
   /**
    * Built when the class loads, so all four pools exist before startup() is called.
    */
   private static final CSSAPIExecutor sSingleton = new CSSAPIExecutor();
   /**
    * This is the limit for each wait in shutdownExecutor. A pool that ignores both requests holds
    * shutdown for up to 20 s, so four such pools can hold it for up to 80 s.
    */
   private static final long SHUTDOWN_AWAIT_SECONDS = 10L;

   //Reuse this executor service. Creating and destroying threads is an expensive activity.
   //We also use a scaling thread pool, so when there is more demand, we reuse, and when less demand, we scale back.
   private final ExecutorService mService;
   /**
    * Fixed at 10 threads with an unbounded queue. startup() submits 8 tasks here, so only 2
    * threads stay free, and any task past the tenth waits in the queue until a thread frees up.
    */
   private final ExecutorService mLongRunningActionService;
   //Separate pool for workflow executions.
   private final ExecutorService mExecutionService;
   private final ExecutorService mEnvironmentStatusService;

   //Private constructor
   private CSSAPIExecutor() {
      mService = ScalingThreadPoolExecutor.newScalingThreadPool(25, 100, 15, TimeUnit.MINUTES,
            new FlexThreadFactory("CSSAPIExecutor", true));
      //This thread pool does not scale.
      mLongRunningActionService = new ThreadPoolExecutor(10, 10, 15, TimeUnit.MINUTES, new LinkedBlockingQueue<>(),
            new FlexThreadFactory("LongRunningActions", true));
      //Scaling thread pool for Execution
      mExecutionService = ScalingThreadPoolExecutor.newScalingThreadPool(10, 250, 15, TimeUnit.MINUTES,
            new FlexThreadFactory("Execution", true));
      mEnvironmentStatusService = ScalingThreadPoolExecutor.newScalingThreadPool(1, 5, 15, TimeUnit.MINUTES,
            new FlexThreadFactory("EnvironmentStatus", true));
   }

   //Singleton pattern
   public static CSSAPIExecutor singleton() {
      return sSingleton;
   }

   /**
    * Every task here goes to the fixed ten-thread pool, so each task added counts against those 10
    * threads.
    */
   public void startup() {
      final String methodName = "startup";
      LOG.logInfoEntering(methodName);
      //Submit the plugin auto-upload bot
      mLongRunningActionService.submit(AutoUploadPluginsBot.singleton());
      //Submit SecurityPermissionCache loader
      mLongRunningActionService.submit(SecurityPermissionsCacheLoadCall.singleton());
      //Submit the purge bot.
      mLongRunningActionService.submit(PurgeBot.singleton());
      mLongRunningActionService.submit(ExecutionLogPurgeBot.singleton());
      //Kick off the submit worker
      mLongRunningActionService.submit(SubmitWorker.singleton());
      //Kick off the schedule worker
      mLongRunningActionService.submit(ScheduleWorker.singleton());
      //Kick off the log buffer
      mLongRunningActionService.submit(FlexLogBuffer.getInstance());
      //Kick off the Environment Cache Preload so everything loads up in the cache
      mLongRunningActionService.submit(EnvironmentCachePreloadBot.singleton());
      LOG.logInfoExiting(methodName);
   }

   public void shutdown() {
      final String methodName = "shutdown";
      LOG.logInfoEntering(methodName);
      //Issue stop() to each long-running runnable first so they can exit
      //their loops before the executors are shut down.
      AutoUploadPluginsBot.singleton().stop();
      SecurityPermissionsCacheLoadCall.singleton().stop();
      PurgeBot.singleton().stop();
      ExecutionLogPurgeBot.singleton().stop();
      SubmitWorker.singleton().stop();
      ScheduleWorker.singleton().stop();
      FlexLogBuffer.getInstance().stop();
      EnvironmentCachePreloadBot.singleton().stop();
      // Pools are shut down only after every stop() above. The stop list must match the tasks
      // submitted in startup(), or a task left running holds its pool until both shutdown waits
      // run out.
      shutdownExecutor("CSSAPIExecutor", mService);
      shutdownExecutor("LongRunningActions", mLongRunningActionService);
      shutdownExecutor("Execution", mExecutionService);
      shutdownExecutor("EnvironmentStatus", mEnvironmentStatusService);
      LOG.logInfoExiting(methodName);
   }

   private void shutdownExecutor(String pExecutorName, ExecutorService pExecutor) {
      final String methodName = "shutdownExecutor";
      // shutdown() accepts no new tasks but lets queued and running ones finish. shutdownNow()
      // below interrupts running tasks and drops queued ones.
      pExecutor.shutdown();
      try {
         if (!pExecutor.awaitTermination(SHUTDOWN_AWAIT_SECONDS, TimeUnit.SECONDS)) {
            LOG.logWarning(methodName, "Executor {0} did not terminate within {1}s; forcing shutdown.",
                  pExecutorName, SHUTDOWN_AWAIT_SECONDS);
            pExecutor.shutdownNow();
            if (!pExecutor.awaitTermination(SHUTDOWN_AWAIT_SECONDS, TimeUnit.SECONDS)) {
               LOG.logWarning(methodName, "Executor {0} did not terminate after shutdownNow.", pExecutorName);
            }
         }
      } catch (InterruptedException e) {
         // Restore the interrupt flag so the caller still sees it, then force the pool down
         // without waiting any further.
         Thread.currentThread().interrupt();
         pExecutor.shutdownNow();
      }
   }

   public <T> T invoke(AbstractAsyncAPICall<T> pCall) {
      final String methodName = "invoke";
      LOG.logFinestEntering(methodName, pCall);
      T result = null;

      try {
         // Blocks the calling thread until the call finishes. On interrupt the flag is restored
         // and null is returned. On any other failure the result is whatever handleException
         // leaves, which is null if it returns.
         Future<T> future = mService.submit(pCall);
         result = future.get();
      } catch(InterruptedException pE) {
         Thread.currentThread().interrupt();
      } catch (Exception e) {
         handleException(e);
      }

      LOG.logFinestExiting(methodName, result);
      return result;
   }


   public <T, C> T invoke(Class<C> pAPIClazz, Function<C, T> pGetter) {
      final String methodName = "invoke";
      LOG.logFinestEntering(methodName, pAPIClazz, pGetter);
      T result = null;

      final GenericCall<T, C> call = new GenericCall<>(pAPIClazz, pGetter);

      try {
         Future<T> future = mService.submit(call);
         result = future.get();
      }catch(InterruptedException pE) {
         Thread.currentThread().interrupt();
      } catch (Exception e) {
         handleException(e);
      }

      LOG.logFinestExiting(methodName, result);
      return result;
   }

   public <C> void consume(Class<C> pAPIClazz, Consumer<C> pGetter) {
      final String methodName = "consume";
      LOG.logFinestEntering(methodName, pAPIClazz, pGetter);
      Future<Void> future = null;

      // Same pool and blocking behavior as invoke(), but with no result.
      final GenericCall<Void, ?> call = new GenericCall<>(pAPIClazz, pGetter);

      try {
         future = mService.submit(call);
         future.get();
      }catch(InterruptedException pE) {
         Thread.currentThread().interrupt();
      } catch (Exception e) {
         handleException(e);
      }

      LOG.logFinestExiting(methodName);
   }

   public <C> void consumeBackground(Class<C> pAPIClazz, Consumer<C> pGetter) {
      final String methodName = "consumeBackground";
      LOG.logFinestEntering(methodName, pAPIClazz, pGetter);

      // No new background work is accepted once the server is shutting down, so nothing is handed
      // to pools that shutdown() is closing.
      if (CSSServer.singleton().isShuttingDown()) {
         LOG.logFinest(methodName, "Skip background consume during server shutdown.");
         return;
      }

      final GenericCall<Void, C> call = new GenericCall<>(pAPIClazz, pGetter);

      try {
         //By not waiting around for the future, we ensure we don't lock up the
         //calling thread.
         mService.submit(call);
      } catch (Exception e) {
         // Only failures to submit land here. An exception thrown later by the call stays in the
         // Future, which is discarded.
         handleException(e);
      }

      LOG.logFinestExiting(methodName);
   }

   /**
    * Invoke a GenericCall in the background and do not wait for a response.
    * @param pAPIClazz An API class implementation to load and execute pGetter
    *                  against.
    * @param pGetter A Function to execute.
    * @param <T> Implied class type to return.  Ignored in this case.
    * @param <C> Implied class type to load and execute pGetter against.
    */
   public <T, C> void invokeBackground(Class<C> pAPIClazz,
         Function<C, T> pGetter) {
      final String methodName = "invokeBackground";
      LOG.logFinestEntering(methodName, pAPIClazz);

      if (CSSServer.singleton().isShuttingDown()) {
         LOG.logFinest(methodName, "Skip background invoke during server shutdown.");
         return;
      }

      final GenericCall<T, C> call = new GenericCall<>(pAPIClazz, pGetter);

      try {
         //By not waiting around for the future, we ensure we don't lock up the
         //calling thread.
         mService.submit(call);
      } catch (Exception e) {
         handleException(e);
      }

      LOG.logFinestExiting(methodName);
   }

   public void submitWorkflowExecution(ExecutionWorker pWorker) {
      // The Future is discarded, so an exception thrown by the worker is not reported through this
      // method.
      mExecutionService.submit(pWorker);
   }

   public List<CSSEnvironmentTestResponse> invokeAllParallelStatus(List<EnvironmentStatusCheckCall> pCallables) {
      final String methodName = "invokeAllParallelStatus";
      LOG.logFinestEntering(methodName, pCallables);

      final List<CSSEnvironmentTestResponse> results = new ArrayList<>();

      try {
         // invokeAll waits for every check to finish, and the futures come back in the same order
         // as pCallables.
         final List<Future<CSSEnvironmentTestResponse>> futures = mEnvironmentStatusService.invokeAll(pCallables);
         for (Future<CSSEnvironmentTestResponse> future : futures) {
            // If one check failed, get() throws and later checks are not added, so the returned
            // list can be shorter than the input.
            results.add(future.get());
         }

      }catch(InterruptedException pE) {
         Thread.currentThread().interrupt();
      } catch (Exception e) {
         handleException(e);
      }
      LOG.logFinestExiting(methodName, results);
      return results;
   }
}
