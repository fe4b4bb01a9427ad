/*
 * Prunes bind-parameter predicates out of a SQL WHERE clause so the clause can run without values
 * for those parameters. The string entry point normalizes the text (typecast colons, {template}
 * placeholders, a leading AND or WHERE), parses it with JSqlParser into an expression tree, and
 * hands the tree to a recursive cleaner that returns each node, a mutated node, or null when that
 * node must go. Each node type has its own rule for what a null child means: AND and OR keep the
 * surviving side, while comparisons, BETWEEN, IS NULL, CASE and function calls drop the whole
 * predicate. A read-only recursive scan answers whether a subtree still holds a filtered node. A
 * mode flag decides whether a subquery that loses its WHERE is dropped or kept without it.
 */
package jaltenix.css.oracle.ebs.applicationSpecific;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.JsonExpression;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.ExcludesExpression;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IncludesExpression;
import net.sf.jsqlparser.expression.operators.relational.IsBooleanExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.ParenthesedStatement;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;

/**
 * Utility to parse a where clause, so that additional dynamic portions can be safely removed if they contain a
 * parameter value that is not applied during query execution.
 */
public class WhereClauseParsingUtil {

    /**
     * Treats every positional (?) or named (:name) JDBC parameter as removable. Example: 'and a =
     * :p and b = 1' gets a leading '1 = 1' and parses as ((1 = 1 AND a = :p) AND b = 1). The
     * comparison with :p cleans to null, the inner AND keeps 1 = 1, and the result reads like
     * 'where 1 = 1 AND b = 1'.
     */
    public static String removeParameterizedStatementsFromWhereClause(final String pWhere) {
        String where = pWhere;
        // The template placeholder becomes a named parameter, so isParamExpression matches it and
        // the predicate around it is pruned like any other bind value.
        if (FlexCommonUtils.isNotEmpty(where)) {
            where = where.replace("::", ":"); //Type cast operator should not be treated as a literal.
            where = where.replaceAll(":\\{[^}]+}", ":CSS_INVALID_TEMPLATE_PARAM"); //Replace {Templates} with a param
        }
        // Input that FlexCommonUtils reports as empty skips both replacements and is answered by
        // the empty check in cleanWhereClauseString.
        return cleanWhereClauseString(where, WhereClauseParsingUtil::isParamExpression);
    }

    /**
     * Parse the where clause and re-serialize it, which will pull out all parts matched by the removal function.
     */
    public static String cleanWhereClauseString(final String pWhere, final Function<Expression, Boolean> pRemoveExpressionFunction) {
        // Empty input and a fully removed clause both yield the neutral 'where 1 = 1', so the
        // returned string begins with 'where' on every non-throwing path.
        if (FlexCommonUtils.isEmpty(pWhere)) {
            return "where 1 = 1";
        }

        try {
            String expressionString = pWhere;
            // A clause starting with the word AND is not a complete condition. Prefixing '1 = 1'
            // makes it parseable, and that literal comparison holds no parameter, so it survives
            // cleaning. (?s) lets .* cross line breaks, and \b keeps a column named and_flag from
            // matching.
            if (expressionString.toLowerCase().trim().matches("(?s)and\\b.*")) {
                expressionString = String.format("1 = 1 %s", expressionString);
            } else if (expressionString.toLowerCase().trim().startsWith("where")) {
                // Strips the five-character keyword so the parser sees a bare condition; the
                // 'where ' prefix is added back on output.
                expressionString = expressionString.trim().substring(5).trim();
            }
            // Parsed as a conditional expression rather than a statement, which is why a leading
            // WHERE or AND has to be dealt with first.
            final Expression whereExpression = CCJSqlParserUtil.parseCondExpression(expressionString);

            // Null means nothing of the condition survived cleaning.
            final Expression cleanedWhere = cleanExpression(whereExpression, pRemoveExpressionFunction);
            if (cleanedWhere == null) {
                return "where 1 = 1";
            } else {
                return String.format("where %s", cleanedWhere);
            }
        } catch (Exception e) {
            // Parse errors and any other exception from cleaning are rethrown wrapped in an
            // unchecked RuntimeException, so malformed input fails instead of coming back
            // unchanged.
            throw new RuntimeException(e);
        }
    }

