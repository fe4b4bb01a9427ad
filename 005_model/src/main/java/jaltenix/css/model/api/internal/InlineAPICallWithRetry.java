package jaltenix.css.model.api.internal;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.Random;

/**
 * Subclasses supply invokeAPI(). invoke() repeats it until it succeeds or mMaxTries calls have
 * failed. For example, with pMaxTries 3 there are up to 3 calls and 2 waits.
 */
public abstract class InlineAPICallWithRetry {

   private static final String CLZ_NAM = InlineAPICallWithRetry.class.getName();
   private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

   //How many times we attempted so far.
   private int mTriesCounter = 0;

   //Maximum number of tries.
   private final int mMaxTries;

   protected InlineAPICallWithRetry(int pMaxTries) {
      this.mMaxTries = pMaxTries;
   }

   //True once the maximum number of tries has been used.
   protected boolean isLastRetry() {
      return mTriesCounter >= mMaxTries;
   }

   public void invoke() {
      final String methodName = "invoke";
      boolean done = false;

      while(!done) {
         // Counted per instance and never reset, so a second invoke() on the same instance starts
         // with the tries already used. With pMaxTries of 0 or 1, the first failure is thrown.
         ++mTriesCounter;

         try {
            this.invokeAPI();
            done = true;
         } catch (Exception e) {
            LOG.logInfo(methodName, "Failure detected....", e);
            if (isLastRetry()) {
               RuntimeException ex = null;
               // A FlexRuntimeException is rethrown as it is. Anything else is wrapped in a
               // FlexAPIException with code CSSML-99999.
               if (e instanceof FlexRuntimeException) {
                  ex = (FlexRuntimeException)e;
               } else {
                  ex = new FlexAPIException(e, "CSSML-99999", "Failure in " + this.getClass().getSimpleName());
               }
               throw ex;
            } else {
               this.waitForRetry();
            }
         }
      }
   }

   //Wait a specific amount of time.
   //Can be overridden for exponential backoffs if needed.
   protected void waitForRetry() {
      final long millis = this.getSleepIntervalMillisBetweenRetries();
      if (millis > 0) {
         LOG.logInfo("waitForRetry", "Failed, retry #{0} in {1} milliseconds.", mTriesCounter, millis);
         FlexCommonUtils.sleep(millis);
      }
   }

   protected long getSleepIntervalMillisBetweenRetries() {
      // nextInt(5) + 5 gives 5..9 seconds, so the wait is 5,000 to 9,000 ms.
      return ((new Random(System.currentTimeMillis())).nextInt(5) + 5) * 1000;
   }

   //Call the API; throw an exception on failure.
   protected abstract void invokeAPI();
}
