/*
 * Splits the SQL text of a profile option validation into select, into, from and where clauses. It
 * also picks the select expressions that feed the into-targets VISIBLEOPTIONVALUE and
 * PROFILEOPTIONVALUE, compared by their letters. parse first preprocesses the text: it cuts the
 * text to the first top-level SELECT, removes block comments and a leading DISTINCT/UNIQUE,
 * unescapes \' \( \), strips trailing COLUMN/TITLE/HEADING metadata and a final quote, and folds
 * UNION ALL into UNION. A top-level UNION splits the query into branches, each parsed by
 * parseBranch; otherwise a single branch is parsed. Keyword positions are found in a same-length
 * upper-cased copy, so they index the original text directly.
 */
package jaltenix.css.oracle.ebs.applicationSpecific;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.jspecify.annotations.NonNull;

public final class ProfileOptionSqlValidationQueryParsingUtil {

    private static final String KEYWORD_INTO = "INTO";

    /**
     * Into-targets are compared after removing every non-letter, so both :visible_option_value and
     * VISIBLE_OPTION_VALUE match this form.
     */
    private static final String CANON_VISIBLE = "VISIBLEOPTIONVALUE";
    private static final String CANON_PROFILE = "PROFILEOPTIONVALUE";

    /** Trailing metadata lines (`COLUMN =`, `TITLE =`, `HEADING =`). */
    private static final Pattern TRAILING_META_LINE = Pattern.compile("(?im)^\\s*(COLUMN|TITLE|HEADING)\\s*=.*$");

    /** Same tokens starting inside a closing {@code "} (e.g. {@code "COLUMN = Label"}). */
    private static final Pattern TRAILING_META_INLINE = Pattern.compile("(?is)\"\\s*(COLUMN|TITLE|HEADING)\\s*=.*$");

    /**
     * For a single query, unions is null. For a union query only unions is set and every other
     * component is null. The two expression components stay null unless an INTO clause names the
     * matching target.
     */
    public record ProfileOptionSqlValidationParts(String select, String into, String from, String where, String visibleOptionValueSelectExpression, String profileOptionValueSelectExpression, List<ProfileOptionSqlValidationParts> unions) {
    }

    @Nullable
    public static ProfileOptionSqlValidationParts parse(String pRawSql) {
        if (FlexCommonUtils.isEmpty(pRawSql)) {
            return null;
        }
        String sql = preprocess(pRawSql);
        if (sql == null) {
            return null;
        }
        String upperSql = SimpleSqlQueryParsingUtil.toUpperSameLength(sql);
        // Quick rejection before the keyword scans: without both keywords anywhere, no branch can
        // be parsed.
        if (!upperSql.contains("SELECT") || !upperSql.contains("FROM")) {
            return null;
        }

        int selectIndex = SimpleSqlQueryParsingUtil.findTopLevelKeywordIndex(upperSql, "SELECT", 0);
        if (selectIndex == -1) {
            return null;
        }

        // A top-level UNION anywhere after the first SELECT switches the whole query to
        // branch-by-branch parsing.
        int unionIndex = SimpleSqlQueryParsingUtil.findTopLevelKeywordIndex(upperSql, "UNION", selectIndex);
        if (unionIndex != -1) {
            return getUnionQueryParts(sql, upperSql);
        }

        return parseBranch(sql, false);
    }

    @Nullable
    private static ProfileOptionSqlValidationParts getUnionQueryParts(String sql, String upperSql) {
        int selectIndex = SimpleSqlQueryParsingUtil.findTopLevelKeywordIndex(upperSql, "SELECT", 0);
        // Each pass takes the text from one SELECT up to the next top-level UNION; the next SELECT
        // is searched after the UNION keyword. Example: SELECT a INTO :x FROM t UNION SELECT b
        // INTO :y FROM u gives the branch SELECT a INTO :x FROM t here, and the tail below gives
        // the second branch.
        int unionIndex = SimpleSqlQueryParsingUtil.findTopLevelKeywordIndex(upperSql, "UNION", selectIndex);
        List<ProfileOptionSqlValidationParts> unions = new ArrayList<>();

        while (unionIndex != -1 && selectIndex < unionIndex) {
            String unionSelect = sql.substring(selectIndex, unionIndex).trim();
            ProfileOptionSqlValidationParts branch = parseBranch(unionSelect, true);
            if (branch == null) {
                // One unparseable branch makes the whole result null rather than returning a
                // partial list.
                return null;
            }
            unions.add(branch);
            selectIndex = SimpleSqlQueryParsingUtil.findTopLevelKeywordIndex(upperSql, "SELECT", unionIndex + "UNION".length());
            unionIndex = SimpleSqlQueryParsingUtil.findTopLevelKeywordIndex(upperSql, "UNION", selectIndex);
        }

        if (selectIndex != -1) {
            // Text after the last UNION, which the loop never reaches because no UNION follows it.
            String unionSelect = sql.substring(selectIndex).trim();
            ProfileOptionSqlValidationParts branch = parseBranch(unionSelect, true);
            if (branch == null) {
                return null;
            }
            unions.add(branch);
        }
        // a union query does not contain the sql directly but the sql is split into multiple parts
        return new ProfileOptionSqlValidationParts(null, null, null, null, null, null, unions);
    }

