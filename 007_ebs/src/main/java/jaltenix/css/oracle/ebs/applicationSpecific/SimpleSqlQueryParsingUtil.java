/*
 * Splits a single SQL SELECT statement, or a UNION of several, into select items and the texts of
 * its FROM, WHERE and ORDER BY clauses. parse first collapses UNION ALL to UNION. Every search
 * then runs on an uppercased copy of the same length, so the indexes it finds can cut the
 * original-case text directly. Keyword searches only accept hits outside parentheses and string
 * literals: skipStringLiteral jumps over quoted text, and a running depth counter tracks brackets.
 * The comma splitters and the phrase search are also used by TableAliasClashResolutionUtil.
 */
package jaltenix.css.oracle.ebs.applicationSpecific;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.jspecify.annotations.NonNull;

public class SimpleSqlQueryParsingUtil {

    /**
     * Keywords are uppercase and matched case-sensitively, so callers must search the uppercased
     * copy made by toUpperSameLength.
     */
    protected static final String KEYWORD_SELECT = "SELECT";
    protected static final String KEYWORD_FROM = "FROM";
    protected static final String KEYWORD_WHERE = "WHERE";
    protected static final String KEYWORD_ORDER = "ORDER";
    protected static final String KEYWORD_BY = "BY";
    protected static final String KEYWORD_UNION = "UNION";

    /**
     * A plain query fills the first four fields and leaves unions null. A UNION query fills only
     * unions, with one entry per branch. A query without a top-level FROM carries only
     * selectItems.
     */
    public record SqlQueryParts(List<String> selectItems, String from, String where, String orderBy, List<SqlQueryParts> unions) {}

    /**
     * Returns null for empty input, or when SELECT or FROM occurs nowhere in the text. That test
     * is a plain substring check, not a word or top-level match.
     */
    @Nullable
    public static SqlQueryParts parse(String pRawSql) {
        if (FlexCommonUtils.isEmpty(pRawSql)) {
            return null;
        }

        // Collapse "union all" into "union" for our analysis
        String sql = pRawSql.replaceAll("(?i)union\\s+all", "union").trim();
        // Uppercased after the UNION ALL collapse, so both strings have the same length and the
        // same index positions.
        String upperSql = toUpperSameLength(sql);

        if (!upperSql.contains(KEYWORD_SELECT) || !upperSql.contains(KEYWORD_FROM)) {
            return null;
        }

        int selectIndex = upperSql.indexOf(KEYWORD_SELECT);

        // Only a UNION that is outside parentheses and literals, and comes after the first SELECT,
        // makes this a union query. One inside a subquery leaves the statement whole.
        int unionIndex = findTopLevelKeywordIndex(upperSql, KEYWORD_UNION, selectIndex);

        if (unionIndex != -1) {
            return getUnionQueryParts(sql);
        } else {
            return getSqlQueryParts(sql);
        }
    }