    /**
     * Chooses what happens to a parenthesised subquery whose own WHERE clause cleans away to
     * nothing.
     */
    private enum SubqueryCleanMode {
        /**
         * Default mode: such a subquery is removed, and with it whatever predicate needed it. For
         * example, x = (select max(y) from t where t.k = :p) disappears entirely.
         */
        DISCARD_IF_WHERE_REMOVED,
        /**
         * Used for EXISTS and IN right-hand sides: EXISTS (select 1 from t where t.id = :p)
         * becomes EXISTS (select 1 from t).
         */
        KEEP_WITHOUT_WHERE
    }

    /**
     * Entry from the top-level clause, starting in DISCARD_IF_WHERE_REMOVED mode.
     */
    @Nullable
    private static Expression cleanExpression(Expression expr, final Function<Expression, Boolean> pRemoveExpressionFunction) {
        return cleanExpression(expr, pRemoveExpressionFunction, SubqueryCleanMode.DISCARD_IF_WHERE_REMOVED);
    }

    /**
     * Core recursive step. It returns the node to keep, often the same instance with cleaned
     * children set into it, or null when the node must be removed. The predicate is tested on the
     * node itself before dispatch, so a bare parameter is dropped at any depth. Branches are tried
     * top to bottom, so a type matched earlier wins over the generic BinaryExpression branch.
     */
    @Nullable
    private static Expression cleanExpression(
        Expression expr,
        final Function<Expression, Boolean> pRemoveExpressionFunction,
        final SubqueryCleanMode pSubqueryCleanMode) {
        // Filter at the expression-type level first.
        if (expr == null || pRemoveExpressionFunction.apply(expr)) {
            return null;
        }

        // Then selectively remove / prune sub-expressions.
        if (expr instanceof final ParenthesedExpressionList pel) {
            return cleanParenthesedExpressionList(pRemoveExpressionFunction, pel, pSubqueryCleanMode);
        } else if (expr instanceof final ParenthesedStatement ps) {
            return (Expression) cleanParenthesedStatement(pRemoveExpressionFunction, ps, pSubqueryCleanMode);
        } else if (expr instanceof Between) {
            return cleanBetweenExpression(pRemoveExpressionFunction, (Between) expr, pSubqueryCleanMode);
        } else if (expr instanceof InExpression) {
            return cleanInExpression(pRemoveExpressionFunction, (InExpression) expr, pSubqueryCleanMode);
        } else if (expr instanceof net.sf.jsqlparser.expression.Function) {
            return cleanFunctionExpression((net.sf.jsqlparser.expression.Function) expr, pRemoveExpressionFunction, pSubqueryCleanMode);
        } else if (expr instanceof IsNullExpression) {
            return cleanNullExpression((IsNullExpression) expr, pRemoveExpressionFunction, pSubqueryCleanMode);
        } else if (expr instanceof IsBooleanExpression) {
            return cleanBooleanExpression((IsBooleanExpression) expr, pRemoveExpressionFunction, pSubqueryCleanMode);
        } else if (expr instanceof ExistsExpression) {
            return cleanExistsExpression((ExistsExpression) expr, pRemoveExpressionFunction, pSubqueryCleanMode);
        } else if (expr instanceof IncludesExpression) {
            return cleanIncludesExpression((IncludesExpression) expr, pRemoveExpressionFunction, pSubqueryCleanMode);
        } else if (expr instanceof ExcludesExpression) {
            return cleanExcludesExpression((ExcludesExpression) expr, pRemoveExpressionFunction, pSubqueryCleanMode);
        } else if (expr instanceof CaseExpression) {
            return cleanCaseExpression((CaseExpression) expr, pRemoveExpressionFunction, pSubqueryCleanMode);
        } else if (expr instanceof NotExpression) {
            return cleanNotExpression((NotExpression) expr, pRemoveExpressionFunction, pSubqueryCleanMode);
        } else if (expr instanceof BinaryExpression) {
            return cleanBinaryExpression(pRemoveExpressionFunction, (BinaryExpression) expr, pSubqueryCleanMode);
        } else if (expr instanceof JsonExpression) {
            final JsonExpression je = (JsonExpression) expr;
            return cleanExpression(je.getExpression(), pRemoveExpressionFunction, pSubqueryCleanMode);
        } else if (!expressionContainsFilteredExpression(expr, pRemoveExpressionFunction)) {
            return expr;
        } else {
            return null;
        }
    }

