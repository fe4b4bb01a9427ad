package jaltenix.stubs.oracledb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.util.TablesNamesFinder;

import static net.sf.jsqlparser.expression.operators.relational.SupportsOldOracleJoinSyntax.NO_ORACLE_JOIN;
import static net.sf.jsqlparser.expression.operators.relational.SupportsOldOracleJoinSyntax.ORACLE_JOIN_RIGHT;

/**
 * Part of the stand-in for the Oracle database: turns the Oracle-only forms of a statement into
 * what H2 (Oracle mode) runs. ALTER SESSION becomes SET SCHEMA or a session variable (read by the
 * view nls_session_parameters); "(+)" outer joins become LEFT JOINs; a four-argument INSTR calls
 * the alias ORA_INSTR; a DECODE whose first result is text turns its other results into text.
 * Anything else passes unchanged, and so does a statement JSqlParser cannot read, for H2 to
 * answer.
 */
final class OracleSqlRewriter
{
    private static final Pattern ALTER_SESSION = Pattern.compile("(?is)\\s*ALTER\\s+SESSION\\s+SET\\s+(\\w+)\\s*=\\s*(.+?)\\s*");
    private static final Pattern NEEDS_PARSER = Pattern.compile("(?i)\\(\\+\\)|\\b(instr|decode)\\s*\\(");
    private static final Pattern QUALIFIER = Pattern.compile("(\\w+)\\.\\w+");

    private OracleSqlRewriter()
    {
    }

