/*
 * Converts a paged query's where, filter and sort lists into FlexDBQueryCriteria and
 * FlexDBOrderByCriteria over a FlexJDBCDef. toQueryCriteria sends each where entry (its type
 * defaulting to eq) and each filter entry (always like) through addCondition. For a plain field,
 * addCondition resolves an attribute index and adds a column condition. For a dotted field, it
 * builds a CollectingCriteria over the joined table, recurses into it with the rest of the field
 * and the entry's child configuration, and nests the collected SQL and bound values as an EXISTS
 * subquery. Unresolvable fields raise IllegalArgumentException.
 */
package jaltenix.core.dataaccess.graphql.reflectionschema.filter;

import jaltenix.core.dataaccess.graphql.pojo.GraphqlFilter;
import jaltenix.core.dataaccess.graphql.pojo.GraphqlSort;
import jaltenix.core.dataaccess.graphql.pojo.GraphqlWhere;
import jaltenix.core.dataaccess.graphql.reflectionschema.filter.FilterJoinConfig.FilterJoinConfigEntry;
import jaltenix.core.dataaccess.graphql.schema.enums.WhereTypeEnum;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexDBColumn;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a paged query's where, filter and sort arguments into criteria over a table or query
 * definition. Fields name attributes (ignoring case) or columns; "key.field" reaches a table of the
 * join configuration: the row matches when such a joined row exists.
 */
public final class GraphqlCriteriaBuilder
{
    private static final String CLZ_NAM = GraphqlCriteriaBuilder.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private GraphqlCriteriaBuilder()
    {
    }

    /**
     * Where and filter entries are ANDed onto one fresh criteria from pDef, in list order, where
     * entries first. A null list adds nothing, so two null lists return the definition's criteria
     * with no conditions added here.
     */
    public static FlexDBQueryCriteria toQueryCriteria(FlexJDBCDef pDef, FilterJoinConfig pJoinConfig, List<GraphqlWhere> pWhere,
                                                      List<GraphqlFilter> pFilter)
    {
        final String methodName = "toQueryCriteria";
        LOG.logFinerEntering(methodName, pDef, pWhere, pFilter);
        FlexDBQueryCriteria criteria = pDef.createQueryCriteria();
        if (pWhere != null)
        {
            for (GraphqlWhere where : pWhere)
            {
                // A where entry with no type compares for equality.
                addCondition(criteria, pDef, pJoinConfig, where.getField(),
                             where.getType() == null ? WhereTypeEnum.eq : where.getType(), where.getValue());
            }
        }
        if (pFilter != null)
        {
            for (GraphqlFilter filter : pFilter)
            {
                // Filters always use a case-insensitive substring match; addColumnCondition wraps
                // the value in % signs.
                addCondition(criteria, pDef, pJoinConfig, filter.getField(), WhereTypeEnum.like, filter.getValue());
            }
        }
        LOG.logFinerExiting(methodName, criteria);
        return criteria;
    }

    /**
     * Sort entries are applied in list order, so the first entry is the primary ordering. Any
     * direction other than DESC (ignoring case), null included, sorts ascending. Unknown fields
     * throw from index.
     */
    public static FlexDBOrderByCriteria toOrderBy(FlexJDBCDef pDef, List<GraphqlSort> pSort)
    {
        FlexDBOrderByCriteria orderBy = pDef.createOrderByCriteria();
        if (pSort != null)
        {
            for (GraphqlSort sort : pSort)
            {
                int index = index(pDef, sort.getField());
                if ("DESC".equalsIgnoreCase(sort.getDirection()))
                {
                    orderBy.descending(index);
                }
                else
                {
                    orderBy.ascending(index);
                }
            }
        }
        return orderBy;
    }

    private static int index(FlexJDBCDef pDef, String pField)
    {
        // Underscores are removed before the lookup, so the field "created_date" looks up
        // "createddate". A null field maps to -1 and fails below.
        int index = pField == null ? -1 : pDef.getAttributeIndex(pField.replace("_", ""));
        if (index < 0)
        {
            throw new IllegalArgumentException("Unknown field " + pField);
        }
        return index;
    }