    private static Expression cleanNotExpression(
        final NotExpression notExpr,
        final Function<Expression, Boolean> pRemoveExpressionFunction,
        final SubqueryCleanMode pSubqueryCleanMode) {
        // NOT has one operand; if that operand goes, the negation is removed too. Example: NOT (a
        // = :p) is removed, while NOT (a = 1 OR b = :p) becomes NOT (a = 1).
        final Expression cleaned =
            cleanExpression(notExpr.getExpression(), pRemoveExpressionFunction, pSubqueryCleanMode);
        if (cleaned == null) {
            return null;
        }
        notExpr.setExpression(cleaned);
        return notExpr;
    }

    /**
     * Surviving parts are written back into the same CaseExpression instance. The switch is
     * written before the WHEN clauses are examined; when a later part fails, the caller discards
     * the whole node anyway.
     */
    private static Expression cleanCaseExpression(
        final CaseExpression caseExpr,
        final Function<Expression, Boolean> pRemoveExpressionFunction,
        final SubqueryCleanMode pSubqueryCleanMode) {
        // Switch expression is optional (but we treat it as required for comparison semantics, like binary ops).
        final Expression switchExpr = caseExpr.getSwitchExpression();
        if (switchExpr != null) {
            final Expression cleanedSwitch = cleanExpression(switchExpr, pRemoveExpressionFunction, pSubqueryCleanMode);
            if (cleanedSwitch == null) {
                return null;
            }
            caseExpr.setSwitchExpression(cleanedSwitch);
        }

        // The rebuilt list holds the same WhenClause objects, now carrying cleaned operands.
        final List<WhenClause> cleanedWhenClauses = new ArrayList<>();
        if (FlexCommonUtils.isNotEmpty(caseExpr.getWhenClauses())) {
            for (WhenClause whenClause : caseExpr.getWhenClauses()) {
                final Expression cleanedWhen =
                    cleanExpression(whenClause.getWhenExpression(), pRemoveExpressionFunction, pSubqueryCleanMode);
                final Expression cleanedThen =
                    cleanExpression(whenClause.getThenExpression(), pRemoveExpressionFunction, pSubqueryCleanMode);
                // If either side is empty after cleaning (or is a filtered expression), drop the entire CASE expression.
                if (cleanedWhen == null || cleanedThen == null) {
                    return null;
                }
                whenClause.setWhenExpression(cleanedWhen);
                whenClause.setThenExpression(cleanedThen);
                cleanedWhenClauses.add(whenClause);
            }
        }

        // A CASE without any WHEN clause is also removed, including one that was parsed with none.
        if (FlexCommonUtils.isEmpty(cleanedWhenClauses)) {
            return null;
        }
        caseExpr.setWhenClauses(cleanedWhenClauses);

        final Expression elseExpr = caseExpr.getElseExpression();
        if (elseExpr != null) {
            final Expression cleanedElse = cleanExpression(elseExpr, pRemoveExpressionFunction, pSubqueryCleanMode);
            if (cleanedElse == null) {
                return null;
            }
            caseExpr.setElseExpression(cleanedElse);
        }

        return caseExpr;
    }

    /**
     * The tested operand is the only child; when it cleans to null, the IS TRUE/FALSE test is
     * removed with it.
     */
    private static Expression cleanBooleanExpression(
        final IsBooleanExpression booleanExpr,
        final Function<Expression, Boolean> pRemoveExpressionFunction,
        final SubqueryCleanMode pSubqueryCleanMode) {
        // Example: (:p_flag = 'Y') IS TRUE
        final Expression left = cleanExpression(booleanExpr.getLeftExpression(), pRemoveExpressionFunction, pSubqueryCleanMode);
        if (left == null) {
            return null;
        }
        booleanExpr.setLeftExpression(left);
        return booleanExpr;
    }

