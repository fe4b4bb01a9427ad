package jaltenix.css.migration.groovy.functions;

import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.groovy.MigrationGroovyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Utility class to replace '?' placeholders in SQL queries with formatted values.
 * Handles NULL values and lists for IN clauses.
 */
public class SqlPlaceholderReplacer {

    // Used inside the in(...) splitter. Unmasking turns the SQL concatenation form back into a plain '&'.
    private static final String AMPERSAND_CONCAT_SQL = "' || '&' || '";
    /**
     * Each '&' in a quoted string value is rewritten as ' || '&' || ', so A&B becomes A' || '&' ||
     * 'B inside the quotes. Unmasking reverses this.
     */
    private static final String AMPERSAND_CONCAT_MASK = "&";


    /**
     * Replaces '?' placeholders in the SQL query with formatted param values.
     * If params is null and there is exactly one '?' in the query, it replaces the '?' with "NULL".
     * If the placeholder follows IN(, the param's string form is split on commas into a list of values.
     *
     * @param sql    The SQL query with '?' placeholders.
     * @param params The parameters to replace the '?' placeholders.
     * @return The SQL query with placeholders replaced by formatted values.
     */
    public String replacePlaceholders(String sql, Object... params) {
        // Calling with a bare null passes a null array. That only means something with exactly one
        // placeholder; otherwise the SQL is returned unchanged.
        if (params == null) {
            if (countBindPlaceholders(sql) != 1) {
                return sql;
            }
            params = new Object[]{null};
        }

        // Each parameter takes the next '?' outside quotes. Surplus parameters change nothing, and
        // missing ones leave their '?' in place.
        for (Object param : params) {
            // This must be checked before the replacement below, because both look at the next
            // remaining '?'.
            boolean isInClause = isNextPlaceholderInClause(sql);
            String value = isInClause ? formatInParam(param) : formatParam(param);
            sql = replaceFirstSqlPlaceholder(sql, value);
        }

        return sql;
    }

    // Counts SQL bind placeholders not inside single-quoted literals (a '?' inside quotes like 'Query?' is not counted).
    private int countBindPlaceholders(String sql) {
        int count = 0;
        for (int from = 0; from < sql.length(); ) {
            int idx = indexOfNextSqlPlaceholder(sql.substring(from));
            if (idx < 0) {
                break;
            }
            count++;
            // Restarting just after a placeholder is sound because that '?' was outside a literal,
            // so the substring also starts outside quotes.
            from += idx + 1;
        }
        return count;
    }

