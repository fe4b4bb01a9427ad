/*
 * Subclasses supply the data object class, the key, the table definition and the two read methods;
 * register adds this graph's fields to shared root builders and binds their fetchers. fetchAll
 * turns the GraphQL arguments page, pageSize, where and orderBy into criteria and passes them to
 * get. fetchById calls getIN with a one-element key list. The delete mutation exists only when
 * generateMutations lists DELETE, and its fetcher calls delete, which must then be overridden. The
 * GraphQL type of the key is chosen from the subclass's second type argument.
 */
package jaltenix.core.dataaccess.graphql.graph.jdbc;

import jaltenix.core.dataaccess.graphql.schema.SchemaUtils;
import jaltenix.core.dataaccess.graphql.schema.mutation.Mutation;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;

import graphql.Scalars;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.FieldCoordinates;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLCodeRegistry;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLOutputType;
import graphql.schema.GraphQLScalarType;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A GraphQL graph over one data object backed by a table or query (its FlexJDBCDef). It offers the
 * generated queries (ALL: a page of items filtered by the equal-values of "where" and sorted by
 * "orderBy" attribute names, "-name" descending; BY_ID: one item by key) and mutations (DELETE),
 * plus the mutations subclasses add to getMutations.
 *
 * @param <T> data object
 * @param <K> key
 */
public abstract class BaseJDBCGraph<T, K>
{
    public enum JdbcQueries
    {
        ALL, BY_ID
    }

    public enum JdbcMutations
    {
        DELETE
    }

    protected abstract PaginatedResponse<T> get(FlexPageInput pPageData, FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy,
                                                 DataFetchingEnvironment pDataFetchingEnvironment);

    protected abstract List<T> getIN(List<K> pKeys, DataFetchingEnvironment pDataFetchingEnvironment);

    public abstract Class<T> getPojoClass();

    public abstract String getGraphKey();

    public abstract K getPrimaryKey(T pItem);

    public abstract FlexJDBCDef getJDBCDef();

    public String getPluralGraphName()
    {
        // The plural is the key with "s" appended, e.g. graph key "user" gives the query field
        // "users".
        return getGraphKey() + "s";
    }

    protected List<JdbcQueries> generateQueries()
    {
        // By default both queries are generated; a subclass overrides this to drop one.
        return Arrays.asList(JdbcQueries.values());
    }

    protected List<JdbcMutations> generateMutations()
    {
        // By default no mutations are generated, so getMutations returns an empty list.
        return new ArrayList<>();
    }

    protected K delete(K pId)
    {
        // Throws unless overridden, so any subclass that lists DELETE in generateMutations must
        // override it.
        throw new UnsupportedOperationException("delete " + getGraphKey());
    }

    public GraphQLObjectType getGraphType()
    {
        // The output type is named after the data object's simple class name.
        return SchemaUtils.registerOutputObject(getPojoClass().getSimpleName(), getPojoClass());
    }

    private GraphQLScalarType getKeyType()
    {
        // Only the direct generic superclass is inspected: a class declared as extending
        // BaseJDBCGraph<Foo, String> gets String, while any other key type, or a class that
        // extends a subclass, gets LONG.
        if (getClass().getGenericSuperclass() instanceof ParameterizedType p && p.getActualTypeArguments()[1] == String.class)
        {
            return Scalars.GraphQLString;
        }
        return SchemaUtils.LONG;
    }

    /**
     * The generated mutations; the list may be added to.
     */
    public List<Mutation> getMutations()
    {
        // A new list is built on each call, and register calls this method itself, so mutations a
        // caller adds to an earlier returned list are never registered.
        List<Mutation> mutations = new ArrayList<>();
        if (generateMutations().contains(JdbcMutations.DELETE))
        {
            mutations.add(new Mutation()
            {
                // The name capitalizes the graph key, e.g. "user" gives "deleteUser"; an empty key
                // would fail on charAt(0).
                public String getName() { return "delete" + Character.toUpperCase(getGraphKey().charAt(0)) + getGraphKey().substring(1); }
                public String getDescription() { return "Deletes a " + getGraphKey(); }
                // The id argument is non-null and has the same key type as the single-item query.
                public List<GraphQLArgument> getArgs() { return List.of(GraphQLArgument.newArgument().name("id").type(GraphQLNonNull.nonNull(getKeyType())).build()); }
                public GraphQLOutputType getOutput() { return getKeyType(); }
                // The id is cast to K without a check; its runtime type is whatever GraphQL
                // produced for the key scalar.
                @SuppressWarnings("unchecked")
                public Object runDataFetcher(DataFetchingEnvironment pEnvironment) { return delete((K) pEnvironment.getArgument("id")); }
            });
        }
        return mutations;
    }