    static String rewrite(String pSql)
    {
        Matcher alterSession = ALTER_SESSION.matcher(pSql);
        if (alterSession.matches())
        {
            return "CURRENT_SCHEMA".equalsIgnoreCase(alterSession.group(1))
                ? "SET SCHEMA " + alterSession.group(2)
                : "SET @" + alterSession.group(1).toUpperCase() + " = " + alterSession.group(2);
        }
        if (!NEEDS_PARSER.matcher(pSql).find())
        {
            return pSql;
        }
        Statement statement;
        try
        {
            statement = CCJSqlParserUtil.parse(pSql);
        }
        catch (JSQLParserException e)
        {
            return pSql;
        }
        new TablesNamesFinder<Void>()
        {
            @Override
            public <S> Void visit(PlainSelect pSelect, S pContext)
            {
                toLeftJoins(pSelect);
                return super.visit(pSelect, pContext);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <S> Void visit(Function pFunction, S pContext)
            {
                ExpressionList<Expression> parameters = (ExpressionList<Expression>) pFunction.getParameters();
                if ("INSTR".equalsIgnoreCase(pFunction.getName()) && parameters != null && parameters.size() == 4)
                {
                    pFunction.setName("ORA_INSTR");
                }
                // DECODE answers in the type of its first result; H2 takes the highest type of all
                if ("DECODE".equalsIgnoreCase(pFunction.getName()) && parameters != null && parameters.size() > 3
                    && (parameters.get(2) instanceof StringValue || parameters.get(2) instanceof Concat))
                {
                    for (int i = 3; i < parameters.size(); i++)
                    {
                        // a result follows each search value; an even count ends with the default
                        if (i % 2 == 0 || i == parameters.size() - 1)
                        {
                            parameters.set(i, new Function("TO_CHAR", parameters.get(i)));
                        }
                    }
                }
                return super.visit(pFunction, pContext);
            }
        }.getTables(statement);
        return statement.toString();
    }

    /**
     * FROM a, b, c WHERE c.x(+) = a.y AND ... becomes FROM a CROSS JOIN b LEFT JOIN c ON c.x = a.y
     * WHERE ...: each outer-joined table is joined after the tables its conditions name.
     */
    private static void toLeftJoins(PlainSelect pSelect)
    {
        if (pSelect.getWhere() == null || pSelect.getJoins() == null || !pSelect.getJoins().stream().allMatch(Join::isSimple))
        {
            return;
        }
        List<FromItem> items = new ArrayList<>(List.of(pSelect.getFromItem()));
        pSelect.getJoins().forEach(join -> items.add(join.getRightItem()));
        List<String> names = items.stream().map(OracleSqlRewriter::nameOf).toList();
        List<Expression> conditions = new ArrayList<>();
        addConjuncts(pSelect.getWhere(), conditions);
        Map<String, List<Expression>> outerConditions = new LinkedHashMap<>();
        conditions.removeIf(condition ->
        {
            // ORACLE_JOIN_RIGHT marks a(+) = b: the column with (+) is of the outer-joined table
            if (condition instanceof OldOracleJoinBinaryExpression join && join.getOldOracleJoinSyntax() != NO_ORACLE_JOIN
                && (join.getOldOracleJoinSyntax() == ORACLE_JOIN_RIGHT ? join.getLeftExpression() : join.getRightExpression()) instanceof Column column
                && column.getTable() != null && names.contains(column.getTable().getName().toUpperCase()))
            {
                outerConditions.computeIfAbsent(column.getTable().getName().toUpperCase(), key -> new ArrayList<>()).add(join);
                return true;
            }
            return false;
        });
        List<FromItem> innerItems = items.stream().filter(item -> !outerConditions.containsKey(nameOf(item))).toList();
        List<FromItem> outerItems = new ArrayList<>(items.stream().filter(item -> outerConditions.containsKey(nameOf(item))).toList());
        if (outerConditions.isEmpty() || innerItems.isEmpty())
        {
            return;
        }
        outerConditions.values().forEach(list -> list.forEach(join -> ((OldOracleJoinBinaryExpression) join).setOldOracleJoinSyntax(NO_ORACLE_JOIN)));
        Set<String> joined = new LinkedHashSet<>();
        innerItems.forEach(item -> joined.add(nameOf(item)));
        List<Join> joins = new ArrayList<>();
        innerItems.stream().skip(1).forEach(item -> joins.add(new Join().withCross(true).withRightItem(item)));
        while (!outerItems.isEmpty())
        {
            FromItem next = outerItems.stream().filter(item -> isJoinable(nameOf(item), outerConditions, joined))
                .findFirst().orElse(outerItems.get(0));
            outerItems.remove(next);
            joined.add(nameOf(next));
            joins.add(new Join().withLeft(true).withRightItem(next).withOnExpression(and(outerConditions.get(nameOf(next)))));
        }
        pSelect.setFromItem(innerItems.get(0));
        pSelect.setJoins(joins);
        pSelect.setWhere(conditions.isEmpty() ? null : and(conditions));
    }

    private static Expression and(List<Expression> pConditions)
    {
        return pConditions.stream().reduce(AndExpression::new).orElseThrow();
    }

    private static void addConjuncts(Expression pExpression, List<Expression> pConjuncts)
    {
        if (pExpression instanceof AndExpression and)
        {
            addConjuncts(and.getLeftExpression(), pConjuncts);
            addConjuncts(and.getRightExpression(), pConjuncts);
        }
        else if (pExpression instanceof InExpression in && in.getRightExpression() instanceof AndExpression and)
        {
            // JSqlParser 5.3 reads "a IN (x) AND b" as "a IN ((x) AND b)"
            List<Expression> parts = new ArrayList<>();
            addConjuncts(and, parts);
            in.setRightExpression(parts.remove(0));
            pConjuncts.add(in);
            pConjuncts.addAll(parts);
        }
        else
        {
            pConjuncts.add(pExpression);
        }
    }

    /**
     * An outer table can join once every other outer table its conditions name has joined.
     */
    private static boolean isJoinable(String pName, Map<String, List<Expression>> pOuterConditions, Set<String> pJoined)
    {
        Matcher qualifier = QUALIFIER.matcher(pOuterConditions.get(pName).toString());
        while (qualifier.find())
        {
            String name = qualifier.group(1).toUpperCase();
            if (!name.equals(pName) && pOuterConditions.containsKey(name) && !pJoined.contains(name))
            {
                return false;
            }
        }
        return true;
    }

    private static String nameOf(FromItem pItem)
    {
        if (pItem.getAlias() != null)
        {
            return pItem.getAlias().getName().toUpperCase();
        }
        return pItem instanceof Table table ? table.getName().toUpperCase() : "";
    }
}
