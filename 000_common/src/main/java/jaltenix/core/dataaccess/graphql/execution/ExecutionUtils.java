package jaltenix.core.dataaccess.graphql.execution;

import graphql.schema.DataFetchingEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Turns GraphQL argument values (maps) into data objects through their bean setters.
 */
public final class ExecutionUtils
{
    private static final ObjectMapper sMapper =
        new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private ExecutionUtils()
    {
    }

    public static Object toPojo(Map<String, Object> pArgument, Class<?> pClass)
    {
        return pArgument == null ? null : sMapper.convertValue(pArgument, pClass);
    }

    /**
     * The data objects of argument pName: one, or with pIsList each element of the list. A missing
     * argument gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public static List<Object> parseArgumentInput(DataFetchingEnvironment pEnvironment, String pName, Class<?> pClass,
                                                  boolean pIsList)
    {
        Object argument = pEnvironment.getArgument(pName);
        List<Object> result = new ArrayList<>();
        if (argument == null)
        {
            return result;
        }
        if (pIsList || argument instanceof Collection)
        {
            for (Object element : (Collection<Object>) argument)
            {
                result.add(toPojo((Map<String, Object>) element, pClass));
            }
        }
        else
        {
            result.add(toPojo((Map<String, Object>) argument, pClass));
        }
        return result;
    }
}