    /**
     * Ignores the incoming mode and cleans the subquery in KEEP_WITHOUT_WHERE mode, so a subquery
     * that loses its whole WHERE still stands. EXISTS is removed only when the subquery itself is,
     * for example when every select item is filtered.
     */
    private static Expression cleanExistsExpression(
        final ExistsExpression pExistsExpr,
        final Function<Expression, Boolean> pRemoveExpressionFunction,
        final SubqueryCleanMode pSubqueryCleanMode) {
        final Expression right = cleanExpression(
            pExistsExpr.getRightExpression(),
            pRemoveExpressionFunction,
            SubqueryCleanMode.KEEP_WITHOUT_WHERE);
        if (right == null) {
            return null;
        }
        pExistsExpr.setRightExpression(right);
        return pExistsExpr;
    }

    /**
     * Both operands are required. The right side is cleaned first, and the left is not cleaned at
     * all once the right is gone. Cleaned operands are written back only when both survive.
     */
    private static Expression cleanIncludesExpression(
        final IncludesExpression pIncludesExpr,
        final Function<Expression, Boolean> pRemoveExpressionFunction,
        final SubqueryCleanMode pSubqueryCleanMode) {
        // Example: Collection CONTAINS Element
        final Expression right = cleanExpression(pIncludesExpr.getRightExpression(), pRemoveExpressionFunction, pSubqueryCleanMode);
        if (right == null) {
            return null;
        }
        final Expression left = cleanExpression(pIncludesExpr.getLeftExpression(), pRemoveExpressionFunction, pSubqueryCleanMode);
        if (left == null) {
            return null;
        }
        pIncludesExpr.setRightExpression(right);
        pIncludesExpr.setLeftExpression(left);
        return pIncludesExpr;
    }

    /**
     * Same rule as cleanIncludesExpression: both sides are required, the right is cleaned first,
     * and the write-back happens only when both survive.
     */
    private static Expression cleanExcludesExpression(
        final ExcludesExpression pExcludesExpr,
        final Function<Expression, Boolean> pRemoveExpressionFunction,
        final SubqueryCleanMode pSubqueryCleanMode) {
        // Example: Collection EXCLUDES Element
        final Expression right = cleanExpression(pExcludesExpr.getRightExpression(), pRemoveExpressionFunction, pSubqueryCleanMode);
        if (right == null) {
            return null;
        }
        final Expression left = cleanExpression(pExcludesExpr.getLeftExpression(), pRemoveExpressionFunction, pSubqueryCleanMode);
        if (left == null) {
            return null;
        }
        pExcludesExpr.setRightExpression(right);
        pExcludesExpr.setLeftExpression(left);
        return pExcludesExpr;
    }

    private static Expression cleanNullExpression(
        final IsNullExpression pNullExpr,
        final Function<Expression, Boolean> pRemoveExpressionFunction,
        final SubqueryCleanMode pSubqueryCleanMode) {
        // Example: :p IS NULL
        // If we cannot safely clean the left expression, the entire IS NULL predicate must be removed.
        final Expression left = cleanExpression(pNullExpr.getLeftExpression(), pRemoveExpressionFunction, pSubqueryCleanMode);
        if (left == null) {
            return null;
        }
        pNullExpr.setLeftExpression(left);
        return pNullExpr;
    }

    /**
     * A function call is kept or dropped as a unit. If any argument would clean to null, the whole
     * call is removed; e.g. nvl(:p, col) = col loses its left side and the comparison goes with
     * it. Positional parameters are examined when present, named parameters only when there are no
     * positional ones, and a call with neither is kept. The argument results serve only as the
     * keep-or-drop test, and the returned node is the original call.
     */
    private static Expression cleanFunctionExpression(
        final net.sf.jsqlparser.expression.Function func,
        final Function<Expression, Boolean> pRemoveExpressionFunction,
        final SubqueryCleanMode pSubqueryCleanMode) {
        if (FlexCommonUtils.isNotEmpty(func.getParameters())) {
            return func.getParameters().stream()
                       .anyMatch(p -> cleanExpression(p, pRemoveExpressionFunction, pSubqueryCleanMode) == null) ?
                null :
                func;
        } else if (FlexCommonUtils.isNotEmpty(func.getNamedParameters())) {
            return func.getNamedParameters().stream()
                       .anyMatch(p -> cleanExpression(p, pRemoveExpressionFunction, pSubqueryCleanMode) == null) ?
                null :
                func;
        }

        return func;
    }

