package jaltenix.css.core.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jaltenix.css.core.CoreConstants;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Collection of core static utility methods
 *
 */
public class CoreUtils {
    private static final FlexLogger LOG = FlexLogger.getLogger(CoreUtils.class.getName());

    /**
     * Converts pascal or camel case text to upper snake case, returning an empty string for empty input.
     *
     * @param pTargetText
     * @return uppercase text snake cased separated.
     */
    public static String toUpperSnakeCase(@Nullable String pTargetText) {
        if (FlexCommonUtils.isEmpty(pTargetText)) {
            return "";
        }
        return FlexCommonUtils
                .fromPascalOrCamelCaseToUppercaseSnakeCase(pTargetText)
                .replaceAll("\\s", "");
    }

    /**
     * Indexes start at 0 and follow the order in which the mapper is called. On a parallel stream,
     * that order need not match encounter order.
     */
    public static <T, R> Stream<R> mapWithIndex(Stream<T> stream, BiFunction<T, Integer, R> mapper) {
        Objects.requireNonNull(stream);
        Objects.requireNonNull(mapper);
        final AtomicInteger index = new AtomicInteger();
        return stream.map(e -> mapper.apply(e, index.getAndIncrement()));
    }

    public static String toSafeLowerCase(@Nullable String pToLowerCase) {
        // Null becomes an empty string so callers can compare without null checks. Lowercasing
        // uses the default locale.
        return pToLowerCase == null ? "" : pToLowerCase.toLowerCase();
    }

    /**
     * Function to normalize a filename, removing illegal characters and leading or trailing spaces and periods, and
     * restricting the resulting filename to pMaxLength, capped at 255
     *
     * @param name
     * @return CSS Normalized filename.
     */
    public static String sanitizeFilename(String name, int pMaxLength) {
        // The result can still be empty for non-empty input. For example, " .. " strips down to
        // "".
        if (FlexCommonUtils.isEmpty(name)) {
            return "";
        }

        // Define characters that are not allowed in file names
        String invalidChars = "[\\\\/:*?\"<>|]";

        // Replace invalid characters with an empty String
        String sanitized = name.replaceAll(invalidChars, "");

        // Avoid leading or trailing spaces or periods
        sanitized = sanitized.replaceAll("^[ .]+", "");  // Leading spaces or periods
        sanitized = sanitized.replaceAll("[ .]+$", "");  // Trailing spaces or periods

        // Restrict the length of the file name to pMaxLength, capped at 255
        //  - Validation for negative and zero length also
        int maxLen = Math.min(255, Math.max(0, pMaxLength));
        if (sanitized.length() > maxLen) {
            sanitized = sanitized.substring(0, maxLen);
        }

        return sanitized;
    }

    public static void logFullMessageInChunks(String pMethodName, String pMessage, BiConsumer<String, String> pLogFunction) {
        Objects.requireNonNull(pLogFunction);
        if (FlexCommonUtils.isEmpty(pMessage)) {
            return;
        }

        // Split the message into chunks so it can be logged in full
        List<String> selectChunks = FlexCommonUtils.splitStringIntoChunks(pMessage, 3900);
        if (FlexCommonUtils.isNotEmpty(selectChunks) && selectChunks.size() > 1) {
            for (int index = 0; index < selectChunks.size(); index++) {
                String currentChunk = selectChunks.get(index);
                String message = String.format("(%s/%s): %s", index + 1, selectChunks.size(), currentChunk);
                pLogFunction.accept(pMethodName, message);
            }
        } else {
            pLogFunction.accept(pMethodName, pMessage);
        }
    }

