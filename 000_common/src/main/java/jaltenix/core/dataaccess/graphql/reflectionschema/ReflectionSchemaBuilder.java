/*
 * Callers chain addGraph, addGraphClass and addQueryObject, which all fill the same Query,
 * Mutation and code-registry builders, and then call build. Each annotated method becomes one
 * field whose fetcher converts the GraphQL arguments with Jackson into the method's parameter
 * types and invokes the method statically. Paged methods instead receive criteria, order and page
 * objects built from the where, filter, sort and page arguments. mMutationNames only records
 * whether any mutation was added, so that build attaches a Mutation type just in that case.
 */
package jaltenix.core.dataaccess.graphql.reflectionschema;

import jaltenix.core.dataaccess.graphql.graph.jdbc.BaseJDBCGraph;
import jaltenix.core.dataaccess.graphql.pojo.GraphqlFilter;
import jaltenix.core.dataaccess.graphql.pojo.GraphqlSort;
import jaltenix.core.dataaccess.graphql.pojo.GraphqlWhere;
import jaltenix.core.dataaccess.graphql.reflectionschema.filter.FilterJoinConfig;
import jaltenix.core.dataaccess.graphql.reflectionschema.filter.GraphqlCriteriaBuilder;
import jaltenix.core.dataaccess.graphql.schema.SchemaUtils;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.ff.common.core.logging.FlexLogger;

