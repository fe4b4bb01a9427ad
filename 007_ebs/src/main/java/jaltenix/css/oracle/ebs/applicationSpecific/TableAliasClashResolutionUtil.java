/*
 * Renames table aliases in a subquery's FROM clause that equal a given core alias, ignoring case.
 * It also rewrites every alias-dot reference to them in FROM join conditions, the WHERE clause,
 * the select column and the parameter column. resolveClashingAliases finds declared aliases by
 * splitting FROM at top-level commas, cutting away ON conditions, and matching a regex for a table
 * token or closing bracket followed by an alias. Each clash gets a new name not among the declared
 * or already chosen aliases. The renamed texts are returned together in ResolvedSubqueryParts.
 */
package jaltenix.css.oracle.ebs.applicationSpecific;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TableAliasClashResolutionUtil {

    /**
     * Padded with spaces so phrase searches on uppercased segments only hit whole words.
     */
    private static final String KEYWORD_ON = " ON ";
    private static final String KEYWORD_JOIN = " JOIN ";
    private static final String DFF_ALIAS_PREFIX = "dff";
    private static final String FALLBACK_ALIAS_PREFIX = "css_dff_";
    /**
     * What may follow an alias declaration: a JOIN, optionally preceded by INNER, LEFT, RIGHT,
     * FULL (with optional OUTER) or CROSS; an ON; or the end of the segment.
     */
    private static final String JOIN_SUFFIX_PATTERN =
        "(\\s+(?:(?:INNER\\s+|(?:LEFT|RIGHT|FULL)\\s+(?:OUTER\\s+)?|CROSS\\s+)?JOIN\\b|\\s+ON\\b)|\\s*$)";

    private TableAliasClashResolutionUtil() {
    }

    /** The FROM/WHERE/SELECT/parameter columns after clashing table aliases have been renamed. */
    public record ResolvedSubqueryParts(String fromClause, String whereClause, String selectColumn, String parameterColumn) {

        /**
         * Builds parts that hold the inputs as given, for the cases where nothing is renamed.
         */
        public static ResolvedSubqueryParts unchanged(String fromClause, String whereClause, String selectColumn, String parameterColumn) {
            return new ResolvedSubqueryParts(fromClause, whereClause, selectColumn, parameterColumn);
        }
    }

    /**
     * Renames FROM aliases that match the core alias, updating all alias references in the same parsed parts.
     */
    public static ResolvedSubqueryParts resolveClashingAliases(
        String fromClause,
        String whereClause,
        String selectColumn,
        String parameterColumn,
        String coreAlias
    ) {
        // With no core alias or no FROM clause nothing can clash, so all four inputs come back as
        // given.
        if (FlexCommonUtils.isEmpty(coreAlias) || FlexCommonUtils.isEmpty(fromClause)) {
            return ResolvedSubqueryParts.unchanged(fromClause, whereClause, selectColumn, parameterColumn);
        }

        List<String> fromAliases = extractTableAliasesFromFromClause(fromClause);
        Set<String> clashingAliases = new LinkedHashSet<>();
        for (String alias: fromAliases) {
            // Aliases are compared ignoring case, so h and H both clash with core alias h, and
            // each is renamed separately.
            if (aliasesEqual(alias, coreAlias)) {
                clashingAliases.add(alias);
            }
        }

        if (clashingAliases.isEmpty()) {
            return ResolvedSubqueryParts.unchanged(fromClause, whereClause, selectColumn, parameterColumn);
        }

        // Every declared alias is reserved so that a new name never duplicates one already in
        // FROM.
        Set<String> reservedAliases = new LinkedHashSet<>(fromAliases);
        String resolvedFromClause = fromClause;
        String resolvedWhereClause = whereClause;
        String resolvedSelectColumn = selectColumn;
        String resolvedParameterColumn = parameterColumn;

        for (String alias: clashingAliases) {
            String resolvedAlias = resolveRenamedAlias(alias, reservedAliases);
            // Reserving each chosen name keeps later clashes from picking the same one.
            reservedAliases.add(resolvedAlias);

            // Example: with core alias h, FROM hz_parties h, fnd x and WHERE h.id = x.id become
            // FROM hz_parties dffh, fnd x and WHERE dffh.id = x.id.
            resolvedFromClause = renameTableAliasInFromClause(resolvedFromClause, alias, resolvedAlias);
            resolvedWhereClause = renameAliasReferences(resolvedWhereClause, alias, resolvedAlias);
            resolvedSelectColumn = renameAliasReferences(resolvedSelectColumn, alias, resolvedAlias);
            resolvedParameterColumn = renameAliasReferences(resolvedParameterColumn, alias, resolvedAlias);
        }

        return new ResolvedSubqueryParts(resolvedFromClause, resolvedWhereClause, resolvedSelectColumn, resolvedParameterColumn);
    }

    /** Collects every table alias declared in the given FROM clause. */
    static List<String> extractTableAliasesFromFromClause(String fromClause) {
        // The LinkedHashSet drops exact duplicates while keeping first-seen order.
        LinkedHashSet<String> aliases = new LinkedHashSet<>();
        if (FlexCommonUtils.isEmpty(fromClause)) {
            return new ArrayList<>();
        }

        for (String segment: SimpleSqlQueryParsingUtil.splitTopLevelByComma(fromClause)) {
            for (String alias: extractTableAliasesFromSegment(segment.trim())) {
                aliases.add(alias);
            }
        }
        return new ArrayList<>(aliases);
    }

    private static List<String> extractTableAliasesFromSegment(String segment) {
        List<String> aliases = new ArrayList<>();
        if (FlexCommonUtils.isEmpty(segment)) {
            return aliases;
        }

        // Example: hz h JOIN t x ON h.id = x.id is cut to hz h JOIN t x, and the regex then yields
        // h and x.
        String tableSegment = stripOnClause(segment);
        Matcher matcher = createTableAliasDeclarationPattern(null).matcher(tableSegment);
        while (matcher.find()) {
            String alias = matcher.group(2);
            if (FlexCommonUtils.isNotEmpty(alias)) {
                aliases.add(alias);
            }
        }
        return aliases;
    }

    /**
     * Removes each top-level ON condition from a join chain, keeping the table parts. Indexes come
     * from the uppercased copy but cut the original text, which has the same length. After an ON,
     * the text from the next top-level JOIN is processed recursively, so A a JOIN B b ON c1 JOIN C
     * c ON c2 becomes A a JOIN B b JOIN C c. A join-type word before that later JOIN is dropped
     * along with the condition.
     */
    private static String stripOnClause(String segment) {
        String upperSegment = SimpleSqlQueryParsingUtil.toUpperSameLength(segment);
        int onIndex = SimpleSqlQueryParsingUtil.findTopLevelPhraseIndex(upperSegment, KEYWORD_ON, 0);
        if (onIndex > 0) {
            String tablePart = segment.substring(0, onIndex).trim();
            int joinIndex = SimpleSqlQueryParsingUtil.findTopLevelPhraseIndex(upperSegment, KEYWORD_JOIN, onIndex + KEYWORD_ON.length());
            if (joinIndex > 0) {
                return tablePart + " " + stripOnClause(segment.substring(joinIndex + 1));
            }
            return tablePart;
        }
        return segment;
    }

    /**
     * Group 1 is the table token (a name that may contain dots, $, #, @ or double quotes) or a
     * closing bracket, together with the whitespace after it. With a null alias, any word is
     * captured as group 2 and the suffix is group 3. With a given alias, quoted literally, the
     * suffix becomes group 2. Matching ignores case.
     */
    private static Pattern createTableAliasDeclarationPattern(String alias) {
        String aliasPattern = alias == null ? "(\\w+)" : Pattern.quote(alias);
        return Pattern.compile("(?i)((?:\\)|[\\w.$#@\"]+)\\s+)" + aliasPattern + JOIN_SUFFIX_PATTERN);
    }

    /**
     * Segments are trimmed and rejoined with a comma and one space, so the original spacing around
     * commas is not kept.
     */
    private static String renameTableAliasInFromClause(String fromClause, String alias, String resolvedAlias) {
        List<String> renamedSegments = new ArrayList<>();
        Pattern tableAliasPattern = createTableAliasDeclarationPattern(alias);

        for (String segment: SimpleSqlQueryParsingUtil.splitTopLevelByComma(fromClause)) {
            renamedSegments.add(renameTableAliasesInSegment(segment.trim(), alias, tableAliasPattern, resolvedAlias));
        }

        return String.join(", ", renamedSegments);
    }

    /**
     * Renames the alias declaration in one comma segment, and its alias-dot references inside ON
     * conditions. The text after the first top-level ON is split into two parts: the condition,
     * kept in onSuffix with its leading space, and any later JOIN chain, renamed recursively in
     * joinSuffix. The pieces are then joined back in their original order.
     */
    private static String renameTableAliasesInSegment(
        String segment,
        String alias,
        Pattern tableAliasPattern,
        String resolvedAlias
    ) {
        if (FlexCommonUtils.isEmpty(segment)) {
            return segment;
        }

        String onSuffix = "";
        String joinSuffix = "";
        int onIndex = SimpleSqlQueryParsingUtil.findTopLevelPhraseIndex(SimpleSqlQueryParsingUtil.toUpperSameLength(segment), KEYWORD_ON, 0);
        if (onIndex > 0) {
            int joinIndex = SimpleSqlQueryParsingUtil.findTopLevelPhraseIndex(SimpleSqlQueryParsingUtil.toUpperSameLength(segment), KEYWORD_JOIN, onIndex + KEYWORD_ON.length());
            if (joinIndex > 0) {
                joinSuffix = renameTableAliasesInSegment(segment.substring(joinIndex + 1), alias, tableAliasPattern, resolvedAlias);
                segment = segment.substring(0, joinIndex + 1);
            }
            onSuffix = segment.substring(onIndex);
            segment = segment.substring(0, onIndex).trim();
        }

        Matcher matcher = tableAliasPattern.matcher(segment);
        StringBuilder renamedSegment = new StringBuilder();
        while (matcher.find()) {
            // Rebuilds the match as table token, new alias and the unchanged JOIN, ON or end
            // suffix. quoteReplacement makes any $ or backslash in the text literal.
            matcher.appendReplacement(renamedSegment, Matcher.quoteReplacement(matcher.group(1) + resolvedAlias + matcher.group(2)));
        }
        matcher.appendTail(renamedSegment);

        if (FlexCommonUtils.isNotEmpty(onSuffix)) {
            onSuffix = renameAliasReferences(onSuffix, alias, resolvedAlias);
        }
        return renamedSegment + onSuffix + joinSuffix;
    }

    /**
     * Replaces each alias-dot reference with the new alias plus a dot, and copies literals
     * unchanged. Example: with alias h and new alias dffh, H.id = 'h.x' AND gh.y = 1 becomes
     * dffh.id = 'h.x' AND gh.y = 1. The literal is skipped, and gh.y is left alone because its h
     * follows a word character.
     */
    private static String renameAliasReferences(String sql, String alias, String resolvedAlias) {
        if (FlexCommonUtils.isEmpty(sql)) {
            return sql;
        }

        String replacement = resolvedAlias + ".";
        StringBuilder result = new StringBuilder();
        int index = 0;

        while (index < sql.length()) {
            int afterLiteral = SimpleSqlQueryParsingUtil.skipStringLiteral(sql, index);
            if (afterLiteral > index) {
                result.append(sql, index, afterLiteral);
                index = afterLiteral;
                continue;
            }

            if (matchesAliasReference(sql, index, alias)) {
                result.append(replacement);
                index += alias.length() + 1;
                continue;
            }

            result.append(sql.charAt(index));
            index++;
        }

        return result.toString();
    }

    /**
     * True when alias, ignoring case, starts at index, is not preceded by a letter, digit or
     * underscore, and is followed by a dot.
     */
    private static boolean matchesAliasReference(String sql, int index, String alias) {
        if (index > 0 && isWordCharacter(sql.charAt(index - 1))) {
            return false;
        }

        // Ensures a character after the alias exists before the dot check reads it.
        if (index + alias.length() >= sql.length()) {
            return false;
        }

        if (!sql.regionMatches(true, index, alias, 0, alias.length())) {
            return false;
        }

        return sql.charAt(index + alias.length()) == '.';
    }

    private static boolean isWordCharacter(char value) {
        return Character.isLetterOrDigit(value) || value == '_';
    }

    /**
     * A null on either side never counts as equal.
     */
    private static boolean aliasesEqual(String leftAlias, String rightAlias) {
        return leftAlias != null && rightAlias != null && leftAlias.equalsIgnoreCase(rightAlias);
    }

    /**
     * Tries dff plus the alias, then css_dff_ plus the alias, then css_dff_ plus the alias and 2,
     * 3 and so on. It takes the first candidate not already present, ignoring case. Example: alias
     * h with h and dffh reserved gives css_dff_h.
     */
    private static String resolveRenamedAlias(String alias, Set<String> existingAliases) {
        String primaryCandidate = DFF_ALIAS_PREFIX + alias;
        if (!aliasExists(existingAliases, primaryCandidate)) {
            return primaryCandidate;
        }

        String fallbackCandidate = FALLBACK_ALIAS_PREFIX + alias;
        if (!aliasExists(existingAliases, fallbackCandidate)) {
            return fallbackCandidate;
        }

        int suffix = 2;
        String numberedCandidate;
        do {
            numberedCandidate = FALLBACK_ALIAS_PREFIX + alias + suffix;
            suffix++;
        } while (aliasExists(existingAliases, numberedCandidate));
        return numberedCandidate;
    }

    /**
     * The set compares exactly, so a case-insensitive check has to scan every entry.
     */
    private static boolean aliasExists(Set<String> existingAliases, String candidateAlias) {
        for (String existingAlias: existingAliases) {
            if (aliasesEqual(existingAlias, candidateAlias)) {
                return true;
            }
        }
        return false;
    }
}
