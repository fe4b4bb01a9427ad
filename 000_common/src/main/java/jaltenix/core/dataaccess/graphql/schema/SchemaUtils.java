/*
 * Derives graphql-java object and input types from Java classes by bean introspection, caching
 * each built type by name in static maps shared by all callers. registerOutputObject and
 * registerInputObject walk a class's properties and ask outputType or inputType for each
 * property's type. Those two map scalars, collections, maps and page wrappers directly, and
 * recurse into the register methods for other non-java classes. A set of names still being built
 * lets a self-referencing or cyclic class get a type reference instead of recursing without end.
 * The JSON and LONG scalars defined here serve untyped values, longs and dates.
 */
package jaltenix.core.dataaccess.graphql.schema;

import jaltenix.core.dataaccess.graphql.annotations.GraphInputFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.ScalarEnum;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;

import graphql.Scalars;
import graphql.language.ArrayValue;
import graphql.language.BooleanValue;
import graphql.language.EnumValue;
import graphql.language.FloatValue;
import graphql.language.IntValue;
import graphql.language.NullValue;
import graphql.language.ObjectValue;
import graphql.language.StringValue;
import graphql.language.Value;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.Coercing;
import graphql.schema.CoercingParseLiteralException;
import graphql.schema.CoercingParseValueException;
import graphql.schema.CoercingSerializeException;
import graphql.schema.GraphQLInputObjectField;
import graphql.schema.GraphQLInputObjectType;
import graphql.schema.GraphQLInputType;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLOutputType;
import graphql.schema.GraphQLScalarType;
import graphql.schema.GraphQLTypeReference;
import graphql.schema.GraphQLModifiedType;
import graphql.schema.GraphQLNamedType;
import graphql.schema.GraphQLType;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Builds GraphQL object and input types from data object classes (their bean properties). Types
 * are registered by name, so each is built once and others refer to it by name. Dates are
 * exposed as epoch milliseconds (Long), enums as their names, maps and untyped values as JSON.
 * Getters taking a DataFetchingEnvironment (DataLoader lookups) are fields too, typed by what their
 * CompletableFuture completes with.
 */
public final class SchemaUtils
{
    /**
     * Keyed by GraphQL type name. When reached through outputType, that name is the class's simple
     * name, so two classes with the same simple name share one entry.
     */
    private static final Map<String, GraphQLObjectType> sOutputTypes = new ConcurrentHashMap<>();
    /**
     * Keyed by the name with its Input suffix.
     */
    private static final Map<String, GraphQLInputObjectType> sInputTypes = new ConcurrentHashMap<>();
    /**
     * Holds the names of output and input types currently being built. Each name is added before
     * its fields are walked and removed in a finally block, even when building throws.
     */
    private static final Set<String> sBuilding = ConcurrentHashMap.newKeySet();
    private static final ObjectMapper sMapper = new ObjectMapper();

    /**
     * Any JSON value: maps, lists and plain values as they are.
     */
    public static final GraphQLScalarType JSON = GraphQLScalarType.newScalar().name("JSON")
        .description("Any JSON value").coercing(new Coercing<Object, Object>()
        {
            @Override
            public Object serialize(Object pValue)
            {
                // Strings, numbers and booleans pass through. Anything else, such as a bean, is
                // converted by Jackson into plain maps, lists and values.
                return pValue instanceof String || pValue instanceof Number || pValue instanceof Boolean ? pValue
                    : sMapper.convertValue(pValue, Object.class);
            }

            @Override
            public Object parseValue(Object pInput)
            {
                // Variable values are returned unchanged.
                return pInput;
            }

            @Override
            public Object parseLiteral(Object pInput)
            {
                return literal((Value<?>) pInput);
            }
        }).build();

    /**
     * 64-bit integers (ids, and dates as epoch milliseconds).
     */
    public static final GraphQLScalarType LONG = GraphQLScalarType.newScalar().name("Long")
        .description("64-bit integer; dates as epoch milliseconds").coercing(new Coercing<Object, Long>()
        {
            @Override
            public Long serialize(Object pValue)
            {
                // Dates serialize as epoch milliseconds.
                if (pValue instanceof Date d)
                {
                    return d.getTime();
                }
                if (pValue instanceof Number n)
                {
                    return n.longValue();
                }
                // Other values go through their string form: "42" gives 42, while "4.2" or null
                // fail with CoercingSerializeException.
                try
                {
                    return Long.valueOf(String.valueOf(pValue));
                }
                catch (NumberFormatException e)
                {
                    throw new CoercingSerializeException("Not a Long: " + pValue);
                }
            }

            @Override
            public Long parseValue(Object pInput)
            {
                try
                {
                    // Reuses serialize, so variables accept dates, numbers and numeric strings
                    // alike; a failure is rethrown as a parse error.
                    return serialize(pInput);
                }
                catch (CoercingSerializeException e)
                {
                    throw new CoercingParseValueException(e.getMessage());
                }
            }

            @Override
            public Long parseLiteral(Object pInput)
            {
                // Literals accept only integers and numeric strings; float literals are rejected.
                if (pInput instanceof IntValue i)
                {
                    return i.getValue().longValue();
                }
                if (pInput instanceof StringValue s)
                {
                    return parseValue(s.getValue());
                }
                throw new CoercingParseLiteralException("Not a Long: " + pInput);
            }
        }).build();

