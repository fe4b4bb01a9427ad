/*
 * Runs a caller-supplied command until it completes without throwing or the attempt limit is
 * reached, sleeping a fixed time after each failed attempt. Each failure is logged as a warning,
 * and the final failure or an interrupt during the wait ends retrying with a FlexCheckedException.
 */
package jaltenix.css.remote.utils;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * Simple command retry with a wait between attempts
 * 
 */
public class FlexRetry {

    private static final String CLZ_NAM = FlexRetry.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Functional interface
     */
    public interface Command {
        void execute() throws Exception;
    }

    /**
     * Static default
     */
    public static void retryWithWait( Command command ) throws FlexCheckedException {
        // Five attempts with 5000 ms between them means a command that keeps failing blocks about
        // 20 seconds, over four sleeps, before the exception is thrown.
        retryWithWait( "retryWithWait", "executing command", 5000, 5, command);
    }

    /**
     * Static retry method
     * Note: Methods will throw the last exception, wrapped unless it is a FlexCheckedException, after iteration limit is hit
     */
    public static void retryWithWait( String methodName, String purposeStatement, long sleepDuration, int retries, Command command ) throws FlexCheckedException {
        // Counting from one makes retries the total number of attempts; with retries of zero or
        // less the loop never runs and the method returns without calling the command.
        int tries = 1;
        while (tries <= retries) {
            try {
                command.execute();
                return;
            } catch (Exception e) {
                LOG.logWarning( methodName, "Iteration {0} failed when " + purposeStatement + ". Retrying again in {1}ms. Error message: {2}", new Object[] { tries + "/" + retries, Long.valueOf(sleepDuration), e.getMessage()} );

                // No sleep follows the final attempt; a FlexCheckedException from the command is
                // rethrown unchanged, anything else is wrapped.
                if ( tries >= retries ) {
                    FlexCheckedException failed = null;
                    if ( e instanceof FlexCheckedException ) {
                        failed = (FlexCheckedException) e;
                    } else {
                        failed = new FlexCheckedException("Exhausted retries when " + purposeStatement + ".", e );
                    }
                    throw failed;
                }

                try {
                    Thread.sleep(sleepDuration);
                } catch (InterruptedException e1) {
                    // Keep the interrupt status and stop retrying
                    Thread.currentThread().interrupt();
                    throw new FlexCheckedException("Interrupted when " + purposeStatement + ".", e1 );
                }
            }
            tries++;
        }
    }
}