    @Nullable
    private static ProfileOptionSqlValidationParts parseBranch(String sql, boolean entireSqlIsUnion) {
        String upper = SimpleSqlQueryParsingUtil.toUpperSameLength(sql);
        int selectIndex = SimpleSqlQueryParsingUtil.findTopLevelKeywordIndex(upper, "SELECT", 0);
        if (selectIndex == -1) {
            return null;
        }
        int fromIndex = SimpleSqlQueryParsingUtil.findTopLevelKeywordIndex(upper, "FROM", selectIndex + "SELECT".length());
        if (fromIndex == -1) {
            return null;
        }
        int intoIndex = SimpleSqlQueryParsingUtil.findTopLevelKeywordIndex(upper, KEYWORD_INTO, selectIndex + "SELECT".length());
        // INTO counts only when it appears before FROM.
        boolean hasIntoClause = intoIndex != -1 && intoIndex < fromIndex;

        String selectClause = sql.substring(selectIndex + "SELECT".length(), hasIntoClause ? intoIndex : fromIndex).trim();
        String intoClause = hasIntoClause ? sql.substring(intoIndex + KEYWORD_INTO.length(), fromIndex).trim() : null;

        String fromClause;
        String whereClause;
        int afterFrom = fromIndex + "FROM".length();

        // A union branch with INTO keeps everything after FROM as the FROM clause, without a WHERE clause
        if (entireSqlIsUnion && hasIntoClause) {
            fromClause = stripTrailingOrderBy(sql.substring(afterFrom).trim());
            whereClause = null;
        } else {
            int whereIndex = SimpleSqlQueryParsingUtil.findTopLevelKeywordIndex(upper, "WHERE", afterFrom);
            // ORDER BY is searched after WHERE, or after FROM when there is no WHERE, and ends the
            // last clause. Example: SELECT a FROM t WHERE x = 1 ORDER BY a gives from "t" and
            // where "x = 1".
            int orderByIndex = SimpleSqlQueryParsingUtil.findTopLevelOrderByIndex(upper, whereIndex == -1 ? afterFrom : whereIndex + "WHERE".length());
            int endIndex = orderByIndex != -1 ? orderByIndex : sql.length();

            if (whereIndex == -1) {
                fromClause = sql.substring(afterFrom, endIndex).trim();
                whereClause = null;
            } else {
                fromClause = sql.substring(afterFrom, whereIndex).trim();
                whereClause = sql.substring(whereIndex + "WHERE".length(), endIndex).trim();
            }
        }

        String visExpr = null;
        String profExpr = null;
        // The select clause stored in the record has escaped-quote label segments removed and
        // leftover commas tidied.
        String selectForRecord = normalizeSelectListAfterRemovingEscapedQuotes(selectClause);

        if (hasIntoClause) {
            // Targets pair with select items by position. Example: SELECT m.meaning, m.code INTO
            // :visible_option_value, :profile_option_value gives the visible expression m.meaning
            // and the profile expression m.code. A target position beyond the last select item
            // leaves its expression null.
            List<String> intoItems = SimpleSqlQueryParsingUtil.getSelectItems(intoClause);
            List<String> selItems = SimpleSqlQueryParsingUtil.getSelectItems(selectClause);
            int visPos = indexOfIntoTarget(intoItems, CANON_VISIBLE);
            int profPos = indexOfIntoTarget(intoItems, CANON_PROFILE);
            if (visPos >= 0 && visPos < selItems.size()) {
                visExpr = removeEscapedDoubleQuoteLiteralSegments(selItems.get(visPos)).trim();
            }
            if (profPos >= 0 && profPos < selItems.size()) {
                profExpr = removeEscapedDoubleQuoteLiteralSegments(selItems.get(profPos)).trim();
            }
        }

        return new ProfileOptionSqlValidationParts(selectForRecord, intoClause, fromClause, whereClause, visExpr, profExpr, null);
    }

    private static @NonNull String stripTrailingOrderBy(String clause) {
        String upper = SimpleSqlQueryParsingUtil.toUpperSameLength(clause);
        int ob = SimpleSqlQueryParsingUtil.findTopLevelOrderByIndex(upper, 0);
        if (ob == -1) {
            return clause;
        }
        return clause.substring(0, ob).trim();
    }

    /**
     * Returns the first matching position, or -1 when no target matches.
     */
    private static int indexOfIntoTarget(List<String> intoItems, String canonicalName) {
        for (int i = 0; i < intoItems.size(); i++) {
            if (canonicalIntoLetters(intoItems.get(i)).equals(canonicalName)) {
                return i;
            }
        }
        return -1;
    }