    private SchemaUtils()
    {
    }

    /**
     * Converts an AST literal recursively into plain Java values. Integers become Long, floats
     * Double and enums their names; lists become ArrayList and objects become LinkedHashMap,
     * keeping field order.
     */
    private static Object literal(Value<?> pValue)
    {
        if (pValue instanceof StringValue v)
        {
            return v.getValue();
        }
        if (pValue instanceof IntValue v)
        {
            return v.getValue().longValue();
        }
        if (pValue instanceof FloatValue v)
        {
            return v.getValue().doubleValue();
        }
        if (pValue instanceof BooleanValue v)
        {
            return v.isValue();
        }
        if (pValue instanceof EnumValue v)
        {
            return v.getName();
        }
        if (pValue instanceof ArrayValue v)
        {
            List<Object> list = new ArrayList<>();
            v.getValues().forEach(e -> list.add(literal(e)));
            return list;
        }
        if (pValue instanceof ObjectValue v)
        {
            Map<String, Object> map = new LinkedHashMap<>();
            v.getObjectFields().forEach(f -> map.put(f.getName(), literal(f.getValue())));
            return map;
        }
        if (pValue instanceof NullValue || pValue == null)
        {
            return null;
        }
        throw new CoercingParseLiteralException("Not JSON: " + pValue);
    }