    /**
     * Both operands are cleaned up front, so any in-place pruning inside them happens even when
     * the result ends up discarded.
     */
    private static Expression cleanBinaryExpression(
        final Function<Expression, Boolean> pRemoveExpressionFunction,
        final BinaryExpression binaryExpr,
        final SubqueryCleanMode pSubqueryCleanMode) {
        final Expression bLeft =
            cleanExpression(binaryExpr.getLeftExpression(), pRemoveExpressionFunction, pSubqueryCleanMode);
        final Expression bRight =
            cleanExpression(binaryExpr.getRightExpression(), pRemoveExpressionFunction, pSubqueryCleanMode);

        // AND/OR: keep the remaining side when one side is bind-var-only.
        // Comparison operators: require both sides.
        if (binaryExpr instanceof AndExpression) {
            // AND keeps whichever side survives, since dropping one conjunct only loosens the
            // filter.
            if (bLeft == null && bRight == null) {
                return null;
            } else if (bLeft == null) {
                // Extra rule for the left conjunct only: if it was a comparison or IN whose left
                // operand holds a parameter, the whole AND goes instead of leaving the right side.
                // Example: (:p = 'Y') AND b = 1 is removed, while a = :p AND b = 1 becomes b = 1.
                // A removed right conjunct is never checked this way.
                if (comparisonHasFilteredExpressionOnLeftSide(binaryExpr.getLeftExpression(), pRemoveExpressionFunction)) {
                    return null;
                }
                return bRight;
            } else if (bRight == null) {
                return bLeft;
            }
            binaryExpr.setLeftExpression(bLeft);
            binaryExpr.setRightExpression(bRight);
            return binaryExpr;
        } else if (binaryExpr instanceof OrExpression) {
            // OR keeps the surviving side without the left-side check: a = 1 OR b = :p becomes a =
            // 1.
            if (bLeft == null && bRight == null) {
                return null;
            } else if (bLeft == null) {
                return bRight;
            } else if (bRight == null) {
                return bLeft;
            }
            binaryExpr.setLeftExpression(bLeft);
            binaryExpr.setRightExpression(bRight);
            return binaryExpr;
        } else if (bLeft == null || bRight == null) {
            return null;
        }
        // Comparisons, arithmetic and other binary operators reach here only when both operands
        // survived. Both a = :p and :p + 1 > 2 return null above, the latter because the addition
        // loses its left operand.
        binaryExpr.setLeftExpression(bLeft);
        binaryExpr.setRightExpression(bRight);
        return binaryExpr;
    }

    /**
     * The left operand is required, and the right side is pruned item by item. So col IN (:a, 1,
     * 2) becomes col IN (1, 2), and col IN (:a, :b) is removed.
     */
    private static Expression cleanInExpression(
        final Function<Expression, Boolean> pRemoveExpressionFunction,
        final InExpression inExpr,
        final SubqueryCleanMode pSubqueryCleanMode) {
        final Expression right = inExpr.getRightExpression();
        // The left side must not be a bind param, otherwise we filter the entire IN statement.
        final Expression left = cleanExpression(inExpr.getLeftExpression(), pRemoveExpressionFunction, pSubqueryCleanMode);
        if (left == null) {
            return null;
        }
        // Each list item is cleaned on its own, with any item subquery in KEEP_WITHOUT_WHERE mode;
        // null results are filtered out before the surviving items are written back.
        if (right instanceof final ExpressionList exprList) {
            final List<Expression> newItems =
                exprList.getExpressions().stream()
                        .map(e -> cleanExpression(
                            (Expression) e,
                            pRemoveExpressionFunction,
                            SubqueryCleanMode.KEEP_WITHOUT_WHERE))
                        .filter(e -> e != null).toList();
            if (FlexCommonUtils.isEmpty(newItems)) {
                return null;
            }
            exprList.withExpressions(newItems);
        } else {
            // Anything else on the right, typically a subquery, is cleaned in KEEP_WITHOUT_WHERE
            // mode. So col IN (select id from t where t.x = :p) becomes col IN (select id from t),
            // widening the match rather than removing the predicate.
            final Expression cleanedRight = cleanExpression(
                right, pRemoveExpressionFunction,
                SubqueryCleanMode.KEEP_WITHOUT_WHERE);
            if (cleanedRight == null) {
                return null;
            }
            inExpr.setRightExpression(cleanedRight);
        }
        inExpr.setLeftExpression(left);
        return inExpr;
    }