    private static void addCondition(FlexDBQueryCriteria pCriteria, FlexJDBCDef pDef, FilterJoinConfig pJoinConfig, String pField,
                                     WhereTypeEnum pType, String pValue)
    {
        // Only the first dot splits the field. For example, "orders.items.sku" takes the key
        // "orders" and passes "items.sku" on to the joined table's child configuration.
        int dot = pField == null ? -1 : pField.indexOf('.');
        if (dot < 0)
        {
            addColumnCondition(pCriteria, pDef, index(pDef, pField), pType, pValue);
            return;
        }
        String key = pField.substring(0, dot);
        FilterJoinConfigEntry entry = pJoinConfig == null ? null : pJoinConfig.getJoinConfig().get(key);
        // Both sides must be FlexDBTable, because the correlated subquery needs both table names.
        // A missing join configuration, an unknown key or a non-table definition all report the
        // field as unknown.
        if (entry == null || !(pDef instanceof FlexDBTable<?> table) || !(entry.getTableDef() instanceof FlexDBTable<?> joined))
        {
            throw new IllegalArgumentException("Unknown field " + pField);
        }
        // The static filter runs first on the child criteria. Its clauses and values therefore
        // come before the caller's condition in the child's SQL and in mValues.
        CollectingCriteria child = new CollectingCriteria(joined);
        if (entry.getStaticFilter() != null)
        {
            entry.getStaticFilter().accept(child);
        }
        // The recursion allows chains of joins, with each level using its own entry's child
        // configuration.
        addCondition(child, joined, entry.getChildConfig(), pField.substring(dot + 1), pType, pValue);
        // Example: key "owner" maps local column OWNER_ID to join column ID of table USERS, and
        // the field is "owner.name" with like "x". The result is EXISTS (SELECT 1 FROM USERS WHERE
        // USERS.ID = <this table>.OWNER_ID AND <child sql>), with the child's values bound in
        // order.
        pCriteria.andWhereClause("EXISTS (SELECT 1 FROM " + joined.getTableName() + " WHERE " + joined.getTableName() + "."
                                 + entry.getJoinColumn() + " = " + table.getTableName() + "." + entry.getLocalColumn() + " AND "
                                 + child.getSql() + ")", child.mValues.toArray());
    }

    private static void addColumnCondition(FlexDBQueryCriteria pCriteria, FlexJDBCDef pDef, int pIndex, WhereTypeEnum pType,
                                           String pValue)
    {
        FlexDBColumn column = pDef.getColumn(pIndex);
        switch (pType)
        {
            case ne -> pCriteria.andNotEqual(pIndex, value(column, pValue));
            case like -> pCriteria.andLikeIgnoreCase(pIndex, "%" + pValue + "%");
            // The value is split on commas and each part is trimmed and converted separately, so
            // "1, 2" gives the values "1" and "2".
            case in ->
            {
                List<Object> values = new ArrayList<>();
                for (String value : pValue.split(","))
                {
                    values.add(value(column, value.trim()));
                }
                pCriteria.andIN(pIndex, values);
            }
            // lt and gt are written as raw clauses on the column name, and the bound value is
            // passed through column.convert.
            case lt -> pCriteria.andWhereClause(column.getName() + " < ?", column.convert(value(column, pValue)));
            case gt -> pCriteria.andWhereClause(column.getName() + " > ?", column.convert(value(column, pValue)));
            // isNull and isNotNull ignore pValue.
            case isNull -> pCriteria.andIsBlank(pIndex);
            case isNotNull -> pCriteria.andIsNotBlank(pIndex);
            // Covers eq and any other type without its own case.
            default -> pCriteria.andEqual(pIndex, value(column, pValue));
        }
    }

    /**
     * Dates come as epoch milliseconds.
     */
    private static Object value(FlexDBColumn pColumn, String pValue)
    {
        // Only strings of digits, optionally negative, on TIMESTAMP or DATE columns become
        // Timestamps; "0" gives the epoch instant. Other strings, such as formatted dates, pass
        // through unchanged.
        if (pValue != null && (pColumn.getType() == Types.TIMESTAMP || pColumn.getType() == Types.DATE) && pValue.matches("-?\\d+"))
        {
            return new Timestamp(Long.parseLong(pValue));
        }
        return pValue;
    }

    /**
     * A criteria over a joined table that keeps its bound values (converted to the columns' types)
     * so it can be nested into another criteria's where clause.
     */
    private static final class CollectingCriteria extends FlexDBQueryCriteria
    {
        /**
         * Holds the values in the order their clauses were added, matching the placeholders of
         * getSql; addCondition binds them to the EXISTS clause.
         */
        private final List<Object> mValues = new ArrayList<>();

        private CollectingCriteria(FlexJDBCDef pDef)
        {
            super(pDef);
        }

        /**
         * Each parameter is a pair. When the first element is a FlexDBColumn, the second is
         * converted with it; otherwise the second is kept as is. The super call still builds the
         * SQL normally.
         */
        @Override
        protected FlexDBQueryCriteria addClause(String pConjunction, String pSql, List<Object[]> pParams)
        {
            for (Object[] param : pParams)
            {
                mValues.add(param[0] instanceof FlexDBColumn column ? column.convert(param[1]) : param[1]);
            }
            return super.addClause(pConjunction, pSql, pParams);
        }
    }
}