    /**
     * Utility method that implements a retry mechanism for executing a function that produces a result of type T, with
     * the possibility of handling exceptions and determining whether to retry based on the result and exception.
     * <p>
     * The method executes the provided function and checks the result. If the {@code pRetryWhile} function indicates a
     * retry should occur, it will wait for a specified interval before retrying. The process continues until the
     * maximum number of retry seconds is exceeded.
     *
     * @param pFunction       the function to be executed, which can throw checked exceptions.
     * @param pRetryWhile     a bi-function that takes the result and the exception (if any) and determines whether to
     *                        retry the function.
     * @param pIntervalSeconds the interval in seconds to wait between retries.
     * @param pMaxRetrySeconds the maximum total duration in seconds for retries.
     * @param <T>            the type of the result returned by the function.
     *
     * @return the result of the last successful execution of the function, or {@code null} if it never succeeded.
     */
    public static <T> T useRetries(CheckedSupplier<T> pFunction,
                                   BiFunction<T, Exception, Boolean> pRetryWhile,
                                   int pIntervalSeconds,
                                   int pMaxRetrySeconds) {
        // Elapsed time counts from the first attempt and includes the time spent running the
        // function and sleeping.
        long startTime = System.currentTimeMillis();
        boolean shouldRetry = true;
        T result = null;

        while (shouldRetry) {
            Exception exception = null;
            try {
                // The result is not reset when an attempt throws, so a failed attempt leaves the
                // previous result in place.
                result = pFunction.get();
            } catch (Exception e) {
                exception = e;
            }

            // Exceptions are never rethrown. Retrying stops once pRetryWhile returns false or the
            // elapsed whole seconds reach pMaxRetrySeconds. A pMaxRetrySeconds of 0 means exactly
            // one attempt.
            shouldRetry = pRetryWhile.apply(result, exception)
                    && (System.currentTimeMillis() - startTime) / 1000 < pMaxRetrySeconds;

            if (shouldRetry) {
                LOG.logInfo("useRetries", "Retrying again in {0} seconds", new Object[]{pIntervalSeconds});
                // The multiplication is done in long so large intervals do not overflow int.
                FlexCommonUtils.sleep(pIntervalSeconds * 1000L);
            }
        }

        return result;
    }

    /**
     * Utility method that safely converts an object to a quoted SQL parameter string. Matching leading and trailing
     * single quotes are removed, unmatched ones are kept, and internal single quotes are escaped.
     * <p>
     * This method ensures that the final SQL parameter is correctly quoted and any internal single quotes are escaped.
     * Here are some examples of how this method works:
     * </p>
     *
     * <pre>
     * 1. Input: "Hello's World"
     *    Output: 'Hello''s World'
     *    Description: The single quotes within the input string are escaped by doubling them,
     *    and the result is wrapped in single quotes.
     *
     * 2. Input: "'Quoted text'"
     *    Output: 'Quoted text'
     *    Description: The matching leading and trailing single quotes are removed,
     *    and the result is wrapped in single quotes.
     *
     * 3. Input: "'"
     *    Output: ''''
     *    Description: An unmatched single quote is kept, escaped by doubling it and wrapped in single quotes.
     *
     * 4. Input: "''Double quoted text''"
     *    Output: 'Double quoted text'
     *    Description: All matching leading and trailing single quotes are removed, and the result is wrapped in single quotes.
     *
     * 5. Input: null
     *    Output: null
     *    Description: If the input is null, the method returns null.
     * </pre>
     *
     * @param pValue the object to be converted to a quoted SQL parameter string.
     * @return a properly quoted and escaped SQL parameter string, or null if the input is null.
     */
    public static String safeQuoteSqlParameter(Object pValue) {
        if (pValue == null) {
            return null;
        }
        String strValue = pValue.toString();
        if (FlexCommonUtils.isEmpty(strValue)) {
            return "''";
        }

        // Quotes are counted and stripped on each side, then the surplus is restored, so only
        // matched pairs are removed. For example, "''abc'" gives before 2, after 1, then "'abc",
        // and the result is '''abc'.
        int before = 0, after = 0;
        while (strValue.startsWith("'")) {
            strValue = strValue.substring(1);
            before++;
        }

        while (strValue.endsWith("'")) {
            strValue = strValue.substring(0, strValue.length() - 1);
            after++;
        }

        if (after > before) {
            strValue += StringUtils.repeat("'", (after - before));
        } else if (before > after) {
            strValue = StringUtils.repeat("'", (before - after)) + strValue;
        }

        // Check if removal of single quotes results an empty string
        if (FlexCommonUtils.isEmpty(strValue)) {
            return "''";
        }

        return "'" + escapeSqlParameter(strValue) + "'";
    }