    private static PropertyDescriptor[] properties(Class<?> pClass)
    {
        try
        {
            // Object.class is the stop class, which leaves out getClass, so only properties
            // declared by the class and its superclasses below Object count.
            return Introspector.getBeanInfo(pClass, Object.class).getPropertyDescriptors();
        }
        catch (IntrospectionException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Enums map to String (their names), and Date and its subclasses map to LONG. Any type not
     * listed here returns null and is handled by the caller.
     */
    private static GraphQLScalarType scalar(Class<?> pType)
    {
        if (pType == String.class || pType.isEnum())
        {
            return Scalars.GraphQLString;
        }
        if (pType == Long.class || pType == long.class || Date.class.isAssignableFrom(pType))
        {
            return LONG;
        }
        if (pType == Integer.class || pType == int.class)
        {
            return Scalars.GraphQLInt;
        }
        if (pType == Boolean.class || pType == boolean.class)
        {
            return Scalars.GraphQLBoolean;
        }
        if (pType == Double.class || pType == double.class || pType == Float.class || pType == float.class)
        {
            return Scalars.GraphQLFloat;
        }
        return null;
    }

    private static Type typeArgument(Type pType, int pIndex)
    {
        // Returns the indexed type argument only for parameterized types. A raw List gives null,
        // which makes callers drop the field.
        return pType instanceof ParameterizedType p && p.getActualTypeArguments().length > pIndex ? p.getActualTypeArguments()[pIndex] : null;
    }

    private static Class<?> rawClass(Type pType)
    {
        if (pType instanceof Class<?> c)
        {
            return c;
        }
        // Wildcards, type variables and generic arrays fall back to Object.class, which isJson
        // then maps to JSON.
        return pType instanceof ParameterizedType p ? (Class<?>) p.getRawType() : Object.class;
    }

    private static boolean isJson(Class<?> pClass)
    {
        return Map.class.isAssignableFrom(pClass) || pClass == Object.class || pClass == java.io.Serializable.class;
    }

    /**
     * The output type of pClass named pName (registered on first use); null when it has no fields.
     */
    public static GraphQLObjectType registerOutputObject(String pName, Class<?> pClass)
    {
        // A cached type is returned without looking at pClass, so the first class registered under
        // a name decides its fields.
        GraphQLObjectType existing = sOutputTypes.get(pName);
        if (existing != null)
        {
            return existing;
        }
        // Marking the name before walking the fields lets outputType return a reference for a
        // field whose type is this same class.
        sBuilding.add(pName);
        try
        {
            GraphQLObjectType.Builder builder = GraphQLObjectType.newObject().name(pName);
            Map<String, GraphQLOutputType> fields = new LinkedHashMap<>();
            for (PropertyDescriptor property : properties(pClass))
            {
                Method getter = property.getReadMethod();
                // Only no-argument readers count.
                if (getter != null && getter.getParameterCount() == 0)
                {
                    addField(fields, property.getName(), getter);
                }
            }
            // Public methods, inherited ones included, named getX with a single
            // DataFetchingEnvironment parameter become field x. A lookup with the same name as a
            // bean property replaces that property's type but keeps its position in the map.
            for (Method method : pClass.getMethods())
            {
                // DataLoader lookups: getX(DataFetchingEnvironment), run by graphql-java's property fetcher
                if (!Modifier.isStatic(method.getModifiers()) && method.getName().startsWith("get") && method.getName().length() > 3
                    && method.getParameterCount() == 1 && method.getParameterTypes()[0] == DataFetchingEnvironment.class)
                {
                    addField(fields, Introspector.decapitalize(method.getName().substring(3)), method);
                }
            }
            // A class with no mappable fields is not cached and returns null; outputType then uses
            // JSON in its place.
            if (fields.isEmpty())
            {
                return null;
            }
            fields.forEach((name, type) -> builder.field(f -> f.name(name).type(type)));
            GraphQLObjectType type = builder.build();
            // The type is cached only after a successful build, so a failed build leaves no entry
            // and the next call tries again.
            sOutputTypes.put(pName, type);
            return type;
        }
        finally
        {
            sBuilding.remove(pName);
        }
    }

    private static void addField(Map<String, GraphQLOutputType> pFields, String pName, Method pGetter)
    {
        // A GraphQueryFieldMeta with a scalarType other than DEFAULT forces JSON whatever the Java
        // type. nullable false wraps the type as non-null. A getter whose type maps to null adds
        // no field.
        GraphQueryFieldMeta meta = pGetter.getAnnotation(GraphQueryFieldMeta.class);
        GraphQLOutputType type = meta != null && meta.scalarType() != ScalarEnum.DEFAULT ? JSON
            : outputType(pGetter.getGenericReturnType());
        if (type != null)
        {
            pFields.put(pName, meta != null && !meta.nullable() ? GraphQLNonNull.nonNull(type) : type);
        }
    }

    /**
     * The GraphQL output type of a Java type: scalars, lists, JSON for maps, a page object for
     * PaginatedResponse, the completed type for CompletableFuture, else the type's object type; null
     * for other java.* types.
     */
    public static GraphQLOutputType outputType(Type pType)
    {
        // The checks run in order. Scalars come first, then JSON, so a class implementing Map
        // becomes JSON before the collection and object checks are reached.
        Class<?> clazz = rawClass(pType);
        GraphQLScalarType scalar = scalar(clazz);
        if (scalar != null)
        {
            return scalar;
        }
        if (isJson(clazz))
        {
            return JSON;
        }
        if (clazz == CompletableFuture.class)
        {
            Type element = typeArgument(pType, 0);
            // A CompletableFuture is typed by its element, so a lookup returning
            // CompletableFuture<List<Foo>> yields [Foo]. A raw future gives null.
            return element == null ? null : outputType(element);
        }
        if (Collection.class.isAssignableFrom(clazz) || clazz.isArray())
        {
            // Arrays use their component type and collections their first type argument: String[]
            // gives [String] and List<Long> gives [Long]. A raw collection gives null.
            Type element = clazz.isArray() ? clazz.getComponentType() : typeArgument(pType, 0);
            GraphQLOutputType elementType = element == null ? null : outputType(element);
            return elementType == null ? null : GraphQLList.list(elementType);
        }
        if (clazz == PaginatedResponse.class)
        {
            Type element = typeArgument(pType, 0);
            GraphQLOutputType elementType = element == null ? null : outputType(element);
            // PaginatedResponse<Foo> becomes the type FooPage through registerPageObject.
            return elementType == null ? null : registerPageObject(elementType);
        }
        // java.* classes and primitives not matched above, such as BigDecimal or short, give null,
        // so the property is dropped.
        if (clazz.getName().startsWith("java.") || clazz.isPrimitive())
        {
            return null;
        }
        String name = clazz.getSimpleName();
        // A type that is already cached or still being built is referred to by name, and
        // graphql-java resolves the reference when the schema is assembled.
        if (sOutputTypes.containsKey(name) || sBuilding.contains(name))
        {
            return GraphQLTypeReference.typeRef(name);
        }
        GraphQLObjectType type = registerOutputObject(name, clazz);
        return type == null ? JSON : type;
    }

    /**
     * The page type (items, page, pageSize, totalCount) of a PaginatedResponse of pItemType.
     */
    public static GraphQLObjectType registerPageObject(GraphQLOutputType pItemType)
    {
        // List and non-null wrappers are stripped to find the name, so [Order!] gives "OrderPage".
        // computeIfAbsent builds each page type once, using the wrapped item type from the first
        // call.
        GraphQLType item = pItemType;
        while (item instanceof GraphQLModifiedType modified)
        {
            item = modified.getWrappedType();
        }
        String name = ((GraphQLNamedType) item).getName() + "Page";
        return sOutputTypes.computeIfAbsent(name, n -> GraphQLObjectType.newObject().name(n)
            .field(f -> f.name("items").type(GraphQLList.list(pItemType)))
            .field(f -> f.name("page").type(Scalars.GraphQLInt))
            .field(f -> f.name("pageSize").type(Scalars.GraphQLInt))
            .field(f -> f.name("totalCount").type(LONG)).build());
    }

    /**
     * The input type of pClass named pName (registered on first use): one field per settable
     * property. With pRespectRequired, fields marked required by GraphInputFieldMeta are non-null.
     */
    public static GraphQLInputObjectType registerInputObject(String pName, String pDescription, Class<?> pClass,
                                                             boolean pRespectRequired)
    {
        // The Input suffix is added only when missing, so "Order" and "OrderInput" register the
        // same type.
        String name = pName.endsWith("Input") ? pName : pName + "Input";
        GraphQLInputObjectType existing = sInputTypes.get(name);
        if (existing != null)
        {
            return existing;
        }
        sBuilding.add(name);
        try
        {
            GraphQLInputObjectType.Builder builder = GraphQLInputObjectType.newInputObject().name(name).description(pDescription);
            boolean empty = true;
            for (PropertyDescriptor property : properties(pClass))
            {
                // Only settable properties become input fields.
                Method setter = property.getWriteMethod();
                if (setter == null)
                {
                    continue;
                }
                GraphInputFieldMeta meta = setter.getAnnotation(GraphInputFieldMeta.class);
                // A scalarType other than DEFAULT forces JSON; otherwise the setter's parameter
                // type decides the field type.
                GraphQLInputType type = meta != null && meta.scalarType() != ScalarEnum.DEFAULT ? JSON
                    : inputType(setter.getGenericParameterTypes()[0]);
                if (type == null)
                {
                    continue;
                }
                GraphQLInputType fieldType = pRespectRequired && meta != null && meta.required() ? GraphQLNonNull.nonNull(type) : type;
                builder.field(GraphQLInputObjectField.newInputObjectField().name(property.getName()).type(fieldType).build());
                empty = false;
            }
            // A class with no mappable settable properties returns null and is not cached.
            if (empty)
            {
                return null;
            }
            GraphQLInputObjectType type = builder.build();
            sInputTypes.put(name, type);
            return type;
        }
        finally
        {
            sBuilding.remove(name);
        }
    }

    /**
     * The GraphQL input type of a Java type: scalars, lists, JSON for maps and classes without
     * setters, else the class's input object type; null for other java.* types.
     */
    public static GraphQLInputType inputType(Type pType)
    {
        Class<?> clazz = rawClass(pType);
        GraphQLScalarType scalar = scalar(clazz);
        if (scalar != null)
        {
            return scalar;
        }
        if (isJson(clazz))
        {
            return JSON;
        }
        if (Collection.class.isAssignableFrom(clazz) || clazz.isArray())
        {
            Type element = clazz.isArray() ? clazz.getComponentType() : typeArgument(pType, 0);
            GraphQLInputType elementType = element == null ? null : inputType(element);
            return elementType == null ? null : GraphQLList.list(elementType);
        }
        if (clazz.getName().startsWith("java.") || clazz.isPrimitive())
        {
            return null;
        }
        // Only the in-progress set is checked here; registerInputObject returns cached types
        // itself.
        String name = clazz.getSimpleName().endsWith("Input") ? clazz.getSimpleName() : clazz.getSimpleName() + "Input";
        if (sBuilding.contains(name))
        {
            return GraphQLTypeReference.typeRef(name);
        }
        // Nested input types are built with no description and with required fields left nullable.
        GraphQLInputObjectType type = registerInputObject(clazz.getSimpleName(), null, clazz, false);
        // A class without usable setters becomes JSON.
        return type == null ? JSON : type;
    }
}