    /**
     * Adds this graph's queries and mutations to the root types, with their data fetchers.
     */
    public void register(GraphQLObjectType.Builder pQueryType, GraphQLObjectType.Builder pMutationType,
                         GraphQLCodeRegistry.Builder pCodeRegistry)
    {
        GraphQLObjectType type = getGraphType();
        if (generateQueries().contains(JdbcQueries.ALL))
        {
            // The page wrapper type is derived from the item type and wraps its list of items.
            GraphQLObjectType page = SchemaUtils.registerPageObject(type);
            // The where input type is named "<Type>Where" and is built from the data object class,
            // so its fields follow the object's attributes.
            pQueryType.field(f -> f.name(getPluralGraphName()).type(page)
                .argument(a -> a.name("page").type(Scalars.GraphQLInt))
                .argument(a -> a.name("pageSize").type(Scalars.GraphQLInt))
                .argument(a -> a.name("where").type(SchemaUtils.registerInputObject(type.getName() + "Where", null, getPojoClass(), false)))
                .argument(a -> a.name("orderBy").type(GraphQLList.list(Scalars.GraphQLString))));
            // Bound to the Query field with the plural name, so the fetcher and the field must use
            // the same name.
            pCodeRegistry.dataFetcher(FieldCoordinates.coordinates("Query", getPluralGraphName()), this::fetchAll);
        }
        if (generateQueries().contains(JdbcQueries.BY_ID))
        {
            // The single-item query is named exactly the graph key and requires a non-null id.
            pQueryType.field(f -> f.name(getGraphKey()).type(type).argument(a -> a.name("id").type(GraphQLNonNull.nonNull(getKeyType()))));
            pCodeRegistry.dataFetcher(FieldCoordinates.coordinates("Query", getGraphKey()), this::fetchById);
        }
        for (Mutation mutation : getMutations())
        {
            // Each mutation supplies its own name, description, arguments and output type; the
            // fetcher is bound under the same name on Mutation.
            pMutationType.field(f -> f.name(mutation.getName()).description(mutation.getDescription()).arguments(mutation.getArgs())
                .type(mutation.getOutput()));
            pCodeRegistry.dataFetcher(FieldCoordinates.coordinates("Mutation", mutation.getName()),
                (graphql.schema.DataFetcher<?>) mutation::runDataFetcher);
        }
    }

    @SuppressWarnings("unchecked")
    private PaginatedResponse<T> fetchAll(DataFetchingEnvironment pEnvironment)
    {
        // Both arguments are optional and may be null; the defaults are applied at the end.
        Integer page = pEnvironment.getArgument("page");
        Integer pageSize = pEnvironment.getArgument("pageSize");
        FlexJDBCDef def = getJDBCDef();
        FlexDBQueryCriteria criteria = def.createQueryCriteria();
        Map<String, Object> where = pEnvironment.getArgument("where");
        if (where != null)
        {
            for (Map.Entry<String, Object> entry : where.entrySet())
            {
                // Where keys that are not attributes of the definition, and entries with null
                // values, are skipped without error.
                int index = def.getAttributeIndex(entry.getKey());
                if (index >= 0 && entry.getValue() != null)
                {
                    // Booleans are compared as "Y" or "N": where {active: true} becomes an
                    // equality on active with "Y".
                    Object value = entry.getValue() instanceof Boolean b ? (b ? "Y" : "N") : entry.getValue();
                    criteria.andEqual(index, value);
                }
            }
        }
        FlexDBOrderByCriteria orderBy = def.createOrderByCriteria();
        List<String> order = pEnvironment.getArgument("orderBy");
        if (order != null)
        {
            for (String name : order)
            {
                // A leading "-" sorts descending: ["-created", "name"] sorts by created
                // descending, then by name ascending. Unknown names are skipped.
                boolean descending = name.startsWith("-");
                int index = def.getAttributeIndex(descending ? name.substring(1) : name);
                if (index >= 0)
                {
                    if (descending)
                    {
                        orderBy.descending(index);
                    }
                    else
                    {
                        orderBy.ascending(index);
                    }
                }
            }
        }
        // A missing pageSize is passed as -1 and a missing page as 0.
        FlexPageInput pageInput = new FlexPageInput(pageSize == null ? -1 : pageSize, page == null ? 0 : page);
        return get(pageInput, criteria, orderBy, pEnvironment);
    }

    @SuppressWarnings("unchecked")
    private T fetchById(DataFetchingEnvironment pEnvironment)
    {
        // Reuses the multi-key read with one key and returns the first item, or null when getIN
        // returns null or nothing.
        List<T> items = getIN(List.of((K) pEnvironment.getArgument("id")), pEnvironment);
        return items == null || items.isEmpty() ? null : items.get(0);
    }
}