    /** Uppercases char by char, independent of the default locale, keeping every index aligned. */
    protected static String toUpperSameLength(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toUpperCase(chars[i]);
        }
        return new String(chars);
    }

    /**
     * Cuts the text into branches at each top-level UNION and parses each branch on its own.
     * Example: for SELECT a FROM t UNION SELECT b FROM u, the UNION is at 16 and the first branch
     * is SELECT a FROM t with a trailing space. The next SELECT is found at 22, and since no
     * further UNION follows, the rest becomes the second branch.
     */
    private static SqlQueryParts getUnionQueryParts(String sql) {

        String upperSql = toUpperSameLength(sql);

        int selectIndex = upperSql.indexOf(KEYWORD_SELECT);

        int unionIndex = findTopLevelKeywordIndex(upperSql, KEYWORD_UNION, selectIndex);

        List<SqlQueryParts> unions = new ArrayList<>();
    
        while (unionIndex != -1 && selectIndex < unionIndex) {
            String unionSelect = sql.substring(selectIndex, unionIndex);
            unions.add(getSqlQueryParts(unionSelect));
            // The next branch starts at the first top-level SELECT after the UNION keyword. When
            // none is found, both indexes become -1 and the loop ends.
            selectIndex = findTopLevelKeywordIndex(upperSql, KEYWORD_SELECT, unionIndex + KEYWORD_UNION.length());
            unionIndex = selectIndex == -1 ? -1 : findTopLevelKeywordIndex(upperSql, KEYWORD_UNION, selectIndex);
        }
        // The last branch runs to the end of the text, so an ORDER BY after it is parsed as part
        // of that branch.
        if (selectIndex != -1) {
            String unionSelect = sql.substring(selectIndex);
            unions.add(getSqlQueryParts(unionSelect));
        }

        // Select items and clause texts are null here; the branches are read from unions.
        return new SqlQueryParts(null, null, null, null, unions);
    }

    /**
     * Expects text that contains SELECT. Example: SELECT a, b FROM t WHERE x = 1 ORDER BY a gives
     * items [a, b], from t, where x = 1 and orderBy a, each trimmed. A missing WHERE or ORDER BY
     * comes back as null.
     */
    @NonNull
    private static SqlQueryParts getSqlQueryParts(String sql) {

        String upperSql = toUpperSameLength(sql);
        int selectIndex = upperSql.indexOf(KEYWORD_SELECT);

        int fromIndex = findTopLevelKeywordIndex(upperSql, KEYWORD_FROM, selectIndex + KEYWORD_SELECT.length());
        // Without a top-level FROM, everything after SELECT is treated as the select list.
        if (fromIndex == -1) {
            return new SqlQueryParts(getSelectItems(sql.substring(selectIndex + KEYWORD_SELECT.length()).trim()), null, null, null, null);
        }
        int whereIndex = findTopLevelKeywordIndex(upperSql, KEYWORD_WHERE, fromIndex + KEYWORD_FROM.length());
        // ORDER BY is searched after WHERE when present, otherwise after FROM, so a match inside
        // the select list is never taken.
        int orderByIndex = findTopLevelOrderByIndex(upperSql, whereIndex == -1 ? fromIndex + KEYWORD_FROM.length() : whereIndex + KEYWORD_WHERE.length());

        String selectClause = sql.substring(selectIndex + KEYWORD_SELECT.length(), fromIndex).trim();
        List<String> selectColumns = getSelectItems(selectClause);
        // The clause starts after BY, however much whitespace separates ORDER and BY.
        String orderByClause = orderByIndex != -1 ? sql.substring(orderByKeywordEndIndex(sql, orderByIndex)).trim() : null;
        // The FROM or WHERE text ends at ORDER BY when present, otherwise at the end of the text.
        int orderByOrEndOfStringIndex = orderByIndex != -1 ? orderByIndex : sql.length();

        String fromClause;
        String whereClause;

        if (whereIndex == -1) {
            fromClause = sql.substring(fromIndex + KEYWORD_FROM.length(), orderByOrEndOfStringIndex).trim();
            whereClause = null;
        } else {
            fromClause = sql.substring(fromIndex + KEYWORD_FROM.length(), whereIndex).trim();
            whereClause = sql.substring(whereIndex + KEYWORD_WHERE.length(), orderByOrEndOfStringIndex).trim();
        }

        return new SqlQueryParts(selectColumns, fromClause, whereClause, orderByClause, null);
    }

    /**
     * Splits a select list at commas that sit outside parentheses, single-quoted literals and
     * backslash-quote runs, trimming each item. Example: a, nvl(b, 'x,y'), 'it''s' yields a,
     * nvl(b, 'x,y') and 'it''s'. Two adjacent commas produce an empty item.
     */
    protected static List<String> getSelectItems(String selectClause) {

        StringBuilder currentColumn = new StringBuilder();
        List<String> columns = new ArrayList<>();
        int level = 0;
        boolean inQuote = false;
        boolean inEscapedDoubleQuote = false;

        for (int charIndex = 0; charIndex < selectClause.length(); charIndex++) {
            char currChar = selectClause.charAt(charIndex);

            // Inside a backslash-quote run, every character is copied until the closing
            // backslash-quote pair, which is copied too.
            if (inEscapedDoubleQuote) {
                currentColumn.append(currChar);
                if (currChar == '\\' && charIndex + 1 < selectClause.length() && selectClause.charAt(charIndex + 1) == '"') {
                    currentColumn.append('"');
                    charIndex++;
                    inEscapedDoubleQuote = false;
                }
                continue;
            }

            if (inQuote) {
                currentColumn.append(currChar);
                if (currChar == '\'') {
                    // A doubled quote is an escaped quote inside the literal, so both characters
                    // are copied and the literal stays open.
                    if (charIndex + 1 < selectClause.length() && selectClause.charAt(charIndex + 1) == '\'') {
                        currentColumn.append('\'');
                        charIndex++;
                    } else {
                        inQuote = false;
                    }
                }
                continue;
            }

            if (currChar == '\\' && charIndex + 1 < selectClause.length() && selectClause.charAt(charIndex + 1) == '"') {
                inEscapedDoubleQuote = true;
                currentColumn.append(currChar);
                currentColumn.append('"');
                charIndex++;
                continue;
            }

            if (currChar == '\'') {
                inQuote = true;
                currentColumn.append(currChar);
                continue;
            }

            if (currChar == '(') {
                level++;
            }
            if (currChar == ')') {
                level--;
            }

            // Parenthesis depth is updated before this test, so commas in function arguments or
            // subqueries stay inside the current item.
            if (currChar == ',' && level == 0) {
                // We are at the end of a column.
                columns.add(currentColumn.toString().trim());
                currentColumn.setLength(0); } else {
                currentColumn.append(currChar);
            }
        }

        // Add the last column, which is not followed by a comma
        if (currentColumn.length() > 0) {
            columns.add(currentColumn.toString().trim());
        }
        return columns;
    }

    /**
     * Same top-level comma split as getSelectItems, but without backslash-quote handling and
     * without trimming, so callers trim each segment. Input for which FlexCommonUtils.isEmpty is
     * true returns an empty list.
     */
    protected static List<String> splitTopLevelByComma(String value) {
        List<String> segments = new ArrayList<>();
        if (FlexCommonUtils.isEmpty(value)) {
            return segments;
        }

        StringBuilder currentSegment = new StringBuilder();
        int nestingLevel = 0;
        boolean inQuote = false;

        for (int index = 0; index < value.length(); index++) {
            char currentChar = value.charAt(index);

            if (inQuote) {
                currentSegment.append(currentChar);
                if (currentChar == '\'' && index + 1 < value.length() && value.charAt(index + 1) == '\'') {
                    currentSegment.append('\'');
                    index++;
                } else if (currentChar == '\'') {
                    inQuote = false;
                }
                continue;
            }

            if (currentChar == '\'') {
                inQuote = true;
                currentSegment.append(currentChar);
                continue;
            }

            if (currentChar == '(') {
                nestingLevel++;
            } else if (currentChar == ')') {
                nestingLevel--;
            }

            if (currentChar == ',' && nestingLevel == 0) {
                segments.add(currentSegment.toString());
                currentSegment.setLength(0);
            } else {
                currentSegment.append(currentChar);
            }
        }

        if (currentSegment.length() > 0) {
            segments.add(currentSegment.toString());
        }

        return segments;
    }

    /**
     * Returns the index just past a literal that starts at index, or index itself when none starts
     * there; scanners treat a larger result as a literal to jump over. Handles single-quoted text,
     * with doubled quotes as escapes, and runs bounded by backslash-quote pairs. Example: at the
     * first quote of 'a''b' x, it returns 6, the index of the space after the literal.
     */
    protected static int skipStringLiteral(String sql, int index) {
        if (index >= sql.length()) {
            return index;
        }

        char c = sql.charAt(index);
        if (c == '\'') {
            // A quote directly after a letter or digit is not taken as the start of a literal, so
            // it is stepped over like any other character.
            if (index > 0 && Character.isLetterOrDigit(sql.charAt(index - 1))) {
                return index;
            }
            index++;
            while (index < sql.length()) {
                if (sql.charAt(index) == '\'') {
                    if (index + 1 < sql.length() && sql.charAt(index + 1) == '\'') {
                        index += 2;
                    } else {
                        return index + 1;
                    }
                } else {
                    index++;
                }
            }
            // An unterminated single-quoted literal consumes the rest of the text.
            return index;
        }

        if (c == '\\' && index + 1 < sql.length() && sql.charAt(index + 1) == '"') {
            index += 2;
            while (index + 1 < sql.length()) {
                if (sql.charAt(index) == '\\' && sql.charAt(index + 1) == '"') {
                    return index + 2;
                }
                index++;
            }
            return index;
        }

        return index;
    }

    /**
     * Returns the index of the O of the first ORDER BY at bracket depth zero from start, or -1.
     * Expects uppercased text. ORDER must not follow a letter or digit, any whitespace may
     * separate it from BY, and BY must not be followed by a letter or digit. Depth counts only
     * brackets seen from start onward.
     */
    protected static int findTopLevelOrderByIndex(String sql, int start) {
        if (!sql.contains(KEYWORD_ORDER)) {
            return -1;
        }

        int level = 0;
        for (int charIndex = start; charIndex < sql.length(); charIndex++) {
            int afterLiteral = skipStringLiteral(sql, charIndex);
            if (afterLiteral > charIndex) {
                // The loop increment adds one, so stepping back by one resumes at the first
                // character after the literal.
                charIndex = afterLiteral - 1;
                continue;
            }

            char currChar = sql.charAt(charIndex);
            if (currChar == '(') {
                level++;
            }
            if (currChar == ')') {
                level--;
            }

            if (level == 0 && sql.startsWith(KEYWORD_ORDER, charIndex)
                    && (charIndex == 0 || !Character.isLetterOrDigit(sql.charAt(charIndex - 1)))) {
                int afterOrder = charIndex + KEYWORD_ORDER.length();
                while (afterOrder < sql.length() && Character.isWhitespace(sql.charAt(afterOrder))) {
                    afterOrder++;
                }
                if (sql.startsWith(KEYWORD_BY, afterOrder)
                        && (afterOrder + KEYWORD_BY.length() >= sql.length()
                            || !Character.isLetterOrDigit(sql.charAt(afterOrder + KEYWORD_BY.length())))) {
                    return charIndex;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the index just after the BY of an ORDER BY that starts at orderByStart. Example: for
     * ORDER  BY x at 0, the whitespace ends at 7 and the result is 9, so trimming the rest yields
     * x.
     */
    protected static int orderByKeywordEndIndex(String sql, int orderByStart) {
        int afterOrder = orderByStart + KEYWORD_ORDER.length();
        while (afterOrder < sql.length() && Character.isWhitespace(sql.charAt(afterOrder))) {
            afterOrder++;
        }
        return afterOrder + KEYWORD_BY.length();
    }

    /**
     * Returns the first index from start where keyword sits at bracket depth zero, outside
     * literals, with no letter or digit directly before or after it (the ends of the text also
     * count as boundaries). Returns -1 if there is none. Matching is case-sensitive, so pass
     * uppercased text.
     */
    protected static int findTopLevelKeywordIndex(String sql, String keyword, int start) {
        // Quick exit when the keyword occurs nowhere, before the character-by-character scan.
        if (!sql.contains(keyword)) {
            return -1;
        }

        int level = 0;
        for (int charIndex = start; charIndex < sql.length(); charIndex++) {
            int afterLiteral = skipStringLiteral(sql, charIndex);
            if (afterLiteral > charIndex) {
                charIndex = afterLiteral - 1;
                continue;
            }

            char currChar = sql.charAt(charIndex);
            if (currChar == '(') {
                level++;
            }
            if (currChar == ')') {
                level--;
            }

            if (level == 0 && sql.startsWith(keyword, charIndex)
                    && (charIndex == 0 || !Character.isLetterOrDigit(sql.charAt(charIndex - 1)))
                    && (charIndex + keyword.length() >= sql.length()
                        || !Character.isLetterOrDigit(sql.charAt(charIndex + keyword.length())))) {
                return charIndex;
            }
        }

        return -1;
    }

    /**
     * Like findTopLevelKeywordIndex but without word-boundary checks. Callers pass phrases padded
     * with spaces, such as " ON ", to get the same effect. An empty phrase returns -1.
     */
    protected static int findTopLevelPhraseIndex(String sql, String phrase, int start) {
        if (FlexCommonUtils.isEmpty(phrase) || !sql.contains(phrase)) {
            return -1;
        }

        int level = 0;
        // The bound stops the scan where the phrase could no longer fit in the rest of the text.
        for (int charIndex = start; charIndex <= sql.length() - phrase.length(); charIndex++) {
            int afterLiteral = skipStringLiteral(sql, charIndex);
            if (afterLiteral > charIndex) {
                charIndex = afterLiteral - 1;
                continue;
            }

            char currChar = sql.charAt(charIndex);
            if (currChar == '(') {
                level++;
            }
            if (currChar == ')') {
                level--;
            }

            if (level == 0 && sql.startsWith(phrase, charIndex)) {
                return charIndex;
            }
        }

        return -1;
    }
}