    /**
     * The cleaned operands are used only as the keep-or-drop test; the original node is returned
     * unchanged. Example: d BETWEEN :lo AND 10 is removed whole.
     */
    private static Between cleanBetweenExpression(
        final Function<Expression, Boolean> pRemoveExpressionFunction,
        final Between betweenExpr,
        final SubqueryCleanMode pSubqueryCleanMode) {
        // All three sides of BETWEEN are required; removing any of them should remove the entire BETWEEN predicate.
        final Expression left = cleanExpression(betweenExpr.getLeftExpression(), pRemoveExpressionFunction, pSubqueryCleanMode);
        if (left == null) {
            return null;
        }
        final Expression start = cleanExpression(betweenExpr.getBetweenExpressionStart(), pRemoveExpressionFunction, pSubqueryCleanMode);
        if (start == null) {
            return null;
        }
        final Expression end = cleanExpression(betweenExpr.getBetweenExpressionEnd(), pRemoveExpressionFunction, pSubqueryCleanMode);
        if (end == null) {
            return null;
        }
        return betweenExpr;
    }

    /**
     * Surviving items are collected in their original order in a fresh list, then copied back into
     * the original node so its parentheses stay in the output. Example: (a = 1 AND b = :p) becomes
     * (a = 1).
     */
    private static ParenthesedExpressionList cleanParenthesedExpressionList(
        final Function<Expression, Boolean> pRemoveExpressionFunction,
        final ParenthesedExpressionList pel,
        final SubqueryCleanMode pSubqueryCleanMode) {
        // Keep the remaining items, discard those that are empty after cleaning.
        final ParenthesedExpressionList cleanedList = new ParenthesedExpressionList();
        for (Iterator<Expression> it = pel.iterator(); it.hasNext(); ) {
            final Expression cleanExpr = cleanExpression(it.next(), pRemoveExpressionFunction, pSubqueryCleanMode);
            if (cleanExpr != null) {
                cleanedList.addExpression(cleanExpr);
            }
        }
        if (FlexCommonUtils.isNotEmpty(cleanedList)) {
            pel.withExpressions(cleanedList);
            return pel;
        } else {
            return null;
        }
    }

    /**
     * Only a parenthesised plain SELECT is cleaned: its select list and WHERE are examined, while
     * FROM, joins and other clauses stay as parsed. Set operations and other parenthesised
     * statements are returned untouched.
     */
    private static ParenthesedStatement cleanParenthesedStatement(
        final Function<Expression, Boolean> pRemoveExpressionFunction,
        final ParenthesedStatement ps,
        final SubqueryCleanMode pSubqueryCleanMode) {
        if (ps instanceof final ParenthesedSelect psel && psel.getSelect() instanceof PlainSelect) {
            final PlainSelect select = psel.getPlainSelect();
            // Select items are rebuilt from their cleaned expressions; an item that cleans to null
            // or still holds a filtered node is skipped.
            final List<SelectItem<?>> cleanedSelectItems = new ArrayList<>();
            for (SelectItem selectItem : select.getSelectItems()) {
                final Expression cleanedItem =
                    cleanExpression(selectItem.getExpression(), pRemoveExpressionFunction, pSubqueryCleanMode);
                if (cleanedItem == null || expressionContainsFilteredExpression(cleanedItem, pRemoveExpressionFunction)) {
                    // This item contains a filtered expression, do not add this select item.
                    continue;
                }
                cleanedSelectItems.add(new SelectItem(cleanedItem));
            }
            if (FlexCommonUtils.isEmpty(cleanedSelectItems)) {
                // Removing all select items creates an invalid subquery.
                return null;
            }
            select.setSelectItems(cleanedSelectItems);
            // The WHERE is cleaned in the caller's mode, so nested subqueries inherit it. A
            // subquery with no WHERE gives null here without counting as removed.
            final Expression originalWhere = select.getWhere();
            final Expression cleanWhere =
                cleanExpression(originalWhere, pRemoveExpressionFunction, pSubqueryCleanMode);
            select.setWhere(cleanWhere);
            psel.setSelect(select);
            // In the default mode the subquery goes when its WHERE existed and was wiped out
            // completely. Partial pruning, such as where a = 1 and b = :p becoming where a = 1,
            // keeps it in either mode. In KEEP_WITHOUT_WHERE mode the subquery survives with no
            // WHERE.
            if (pSubqueryCleanMode == SubqueryCleanMode.DISCARD_IF_WHERE_REMOVED &&
                ((originalWhere != null && cleanWhere == null) ||
                    select.getSelectItems().stream()
                          .anyMatch(si -> expressionContainsFilteredExpression(si.getExpression(), pRemoveExpressionFunction)))) {
                return null;
            }
            return psel;
        } else {
            // Other parenthesed statements are kept as they are.
            return ps;
        }
    }