    /**
     * Utility method that escapes single quotes in a string.
     *
     * @param pValue the string to be escaped.
     * @return the escaped string, or null if the input is null.
     */
    public static String escapeSqlParameter(String pValue) {
        if (pValue == null) {
            return null;
        }
        // A single quote is escaped by doubling it, as SQL string literals require.
        return pValue.replace("'", "''");
    }

    /**
     * Unlike safeQuoteSqlParameter, this strips all leading and trailing quotes whether or not
     * they match. For example, "''abc'" becomes "abc" and "'''" becomes "".
     */
    public static String safeUnquoteStringValue(@Nullable String pValue) {
        if (pValue == null) {
            return null;
        }

        int start = 0;
        int end = pValue.length();

        // Ignore leading single quotes
        while (start < end && pValue.charAt(start) == '\'') {
            start++;
        }

        // Ignore trailing single quotes
        while (end > start && pValue.charAt(end - 1) == '\'') {
            end--;
        }

        // Return substring without the leading and trailing quotes
        return pValue.substring(start, end);
    }

    public static boolean isHistoryPlaceholderDisplayText(@Nullable String text) {
        if (text == null) {
            return false;
        }
        // Surrounding whitespace is ignored when looking up placeholder text.
        return CoreConstants.INVALID_HISTORY_CREATED_UPDATED_ON_FIELD_DISPLAY_VALUES.contains(text.trim());
    }

    public static Date tryParsingStringDate(String pDate) {
        try {
            // Formats are tried in order and the first that parses wins. A value valid as both
            // day-first and month-first is therefore read day-first.
            return DateUtils.parseDateStrictly(pDate,
                    // accepted date formats
                    "dd-MM-yyyy",
                    "dd/MM/yyyy",
                    "MM-dd-yyyy",
                    "MM/dd/yyyy",
                    "dd-MMM-yyyy",
                    "dd/MMM/yyyy",
                    "MMM-dd-yyyy",
                    "MMM/dd/yyyy"
            );
        } catch (ParseException pE) {
            // Unparseable input surfaces as an unchecked FlexRuntimeException.
            throw new FlexRuntimeException(pE);
        }
    }

    public static long toLong(@Nullable Object pValue) {
        if (pValue == null) {
            return 0;
        }
        if (pValue instanceof Number) {
            // Fractional numbers are truncated by longValue.
            return ((Number) pValue).longValue();
        } else {
            // Integral strings parse exactly. Other non-empty strings go through BigDecimal and
            // are truncated, so "12.9" gives 12. Non-numeric text throws NumberFormatException.
            if (FlexCommonUtils.isLong(pValue.toString())) {
                return Long.parseLong(pValue.toString());
            }
            if (FlexCommonUtils.isNotEmpty(pValue.toString())) {
                return new BigDecimal(pValue.toString()).longValue();
            }
        }
        return 0;
    }

    /**
     * Util function to utilize jackson in order to convert an object instance to a json string, omitting empty values.
     *
     * @param pObject the object to convert
     * @return JSON string format of the object
     */
    public static String convertObjectToJsonString(final Object pObject) {
        try {
            final ObjectMapper mapper = new ObjectMapper();
            // NON_EMPTY omits null values as well as empty strings, collections and maps.
            mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
            return mapper.writeValueAsString(pObject);
        } catch (JsonProcessingException pE) {
            // The checked Jackson exception is rethrown unchecked.
            throw new RuntimeException(pE);
        }
    }

    /**
     * CheckedFunction functional interface which is a Function which can throw a checked exception
     *
     * @param <T> the parameter type
     * @param <R> the return type
     */
    @FunctionalInterface
    public interface CheckedFunction<T, R> {
        R apply(T pValue) throws Exception;
    }

    /**
     * CheckedConsumer functional interface which is a consumer which can throw a checked exception
     *
     * @param <T> the parameter type
     */
    @FunctionalInterface
    public interface CheckedConsumer<T> {
        void accept(T pValue) throws Exception;
    }

    /**
     * Function/Supplier that can throw a checked exception
     *
     * @param <T> the return type
     */
    @FunctionalInterface
    public interface CheckedSupplier<T> {
        /**
         * Lets useRetries accept lambdas that throw checked exceptions. It catches them and passes
         * them to pRetryWhile.
         */
        T get() throws Exception;
    }
}
