package jaltenix.ff.common.core.utils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Null-safe helpers for strings, collections and numbers.
 */
public final class FlexCommonUtils {

    private FlexCommonUtils() {
    }

    public static boolean isEmpty(String pValue) {
        return pValue == null || pValue.isEmpty();
    }

    public static boolean isEmpty(Collection<?> pValue) {
        return pValue == null || pValue.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> pValue) {
        return pValue == null || pValue.isEmpty();
    }

    public static boolean isEmpty(Object[] pValue) {
        return pValue == null || pValue.length == 0;
    }

    public static boolean isNotEmpty(String pValue) {
        return !isEmpty(pValue);
    }

    public static boolean isNotEmpty(Collection<?> pValue) {
        return !isEmpty(pValue);
    }

    public static boolean isNotEmpty(Map<?, ?> pValue) {
        return !isEmpty(pValue);
    }

    public static boolean isNotEmpty(Object[] pValue) {
        return !isEmpty(pValue);
    }

    public static boolean areEqual(Object pFirst, Object pSecond) {
        return Objects.equals(pFirst, pSecond);
    }

    public static boolean areNotEqual(Object pFirst, Object pSecond) {
        return !areEqual(pFirst, pSecond);
    }

    public static boolean isLong(String pValue) {
        if (isEmpty(pValue)) {
            return false;
        }
        try {
            Long.parseLong(pValue);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isInteger(String pValue) {
        if (isEmpty(pValue)) {
            return false;
        }
        try {
            Integer.parseInt(pValue);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    /** Sleeps; an interrupt ends the sleep early and stays set on the thread. */
    public static void sleep(long pMillis) {
        try {
            Thread.sleep(pMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Closes quietly; null is ignored. */
    public static void close(Closeable pCloseable) {
        closeQuietly(pCloseable);
    }

    /** Closes a ResultSet, Statement or Connection quietly; null is ignored. */
    public static void closeJDBCResource(AutoCloseable pResource) {
        closeQuietly(pResource);
    }

    private static void closeQuietly(AutoCloseable pResource) {
        if (pResource != null) {
            try {
                pResource.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    /**
     * The distinct messages of the exception and its causes, at most pMaxDepth levels, one per line.
     */
    public static String extractErrorMessage(Throwable pThrowable, int pMaxDepth) {
        List<String> messages = new ArrayList<>();
        Throwable t = pThrowable;
        for (int depth = 0; t != null && depth < pMaxDepth; depth++) {
            String message = isEmpty(t.getMessage()) ? t.getClass().getName() : t.getMessage();
            // a wrapper built from its cause repeats the cause's text
            boolean repeated = t.getCause() != null && message.equals(t.getCause().toString());
            if (!repeated && !messages.contains(message)) {
                messages.add(message);
            }
            t = t.getCause() == t ? null : t.getCause();
        }
        return String.join("\n", messages);
    }

    /** "FooBar", "fooBar" and "HTTPServer" give "FOO_BAR", "FOO_BAR" and "HTTP_SERVER"; null gives null. */
    public static String fromPascalOrCamelCaseToUppercaseSnakeCase(String pValue) {
        if (pValue == null) {
            return null;
        }
        return pValue.replaceAll("([a-z0-9])([A-Z])", "$1_$2")
                .replaceAll("([A-Z])([A-Z][a-z])", "$1_$2")
                .toUpperCase();
    }

    /** Words separated by white space; null or blank text gives an empty list. */
    public static List<String> splitBySpace(String pValue) {
        if (pValue == null || pValue.isBlank()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(pValue.trim().split("\\s+")));
    }

    /** Consecutive pieces of at most pChunkSize characters; null or empty text gives an empty list. */
    public static List<String> splitStringIntoChunks(String pValue, int pChunkSize) {
        List<String> chunks = new ArrayList<>();
        if (pValue != null) {
            for (int start = 0; start < pValue.length(); start += pChunkSize) {
                chunks.add(pValue.substring(start, Math.min(pValue.length(), start + pChunkSize)));
            }
        }
        return chunks;
    }

    /** The trimmed, non-empty elements of a comma-separated list; null gives an empty list. */
    public static List<String> toList(String pValue) {
        List<String> list = new ArrayList<>();
        if (pValue != null) {
            for (String element : pValue.split(",")) {
                if (!element.isBlank()) {
                    list.add(element.trim());
                }
            }
        }
        return list;
    }

    /** String.valueOf, but null gives null. */
    public static String toString(Object pValue) {
        return pValue == null ? null : String.valueOf(pValue);
    }

    public static String toString(Collection<?> pValues, String pSeparator) {
        return toString(pValues, pSeparator, false);
    }

    /** The values joined by the separator; with pSkipEmpty, null and empty values are left out. */
    public static String toString(Collection<?> pValues, String pSeparator, boolean pSkipEmpty) {
        if (pValues == null) {
            return null;
        }
        return pValues.stream()
                .filter(v -> !pSkipEmpty || (v != null && !v.toString().isEmpty()))
                .map(String::valueOf)
                .collect(Collectors.joining(pSeparator));
    }
}
