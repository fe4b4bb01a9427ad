/*
 * Produces a copy of a field's SQL metadata for use on the filter side. Each table alias in the
 * select, from and where text is renamed with an _ftr suffix, so it cannot clash with the same
 * aliases used elsewhere in the query. The aliases are read from the additional FROM clause. If
 * that clause yields none, one alias is taken from the select expression instead.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.metadata.pojo.AdditionalSql;
import jaltenix.css.core.metadata.pojo.FieldSql;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.SerializationUtils;

public final class FilterFieldSqlAliasAdjuster {

    private static final String FILTER_ALIAS_SUFFIX = "_ftr";

    private FilterFieldSqlAliasAdjuster() {
    }

    /**
     * Creates a filter-specific variant of the given field SQL with its join aliases suffixed.
     * Example: "t.? as uommeasuretype" becomes "t_ftr.? as uommeasuretype".
     *
     * @param pFieldSql Original field SQL metadata.
     * @return A copy with filter-side aliases adjusted, or the original instance when no changes are needed.
     */
    public static FieldSql adjustFilterFieldSqlAliases(final FieldSql pFieldSql) {
        // With no additional SQL there is no alias to rename, so the same instance is returned.
        if (pFieldSql == null || pFieldSql.getAdditionalSql() == null) {
            return pFieldSql;
        }

        List<String> aliases = deriveFromClauseAliases(pFieldSql.getAdditionalSql().getFrom());
        if (aliases.isEmpty()) {
            String alias = deriveFilterAlias(pFieldSql.getSelectSql());
            if (FlexCommonUtils.isEmpty(alias)) {
                return pFieldSql;
            }
            aliases = List.of(alias);
        }

        // The metadata is deep-copied through serialization, so the renames below never touch the
        // caller's instance.
        final FieldSql adjusted = SerializationUtils.clone(pFieldSql);
        final AdditionalSql additionalSql = adjusted.getAdditionalSql();
        // Each alias is renamed in all three SQL parts. For from ", uom u" the alias u gives "uom
        // u_ftr", and select "u.name" gives "u_ftr.name".
        for (String alias : aliases) {
            final String filterAlias = alias + FILTER_ALIAS_SUFFIX;
            adjusted.setSelectSql(replaceAlias(adjusted.getSelectSql(), alias, filterAlias));
            additionalSql.setFrom(replaceAlias(additionalSql.getFrom(), alias, filterAlias));
            additionalSql.setWhere(replaceAlias(additionalSql.getWhere(), alias, filterAlias));
        }

        return adjusted;
    }

    /**
     * A leading comma is dropped before splitting on commas. Each segment's alias is its last
     * space-separated word, and duplicates are kept once in first-seen order. For example ", uom
     * u, measure m" yields [u, m], while a segment with no space, such as "uom", adds nothing.
     */
    static List<String> deriveFromClauseAliases(final String pFrom) {
        if (FlexCommonUtils.isEmpty(pFrom)) {
            return List.of();
        }

        final String fromTables = pFrom.startsWith(",") ? pFrom.substring(1) : pFrom;
        final Set<String> aliases = new LinkedHashSet<>();
        for (final String tableSegment : fromTables.split(",")) {
            final String alias = extractTableAlias(tableSegment.trim());
            if (FlexCommonUtils.isNotEmpty(alias)) {
                aliases.add(alias);
            }
        }

        return new ArrayList<>(aliases);
    }

    private static String extractTableAlias(final String pTableSegment) {
        if (FlexCommonUtils.isEmpty(pTableSegment)) {
            return null;
        }

        // A segment with no space, or one that ends in a space, has no alias and yields null.
        final int lastSpace = pTableSegment.lastIndexOf(' ');
        if (lastSpace < 0 || lastSpace >= pTableSegment.length() - 1) {
            return null;
        }

        return pTableSegment.substring(lastSpace + 1).trim();
    }

    /**
     * Without parentheses, the alias is the text before the first dot, so "t.name as x" gives t.
     * No dot, or a dot in first position, gives null.
     */
    static String deriveFilterAlias(final String pSelectSql) {
        if (FlexCommonUtils.isEmpty(pSelectSql)) {
            return null;
        }

        if (pSelectSql.indexOf('(') >= 0) {
            return deriveFilterAliasFromExpression(pSelectSql);
        }

        final int firstDot = pSelectSql.indexOf('.');
        if (firstDot <= 0) {
            return null;
        }

        return pSelectSql.substring(0, firstDot);
    }

    /**
     * Uses the last dot and walks back to the nearest comma, space or open parenthesis. For
     * "nvl(a.x, b.y)" the last dot follows b, and the walk stops at the space before it, giving b.
     */
    private static String deriveFilterAliasFromExpression(final String pSelectSql) {
        final int lastDot = pSelectSql.lastIndexOf('.');
        if (lastDot <= 0) {
            return null;
        }

        int aliasStart = lastDot - 1;
        while (aliasStart >= 0) {
            final char character = pSelectSql.charAt(aliasStart);
            if (character == ',' || character == ' ' || character == '(') {
                aliasStart++;
                break;
            }

            aliasStart--;
        }

        // The walk fails in two cases, and each returns null. One is when it runs off the start
        // without finding a delimiter. The other is when the delimiter sits right before the dot,
        // leaving an empty alias.
        if (aliasStart < 0 || aliasStart >= lastDot) {
            return null;
        }

        return pSelectSql.substring(aliasStart, lastDot);
    }

    private static String replaceAlias(final String pSql, final String pAlias, final String pFilterAlias) {
        if (FlexCommonUtils.isEmpty(pSql)) {
            return pSql;
        }

        // Word boundaries make alias u match "u." and " u" but not the u inside "uom".
        // quoteReplacement keeps any $ or \ in the new alias literal.
        final Pattern pattern = Pattern.compile("\\b" + Pattern.quote(pAlias) + "\\b");
        return pattern.matcher(pSql).replaceAll(Matcher.quoteReplacement(pFilterAlias));
    }
}