    private static String canonicalIntoLetters(String intoToken) {
        return SimpleSqlQueryParsingUtil.toUpperSameLength(intoToken.replaceAll("[^A-Za-z]", ""));
    }

    /**
     * Removes substrings that start with {@code \"} and end with {@code \"}
     * @param s expression from which the literal segments will be removed
     * @return string without literal segments
     */
    private static String removeEscapedDoubleQuoteLiteralSegments(String s) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            // Example: name, \"Label\", code becomes name, , code;
            // normalizeSelectListAfterRemovingEscapedQuotes then collapses the doubled comma.
            if (i + 1 < s.length() && s.charAt(i) == '\\' && s.charAt(i + 1) == '"') {
                i += 2;
                while (i + 1 < s.length()) {
                    if (s.charAt(i) == '\\' && s.charAt(i + 1) == '"') {
                        i += 2;
                        break;
                    }
                    i++;
                }
                continue;
            }
            sb.append(s.charAt(i));
            i++;
        }
        return sb.toString();
    }

    private static String normalizeSelectListAfterRemovingEscapedQuotes(String selectClause) {
        String t = removeEscapedDoubleQuoteLiteralSegments(selectClause).trim();
        // Removing labels can leave empty list slots. Example: \"Label\", code becomes , code, and
        // the leading comma is then dropped, giving code.
        t = t.replaceAll(",\\s*,+", ",");
        t = t.replaceAll("^\\s*,\\s*", "");
        return t.trim();
    }

    @Nullable
    private static String preprocess(String pRawSql) {
        // Null on blank input or when no top-level SELECT exists; parse then returns null.
        String s = pRawSql.trim();
        if (FlexCommonUtils.isEmpty(s)) {
            return null;
        }
        // There are some validations that reference a variable before the first SELECT (e.g. {@code $Code$ SELECT ... UNION ...}).
        // Strip to the first top-level SELECT so {@code contains("SELECT")} and downstream parsing match the query we analyze.
        String upper = SimpleSqlQueryParsingUtil.toUpperSameLength(s);
        int sel = SimpleSqlQueryParsingUtil.findTopLevelKeywordIndex(upper, "SELECT", 0);
        if (sel == -1) {
            return null;
        }
        s = s.substring(sel);

        // Validations may contain /* comments */; each one is replaced with a space
        s = removeBlockComments(s);
        // Dropping DISTINCT or UNIQUE keeps the first select item from starting with a keyword.
        // Example: SELECT DISTINCT a FROM t becomes SELECT a FROM t.
        s = normalizeLeadingSelectDistinctUnique(s);

        // accept `\'` (common authoring) and `'` for literals
        s = s.replace("\\'", "'");
        // accept `\(` and `\)` (common authoring) and `(` and `)`
        s = s.replace("\\(", "(");
        s = s.replace("\\)", ")");
        // Metadata is cut before the trailing-quote check, so a quote left in front of the
        // metadata is then removed.
        s = stripTrailingColumnTitleHeading(s);
        s = s.trim();
        // Removes a closing double quote left at the end of the validation text.
        if (s.endsWith("\"")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        // supports UNION and UNION ALL which are treated as the same in the code
        s = s.replaceAll("(?i)union\\s+all", "union").trim();
        return s;
    }

    private static String normalizeLeadingSelectDistinctUnique(String s) {
        // $1 keeps the original case of SELECT; only DISTINCT or UNIQUE directly after the leading
        // SELECT is removed.
        return s.replaceFirst("(?i)^(SELECT)\\s+(DISTINCT|UNIQUE)\\b\\s*", "$1 ");
    }

    private static String removeBlockComments(String s) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            if (i + 1 < s.length() && s.charAt(i) == '/' && s.charAt(i + 1) == '*') {
                int end = s.indexOf("*/", i + 2);
                if (end == -1) {
                    out.append(s.charAt(i));
                    i++;
                    continue;
                }
                out.append(' ');
                i = end + 2;
                continue;
            }
            out.append(s.charAt(i));
            i++;
        }
        return out.toString();
    }

    private static String stripTrailingColumnTitleHeading(String s) {
        int cut = -1;
        Matcher lineStart = TRAILING_META_LINE.matcher(s);
        if (lineStart.find()) {
            cut = lineStart.start();
        }
        Matcher inline = TRAILING_META_INLINE.matcher(s);
        // The earlier of the two matches wins. Example: WHERE x = 1" COLUMN = Label is cut at the
        // quote, giving WHERE x = 1.
        if (inline.find() && (cut == -1 || inline.start() < cut)) {
            cut = inline.start();
        }
        if (cut != -1) {
            return s.substring(0, cut).trim();
        }
        return s;
    }
}