    /**
     * The removal predicate used by removeParameterizedStatementsFromWhereClause: true for ? and
     * :name parameters, including the named parameter that replaced each :{template}.
     */
    private static boolean isParamExpression(final Expression expr) {
        return (expr instanceof JdbcNamedParameter ||
            expr instanceof JdbcParameter);
    }

    /**
     * Read-only recursive scan that returns true when the predicate matches this node or any node
     * reachable through the children the cleaner also visits; nothing is modified. Null and
     * unhandled types count as not filtered.
     */
    private static boolean expressionContainsFilteredExpression(
        final Expression expr,
        final Function<Expression, Boolean> pRemoveExpressionFunction) {
        // Detect whether a branch contains any filtered expression.
        if (expr == null) {
            return false;
        }
        // Checked before descending, so a match at the root short-circuits the walk.
        if (pRemoveExpressionFunction.apply(expr)) {
            return true;
        }

        if (expr instanceof final ParenthesedExpressionList pel) {
            for (Object item : pel) {
                if (expressionContainsFilteredExpression((Expression) item, pRemoveExpressionFunction)) {
                    return true;
                }
            }
            return false;
        }

        // For a subquery only the WHERE and the select items are scanned; other parenthesised
        // statements report false.
        if (expr instanceof final ParenthesedStatement ps) {
            if (ps instanceof final ParenthesedSelect psel) {
                final PlainSelect select = psel.getPlainSelect();
                if (expressionContainsFilteredExpression(select.getWhere(), pRemoveExpressionFunction)) {
                    return true;
                }
                for (SelectItem<?> selectItem : select.getSelectItems()) {
                    if (expressionContainsFilteredExpression(selectItem.getExpression(), pRemoveExpressionFunction)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }

        if (expr instanceof final Between between) {
            return expressionContainsFilteredExpression(between.getLeftExpression(), pRemoveExpressionFunction) ||
                expressionContainsFilteredExpression(between.getBetweenExpressionStart(), pRemoveExpressionFunction) ||
                expressionContainsFilteredExpression(between.getBetweenExpressionEnd(), pRemoveExpressionFunction);
        }

        if (expr instanceof final InExpression inExpr) {
            return expressionContainsFilteredExpression(inExpr.getLeftExpression(), pRemoveExpressionFunction) ||
                expressionContainsFilteredExpression(inExpr.getRightExpression(), pRemoveExpressionFunction);
        }

        // Mirrors cleanFunctionExpression: named parameters are scanned only when there are no
        // positional ones.
        if (expr instanceof final net.sf.jsqlparser.expression.Function func) {
            if (FlexCommonUtils.isNotEmpty(func.getParameters())) {
                return func.getParameters().stream()
                           .anyMatch(p -> expressionContainsFilteredExpression(p, pRemoveExpressionFunction));
            } else if (FlexCommonUtils.isNotEmpty(func.getNamedParameters())) {
                return func.getNamedParameters().stream()
                           .anyMatch(p -> expressionContainsFilteredExpression(p, pRemoveExpressionFunction));
            }
            return false;
        }

        if (expr instanceof final IsNullExpression ine) {
            return expressionContainsFilteredExpression(ine.getLeftExpression(), pRemoveExpressionFunction);
        }

        if (expr instanceof final IsBooleanExpression ibe) {
            return expressionContainsFilteredExpression(ibe.getLeftExpression(), pRemoveExpressionFunction);
        }

        if (expr instanceof final ExistsExpression ee) {
            return expressionContainsFilteredExpression(ee.getRightExpression(), pRemoveExpressionFunction);
        }

        if (expr instanceof final IncludesExpression ie) {
            return expressionContainsFilteredExpression(ie.getLeftExpression(), pRemoveExpressionFunction) ||
                expressionContainsFilteredExpression(ie.getRightExpression(), pRemoveExpressionFunction);
        }
        if (expr instanceof final ExcludesExpression ee) {
            return expressionContainsFilteredExpression(ee.getLeftExpression(), pRemoveExpressionFunction) ||
                expressionContainsFilteredExpression(ee.getRightExpression(), pRemoveExpressionFunction);
        }

        // A CASE counts as filtered if the switch, any WHEN or THEN, or the ELSE holds a match;
        // absent parts are null and scan as false.
        if (expr instanceof final CaseExpression ce) {
            if (expressionContainsFilteredExpression(ce.getSwitchExpression(), pRemoveExpressionFunction)) {
                return true;
            }
            if (FlexCommonUtils.isNotEmpty(ce.getWhenClauses())) {
                for (WhenClause whenClause : ce.getWhenClauses()) {
                    if (expressionContainsFilteredExpression(whenClause.getWhenExpression(), pRemoveExpressionFunction) ||
                        expressionContainsFilteredExpression(whenClause.getThenExpression(), pRemoveExpressionFunction)) {
                        return true;
                    }
                }
            }
            return expressionContainsFilteredExpression(ce.getElseExpression(), pRemoveExpressionFunction);
        }

        if (expr instanceof final NotExpression no) {
            return expressionContainsFilteredExpression(no.getExpression(), pRemoveExpressionFunction);
        }

        if (expr instanceof final BinaryExpression binExpr) {
            return expressionContainsFilteredExpression(binExpr.getLeftExpression(), pRemoveExpressionFunction) ||
                expressionContainsFilteredExpression(binExpr.getRightExpression(), pRemoveExpressionFunction);
        }

        if (expr instanceof final JsonExpression je) {
            return expressionContainsFilteredExpression(je.getExpression(), pRemoveExpressionFunction);
        }

        // Columns, literals and any other type without a branch have no children scanned here.
        return false;
    }

    /**
     * Used only by the AND rule in cleanBinaryExpression, on the original, uncleaned left
     * conjunct. Single-item parentheses are unwrapped recursively, so ((:p = 'Y')) is seen as :p =
     * 'Y'.
     */
    private static boolean comparisonHasFilteredExpressionOnLeftSide(
        final Expression expr,
        final Function<Expression, Boolean> pRemoveExpressionFunction) {
        if (expr instanceof final ParenthesedExpressionList pel && pel.size() == 1) {
            return comparisonHasFilteredExpressionOnLeftSide((Expression) pel.get(0), pRemoveExpressionFunction);
        }
        // Only the left operand of a non-logical binary operator is checked: :p = col gives true,
        // col = :p gives false. A conjunct that is itself an AND or OR returns false here.
        if (expr instanceof final BinaryExpression binExpr &&
            !(binExpr instanceof AndExpression) &&
            !(binExpr instanceof OrExpression)
        ) {
            return expressionContainsFilteredExpression(binExpr.getLeftExpression(), pRemoveExpressionFunction);
        }
        // For IN the tested operand is again the left one, so :p IN (1, 2) gives true.
        if (expr instanceof InExpression) {
            return expressionContainsFilteredExpression(((InExpression) expr).getLeftExpression(), pRemoveExpressionFunction);
        }
        // Anything else, including NOT, BETWEEN and function calls, gives false and lets the AND
        // keep its right side.
        return false;
    }
}
