package jaltenix.core.dataaccess.graphql.schema;

import jaltenix.core.dataaccess.graphql.annotations.GraphInputFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;

import graphql.Scalars;
import graphql.language.IntValue;
import graphql.language.StringValue;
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

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds GraphQL object and input types from data object classes (their bean properties). Types
 * are registered by name, so each is built once and others refer to it by name. Dates are
 * exposed as epoch milliseconds (Long), enums as their names.
 */
public final class SchemaUtils
{
    private static final Map<String, GraphQLObjectType> sOutputTypes = new ConcurrentHashMap<>();
    private static final Map<String, GraphQLInputObjectType> sInputTypes = new ConcurrentHashMap<>();

    /**
     * 64-bit integers (ids, and dates as epoch milliseconds).
     */
    public static final GraphQLScalarType LONG = GraphQLScalarType.newScalar().name("Long")
        .description("64-bit integer; dates as epoch milliseconds").coercing(new Coercing<Object, Long>()
        {
            @Override
            public Long serialize(Object pValue)
            {
                if (pValue instanceof Date d)
                {
                    return d.getTime();
                }
                if (pValue instanceof Number n)
                {
                    return n.longValue();
                }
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

    private static PropertyDescriptor[] properties(Class<?> pClass)
    {
        try
        {
            return Introspector.getBeanInfo(pClass, Object.class).getPropertyDescriptors();
        }
        catch (IntrospectionException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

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

    private static Class<?> elementClass(Type pType)
    {
        if (pType instanceof ParameterizedType p && p.getActualTypeArguments()[0] instanceof Class<?> c)
        {
            return c;
        }
        return null;
    }

    /**
     * The output type of pClass named pName (registered on first use).
     */
    public static GraphQLObjectType registerOutputObject(String pName, Class<?> pClass)
    {
        GraphQLObjectType existing = sOutputTypes.get(pName);
        if (existing != null)
        {
            return existing;
        }
        GraphQLObjectType.Builder builder = GraphQLObjectType.newObject().name(pName);
        for (PropertyDescriptor property : properties(pClass))
        {
            Method getter = property.getReadMethod();
            if (getter == null || getter.getParameterCount() > 0)
            {
                continue;
            }
            GraphQLOutputType type = outputType(getter.getReturnType(), getter.getGenericReturnType());
            if (type == null)
            {
                continue;
            }
            GraphQueryFieldMeta meta = getter.getAnnotation(GraphQueryFieldMeta.class);
            builder.field(f -> f.name(property.getName()).type(meta != null && !meta.nullable() ? GraphQLNonNull.nonNull(type) : type));
        }
        GraphQLObjectType type = builder.build();
        sOutputTypes.put(pName, type);
        return type;
    }

    private static GraphQLOutputType outputType(Class<?> pClass, Type pGenericType)
    {
        GraphQLScalarType scalar = scalar(pClass);
        if (scalar != null)
        {
            return scalar;
        }
        if (java.util.Collection.class.isAssignableFrom(pClass))
        {
            Class<?> element = elementClass(pGenericType);
            GraphQLOutputType elementType = element == null ? null : outputType(element, element);
            return elementType == null ? null : GraphQLList.list(elementType);
        }
        if (pClass.getName().startsWith("java.") || pClass.isPrimitive() || pClass.isArray())
        {
            return null;
        }
        if (!sOutputTypes.containsKey(pClass.getSimpleName()))
        {
            registerOutputObject(pClass.getSimpleName(), pClass);
            return sOutputTypes.get(pClass.getSimpleName());
        }
        return GraphQLTypeReference.typeRef(pClass.getSimpleName());
    }

    /**
     * The input type of pClass named pName (registered on first use): one field per settable
     * property. With pRespectRequired, fields marked required by GraphInputFieldMeta are non-null.
     */
    public static GraphQLInputObjectType registerInputObject(String pName, String pDescription, Class<?> pClass,
                                                             boolean pRespectRequired)
    {
        String name = pName.endsWith("Input") ? pName : pName + "Input";
        GraphQLInputObjectType existing = sInputTypes.get(name);
        if (existing != null)
        {
            return existing;
        }
        GraphQLInputObjectType.Builder builder = GraphQLInputObjectType.newInputObject().name(name).description(pDescription);
        for (PropertyDescriptor property : properties(pClass))
        {
            Method setter = property.getWriteMethod();
            if (setter == null)
            {
                continue;
            }
            GraphQLInputType type = inputType(property.getPropertyType(), setter.getGenericParameterTypes()[0]);
            if (type == null)
            {
                continue;
            }
            GraphInputFieldMeta meta = setter.getAnnotation(GraphInputFieldMeta.class);
            GraphQLInputType fieldType = pRespectRequired && meta != null && meta.required() ? GraphQLNonNull.nonNull(type) : type;
            builder.field(GraphQLInputObjectField.newInputObjectField().name(property.getName()).type(fieldType).build());
        }
        GraphQLInputObjectType type = builder.build();
        sInputTypes.put(name, type);
        return type;
    }

    private static GraphQLInputType inputType(Class<?> pClass, Type pGenericType)
    {
        GraphQLScalarType scalar = scalar(pClass);
        if (scalar != null)
        {
            return scalar;
        }
        if (java.util.Collection.class.isAssignableFrom(pClass))
        {
            Class<?> element = elementClass(pGenericType);
            GraphQLInputType elementType = element == null ? null : inputType(element, element);
            return elementType == null ? null : GraphQLList.list(elementType);
        }
        if (pClass.getName().startsWith("java.") || pClass.isPrimitive() || pClass.isArray())
        {
            return null;
        }
        return registerInputObject(pClass.getSimpleName(), null, pClass, false);
    }
}