    // Returns the index (within sql) of the next '?' that is not inside a '...' literal; -1 if none.
    private int indexOfNextSqlPlaceholder(String sql) {
        boolean inString = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (inString) {
                if (c == '\'') {
                    // A doubled '' inside a literal is an escaped quote, so in 'Why''s?' the '?'
                    // is still part of the literal.
                    if (i + 1 < sql.length() && sql.charAt(i + 1) == '\'') {
                        i++;
                    } else {
                        inString = false;
                    }
                }
            } else if (c == '\'') {
                inString = true;
            } else if (c == '?') {
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits a string by comma, but only as separator when the comma is outside single-quoted strings.
     * Tracks '' inside quotes; used for plain lists like '10', '10h' (no extra quotes).
     */
    private List<String> splitCommaOutsideQuotes(String s) {
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder(s.length());
        boolean inString = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            current.append(c);
            if (c == '\'') {
                // Toggling on every quote means a doubled '' flips twice and leaves the state
                // unchanged. For example, 10, 'a,b' splits into 10 and 'a,b'.
                inString = !inString;
            } else if (c == ',' && !inString) {
                // Drops the separator comma that was just appended.
                current.setLength(current.length() - 1);
                parts.add(current.toString());
                current.setLength(0);
            }
        }
        // The last segment is always added, so input without commas yields one item.
        parts.add(current.toString());
        return parts;
    }

    /**
     * Splits an IN(?) parameter (after unmasking " || '&' || '") into items, separating at a quote followed by a
     * comma, or on commas as a fallback. Doubled '' are restored as single quotes in the items.
     */
    private List<String> splitInListParam(String s) {
        s = unmaskAmpersandConcat(s);
        // Masking doubled quotes first stops them being read as a closing quote followed by an
        // opening one. They are restored after splitting.
        s = s.replace("''", "FLEX_ESCAPED_SINGLE_QUOTE");
        List<String> parts = new ArrayList<>();
        int segStart = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != '\'') {
                continue;
            }
            int j = i + 1;
            while (j < s.length() && Character.isWhitespace(s.charAt(j))) {
                j++;
            }
            // Splits after a quote followed by a comma, ignoring whitespace between them. For
            // example, 'a' , 'b' gives 'a' and 'b', which are trimmed later.
            if (j < s.length() && s.charAt(j) == ',') {
                parts.add(s.substring(segStart, j));
                segStart = j + 1;
                i = j;
            }
        }
        parts.add(s.substring(segStart));
        // No quote-comma boundary was found. 10,20 has no quotes and splits on every comma; 10,
        // 'x' splits outside quotes into 10 and 'x'.
        if (parts.size() == 1 && s.indexOf(',') >= 0) {
            List<String> result;
            if (s.indexOf('\'') < 0) {
                result = splitOnPlainCommas(s);
            } else {
                result = splitCommaOutsideQuotes(s);
            }
            return restoreFlexEscapedQuotes(result);
        }
        return restoreFlexEscapedQuotes(parts);
    }

    private List<String> restoreFlexEscapedQuotes(List<String> parts) {
        return parts.stream().map(part -> part.replace("FLEX_ESCAPED_SINGLE_QUOTE", "'")).collect(Collectors.toList());
    }

    /** Fallback: no single quotes — split on all commas (cannot distinguish string vs separator). */
    private List<String> splitOnPlainCommas(String s) {
        List<String> out = new ArrayList<>();
        // Limit -1 keeps trailing empty items, so 1,2, gives 1, 2 and an empty string.
        Collections.addAll(out, s.split(",", -1));
        return out;
    }

    private String replaceFirstSqlPlaceholder(String sql, String replacement) {
        int idx = indexOfNextSqlPlaceholder(sql);
        if (idx < 0) {
            return sql;
        }
        return sql.substring(0, idx) + replacement + sql.substring(idx + 1);
    }

    /**
     * Checks if the next parameter replacement is used inside an 'in(...)' clause.
     * This is true if there is another '?' in the SQL text outside of '...' literals,
     * and the text before it ends with "IN(" once whitespace is ignored.
     *
     * @param sql the SQL text
     * @return true if the next parameter is used in an 'in(...)' clause, false otherwise
     */
    private boolean isNextPlaceholderInClause(String sql) {
        // Find the index of the next '?' that is not inside a '...' literal.
        int questionIndex = indexOfNextSqlPlaceholder(sql);
        if (questionIndex == -1) return false;

        // Only whitespace may appear between IN( and ?
        String before = sql.substring(0, questionIndex).toUpperCase().replaceAll("\\s+", "");
        // Case and whitespace are ignored, so "in ( ?" counts as IN(.
        return before.endsWith("IN(");
    }
    /**
     * Formats a parameter for 'in(...)' clause.
     * Splits its string form into items; numbers stay as they are, other items are quoted.
     */
    private String formatInParam(Object param) {
        // A null parameter becomes a single NULL and is not split.
        if (param == null) return "NULL";
        // Split the string form of the parameter
        String paramStr = param.toString();

        List<String> items = splitInListParam(paramStr);
        return items.stream()
                .map(String::trim)
                .map(this::formatInListItem)
                .collect(Collectors.joining(", "));
    }

    private String unmaskAmpersandConcat(String s) {
        return s.replace(AMPERSAND_CONCAT_SQL, AMPERSAND_CONCAT_MASK);
    }

    private String escapeAmpersand(String s) {
        return s != null ? s.replace(AMPERSAND_CONCAT_MASK, AMPERSAND_CONCAT_SQL) : null;
    }

    private String formatInListItem(String item) {
        return isNumeric(item) ? item : escapeAmpersand(CoreUtils.safeQuoteSqlParameter(item));
    }

    /**
     * Formats a parameter for the SQL query.
     * Returns a string representation of the param.
     */
    private String formatParam(Object param) {
        if (param == null) return "NULL";
        // Strings are quoted with '&' rewritten. Dates are formatted and then quoted without that
        // rewrite. Anything else is inserted unquoted via toString.
        if (param instanceof String) return escapeAmpersand(CoreUtils.safeQuoteSqlParameter(param));
        if (param instanceof Date) return CoreUtils.safeQuoteSqlParameter(MigrationGroovyUtils.formatDateForGroovy((Date) param));
        return param.toString();
    }

    private boolean isNumeric(String value) {
        // Only plain decimals count: -12 and 3.5 stay bare, while 1e3, +5 and .5 are quoted.
        return value.matches("-?\\d+(\\.\\d+)?");
    }

}
