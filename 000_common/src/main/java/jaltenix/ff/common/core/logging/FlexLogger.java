/*
 * Wraps a java.util.logging Logger so that each call names its method and level, and builds text
 * only when that level is enabled. The entering and exiting variants turn an argument list into an
 * ENTRY or RETURN line. The message variants fill {0}-style parameters, and fall back to appending
 * the arguments when the pattern is invalid. Every public method goes through entering, exiting or
 * write, which all check isLoggable first and pass the logger's own name as the source class.
 */
package jaltenix.ff.common.core.logging;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps a java.util.logging Logger named after the using class. Messages take {0}-style
 * parameters (java.text.MessageFormat); they are formatted only when the level is loggable.
 */
public class FlexLogger {
    private final Logger mLogger;

    private FlexLogger(String pName) {
        // Logger.getLogger returns the shared logger registered for the name, so two FlexLoggers
        // made with one name write through the same logger and obey the same level.
        mLogger = Logger.getLogger(pName);
    }

    public static FlexLogger getLogger(String pName) {
        // A new wrapper is built on each call; it holds nothing but the logger.
        return new FlexLogger(pName);
    }

    public boolean isFiner() {
        // Lets callers skip building costly arguments when FINER is off.
        return mLogger.isLoggable(Level.FINER);
    }

    public void log(Level pLevel, String pMethodName, String pMessage, Object... pArgs) {
        write(pLevel, pMethodName, null, pMessage, pArgs);
    }

    // ---- entering / exiting --------------------------------------------------------------------

    public void logFinestEntering(String pMethodName, Object... pArgs) {
        entering(Level.FINEST, pMethodName, pArgs);
    }

    public void logFinestExiting(String pMethodName, Object... pResult) {
        exiting(Level.FINEST, pMethodName, pResult);
    }

    public void logFinerEntering(String pMethodName, Object... pArgs) {
        entering(Level.FINER, pMethodName, pArgs);
    }

    public void logFinerExiting(String pMethodName, Object... pResult) {
        exiting(Level.FINER, pMethodName, pResult);
    }

    public void logFineEntering(String pMethodName, Object... pArgs) {
        entering(Level.FINE, pMethodName, pArgs);
    }

    public void logFineExiting(String pMethodName, Object... pResult) {
        exiting(Level.FINE, pMethodName, pResult);
    }

    public void logInfoEntering(String pMethodName, Object... pArgs) {
        entering(Level.INFO, pMethodName, pArgs);
    }

    public void logInfoExiting(String pMethodName, Object... pResult) {
        exiting(Level.INFO, pMethodName, pResult);
    }

    // ---- messages ------------------------------------------------------------------------------

    public void logFinest(String pMethodName, String pMessage, Object... pArgs) {
        write(Level.FINEST, pMethodName, null, pMessage, pArgs);
    }

    public void logFinest(String pMethodName, Throwable pThrowable, String pMessage, Object... pArgs) {
        write(Level.FINEST, pMethodName, pThrowable, pMessage, pArgs);
    }

    public void logFiner(String pMethodName, String pMessage, Object... pArgs) {
        write(Level.FINER, pMethodName, null, pMessage, pArgs);
    }

    public void logFine(String pMethodName, String pMessage, Object... pArgs) {
        write(Level.FINE, pMethodName, null, pMessage, pArgs);
    }

    public void logInfo(String pMethodName, String pMessage, Object... pArgs) {
        write(Level.INFO, pMethodName, null, pMessage, pArgs);
    }

    public void logInfo(String pMethodName, String pMessage, Throwable pThrowable) {
        // No arguments are passed here, so format returns the message untouched and braces stay
        // literal, e.g. "{0}" is logged as written.
        write(Level.INFO, pMethodName, pThrowable, pMessage);
    }

    public void logInfo(String pMethodName, Throwable pThrowable, String pMessage, Object... pArgs) {
        write(Level.INFO, pMethodName, pThrowable, pMessage, pArgs);
    }

    public void logWarning(String pMethodName, String pMessage, Object... pArgs) {
        write(Level.WARNING, pMethodName, null, pMessage, pArgs);
    }

    public void logWarning(String pMethodName, String pMessage, Throwable pThrowable) {
        write(Level.WARNING, pMethodName, pThrowable, pMessage);
    }

    public void logWarning(String pMethodName, Throwable pThrowable, String pMessage, Object... pArgs) {
        write(Level.WARNING, pMethodName, pThrowable, pMessage, pArgs);
    }

    public void logSevere(String pMethodName, String pMessage, Object... pArgs) {
        write(Level.SEVERE, pMethodName, null, pMessage, pArgs);
    }

    public void logSevere(String pMethodName, String pMessage, Throwable pThrowable) {
        write(Level.SEVERE, pMethodName, pThrowable, pMessage);
    }

    public void logSevere(String pMethodName, Throwable pThrowable, String pMessage, Object... pArgs) {
        write(Level.SEVERE, pMethodName, pThrowable, pMessage, pArgs);
    }

    // ---- internals -----------------------------------------------------------------------------

    private void entering(Level pLevel, String pMethodName, Object[] pArgs) {
        if (mLogger.isLoggable(pLevel)) {
            // logp receives the logger name as the source class, so records show it rather than a
            // class inferred from the stack.
            mLogger.logp(pLevel, mLogger.getName(), pMethodName, "ENTRY" + argsText(pArgs));
        }
    }

    private void exiting(Level pLevel, String pMethodName, Object[] pResult) {
        if (mLogger.isLoggable(pLevel)) {
            mLogger.logp(pLevel, mLogger.getName(), pMethodName, "RETURN" + argsText(pResult));
        }
    }

    private static String argsText(Object[] pArgs) {
        // Null or empty arguments add no suffix, so a call without arguments logs just ENTRY or
        // RETURN.
        if (pArgs == null || pArgs.length == 0) {
            return "";
        }
        // deepToString also expands nested arrays, e.g. arguments {"a", new int[]{1, 2}} give "
        // [a, [1, 2]]".
        return " " + Arrays.deepToString(pArgs);
    }

    private void write(Level pLevel, String pMethodName, Throwable pThrowable, String pMessage, Object... pArgs) {
        if (mLogger.isLoggable(pLevel)) {
            // pThrowable is null for the plain message variants, and logp then records no stack
            // trace.
            mLogger.logp(pLevel, mLogger.getName(), pMethodName, format(pMessage, pArgs), pThrowable);
        }
    }

    private static String format(String pMessage, Object[] pArgs) {
        // Without arguments the text skips MessageFormat, so quotes and braces stay as written.
        // With arguments, a single quote starts quoted text in MessageFormat and changes the
        // output.
        if (pMessage == null || pArgs == null || pArgs.length == 0) {
            return pMessage;
        }
        try {
            // MessageFormat formats numbers by the default locale, e.g. an argument 1234 becomes
            // "1,234" in an English locale.
            return MessageFormat.format(pMessage, pArgs);
        } catch (IllegalArgumentException e) {
            // not a valid pattern: keep the text and append the arguments
            return pMessage + " " + Arrays.deepToString(pArgs);
        }
    }
}