import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.FieldCoordinates;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLCodeRegistry;
import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLInputType;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLOutputType;
import graphql.schema.GraphQLSchema;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Builds the GraphQL schema (root types Query and Mutation) from graph classes: the graphs extending
 * BaseJDBCGraph, the public static methods annotated GQLQuery, GQLMutation and GQLPagedQuery (each
 * operation named by its annotation, its arguments by the method's parameter names), and bean
 * objects reached as query fields.
 */
public class ReflectionSchemaBuilder
{
    private static final String CLZ_NAM = ReflectionSchemaBuilder.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Ignores unknown properties, so input fields that a target class has no setter for do not
     * fail the conversion.
     */
    private static final ObjectMapper sMapper =
        new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final GraphQLObjectType.Builder mQueryType = GraphQLObjectType.newObject().name("Query");
    private final GraphQLObjectType.Builder mMutationType = GraphQLObjectType.newObject().name("Mutation");
    private final GraphQLCodeRegistry.Builder mCodeRegistry = GraphQLCodeRegistry.newCodeRegistry();
    /**
     * Used only to decide in build whether a Mutation type is added; duplicate names are kept as
     * they are.
     */
    private final List<String> mMutationNames = new ArrayList<>();

    public ReflectionSchemaBuilder addGraph(BaseJDBCGraph<?, ?> pGraph)
    {
        // The graph writes its fields and fetchers directly into this builder's shared builders.
        pGraph.register(mQueryType, mMutationType, mCodeRegistry);
        // getMutations is called a second time here only so that build knows the graph added
        // mutations.
        pGraph.getMutations().forEach(m -> mMutationNames.add(m.getName()));
        return this;
    }

    /**
     * Adds the annotated static methods of pGraphClass.
     */
    public ReflectionSchemaBuilder addGraphClass(Class<?> pGraphClass)
    {
        final String methodName = "addGraphClass";
        LOG.logFinerEntering(methodName, pGraphClass);
        // getMethods returns only public methods, inherited ones included; instance methods are
        // skipped because fetchers invoke with a null target.
        for (Method method : pGraphClass.getMethods())
        {
            if (!Modifier.isStatic(method.getModifiers()))
            {
                continue;
            }
            GQLQuery query = method.getAnnotation(GQLQuery.class);
            GQLMutation mutation = method.getAnnotation(GQLMutation.class);
            GQLPagedQuery paged = method.getAnnotation(GQLPagedQuery.class);
            // A method with more than one of these annotations becomes one operation only:
            // GQLQuery wins over GQLMutation, and GQLMutation over GQLPagedQuery.
            if (query != null)
            {
                // Argument names come from Parameter.getName, which gives arg0, arg1 and so on
                // unless the class was compiled with parameter names.
                addOperation(mQueryType, "Query", query.name(), query.description(), method, arguments(method), fetcher(method));
            }
            else if (mutation != null)
            {
                addOperation(mMutationType, "Mutation", mutation.name(), mutation.description(), method, arguments(method),
                             fetcher(method));
                // Recorded so that build attaches the Mutation type.
                mMutationNames.add(mutation.name());
            }
            else if (paged != null)
            {
                addOperation(mQueryType, "Query", paged.name(), paged.description(), method, pagedArguments(), pagedFetcher(method, paged));
            }
        }
        LOG.logFinerExiting(methodName);
        return this;
    }

    /**
     * Adds query field pName giving the object pSupplier makes; its getters are the fields.
     */
    public ReflectionSchemaBuilder addQueryObject(String pName, Class<?> pClass, Supplier<?> pSupplier)
    {
        // The field's type is mapped from the class, so the object's getters become the subfields.
        mQueryType.field(f -> f.name(pName).type(SchemaUtils.outputType(pClass)));
        // The supplier is called on every fetch of this field, not once.
        mCodeRegistry.dataFetcher(FieldCoordinates.coordinates("Query", pName), (DataFetcher<?>) e -> pSupplier.get());
        return this;
    }

    public GraphQLSchema build()
    {
        // Query is always added; Mutation is added only when addGraph or addGraphClass recorded at
        // least one mutation.
        GraphQLSchema.Builder schema = GraphQLSchema.newSchema().query(mQueryType.build()).codeRegistry(mCodeRegistry.build());
        if (!mMutationNames.isEmpty())
        {
            schema.mutation(mMutationType.build());
        }
        return schema.build();
    }

    private void addOperation(GraphQLObjectType.Builder pType, String pTypeName, String pName, String pDescription, Method pMethod,
                              List<GraphQLArgument> pArguments, DataFetcher<?> pFetcher)
    {
        // A return type that SchemaUtils cannot map is exposed as the JSON scalar.
        GraphQLOutputType output = SchemaUtils.outputType(pMethod.getGenericReturnType());
        if (output == null)
        {
            output = SchemaUtils.JSON;
        }
        // The annotation's default empty description becomes no description at all.
        pType.field(GraphQLFieldDefinition.newFieldDefinition().name(pName).description(pDescription.isEmpty() ? null : pDescription)
                        .arguments(pArguments).type(output).build());
        mCodeRegistry.dataFetcher(FieldCoordinates.coordinates(pTypeName, pName), pFetcher);
    }

    private static List<GraphQLArgument> arguments(Method pMethod)
    {
        List<GraphQLArgument> arguments = new ArrayList<>();
        for (Parameter parameter : pMethod.getParameters())
        {
            // A DataFetchingEnvironment parameter is not a GraphQL argument; fetcher passes the
            // environment for it instead.
            if (parameter.getType() == DataFetchingEnvironment.class)
            {
                continue;
            }
            GraphQLInputType type = SchemaUtils.inputType(parameter.getParameterizedType());
            // Parameter types that SchemaUtils cannot map become JSON input.
            type = type == null ? SchemaUtils.JSON : type;
            // an argument is required unless its parameter is marked @Nullable
            arguments.add(GraphQLArgument.newArgument().name(parameter.getName())
                              .type(parameter.isAnnotationPresent(Nullable.class) ? type : GraphQLNonNull.nonNull(type)).build());
        }
        return arguments;
    }

    private static List<GraphQLArgument> pagedArguments()
    {
        // All four arguments are optional; inside the lists, elements may not be null.
        return List.of(
            GraphQLArgument.newArgument().name("page").type(SchemaUtils.registerInputObject("Page", null, FlexPageInput.class, false)).build(),
            GraphQLArgument.newArgument().name("where").type(GraphQLList.list(GraphQLNonNull.nonNull(
                SchemaUtils.registerInputObject("Where", null, GraphqlWhere.class, false)))).build(),
            GraphQLArgument.newArgument().name("filter").type(GraphQLList.list(GraphQLNonNull.nonNull(
                SchemaUtils.registerInputObject("Filter", null, GraphqlFilter.class, false)))).build(),
            GraphQLArgument.newArgument().name("sort").type(GraphQLList.list(GraphQLNonNull.nonNull(
                SchemaUtils.registerInputObject("Sort", null, GraphqlSort.class, false)))).build());
    }

    private static Object convert(Object pValue, Type pType)
    {
        // Converts GraphQL's maps and lists into the full generic type, e.g. a List of maps into
        // List<SomeBean>; null stays null.
        return pValue == null ? null : sMapper.convertValue(pValue, sMapper.getTypeFactory().constructType(pType));
    }

    private static DataFetcher<?> fetcher(Method pMethod)
    {
        // The parameters are read once, when the schema is built, and reused on every fetch.
        Parameter[] parameters = pMethod.getParameters();
        return e -> {
            Object[] values = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++)
            {
                // Values follow the parameter order; each argument is looked up by the parameter's
                // name, so a missing argument gives null.
                values[i] = parameters[i].getType() == DataFetchingEnvironment.class ? e
                    : convert(e.getArgument(parameters[i].getName()), parameters[i].getParameterizedType());
            }
            return invoke(pMethod, values);
        };
    }

    private static DataFetcher<?> pagedFetcher(Method pMethod, GQLPagedQuery pPaged)
    {
        Class<?>[] types = pMethod.getParameterTypes();
        return e -> {
            // Resolved on every request, so the definition is its singleton or a new instance each
            // time.
            FlexJDBCDef def = newInstance(pPaged.jdbcDef());
            List<GraphqlWhere> where = convertList(e.getArgument("where"), GraphqlWhere.class);
            List<GraphqlFilter> filter = convertList(e.getArgument("filter"), GraphqlFilter.class);
            List<GraphqlSort> sort = convertList(e.getArgument("sort"), GraphqlSort.class);
            // A missing page argument gives a FlexPageInput made by its no-argument constructor.
            FlexPageInput page = e.getArgument("page") == null ? new FlexPageInput() : (FlexPageInput) convert(e.getArgument("page"), FlexPageInput.class);
            // When joinConfig is left at its default, FilterJoinConfig itself is instantiated.
            FlexDBQueryCriteria criteria = GraphqlCriteriaBuilder.toQueryCriteria(def, newInstance(pPaged.joinConfig()), where, filter);
            FlexDBOrderByCriteria orderBy = GraphqlCriteriaBuilder.toOrderBy(def, sort);
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++)
            {
                // Parameters are filled by type: several parameters of one type get the same
                // object, and any other type gets null.
                values[i] = types[i] == FlexDBQueryCriteria.class ? criteria : types[i] == FlexDBOrderByCriteria.class ? orderBy
                    : types[i] == FlexPageInput.class ? page : types[i] == DataFetchingEnvironment.class ? e : null;
            }
            return invoke(pMethod, values);
        };
    }

    private static <T> List<T> convertList(Object pValue, Class<T> pClass)
    {
        // null stays null and is passed to GraphqlCriteriaBuilder that way.
        return pValue == null ? null : sMapper.convertValue(pValue, sMapper.getTypeFactory().constructCollectionType(List.class, pClass));
    }

    /**
     * The definition's singleton() when it has one (tables), else a new instance (generated queries).
     */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> pClass) throws ReflectiveOperationException
    {
        try
        {
            // getMethod finds only a public singleton method; it is invoked with a null target, as
            // a static method.
            return (T) pClass.getMethod("singleton").invoke(null);
        }
        catch (NoSuchMethodException e)
        {
            var constructor = pClass.getDeclaredConstructor();
            // Needed so that definitions with a private no-argument constructor can still be
            // created.
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
    }

    /**
     * Runs a graph method; what it throws reaches GraphQL's errors as it is.
     */
    private static Object invoke(Method pMethod, Object[] pValues) throws Exception
    {
        try
        {
            // The target is null because only static methods reach this point.
            return pMethod.invoke(null, pValues);
        }
        catch (InvocationTargetException e)
        {
            // The method's own exception is unwrapped; an Error or other non-Exception throwable
            // is rethrown still wrapped in InvocationTargetException.
            if (e.getCause() instanceof Exception cause)
            {
                throw cause;
            }
            throw e;
        }
    }
}
