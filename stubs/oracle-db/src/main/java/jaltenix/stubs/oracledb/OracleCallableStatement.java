package jaltenix.stubs.oracledb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the Oracle database: a PL/SQL call, "BEGIN p(n => ?, ...); END;" or
 * "{call p(?, ...)}", with bind arguments named or by position. Set values are the IN values,
 * execute runs the procedure's handler ({@link OracleProcedures}) on the caller's connection, and
 * the getters read the OUT values the handler left.
 */
final class OracleCallableStatement implements InvocationHandler
{
    private static final Pattern CALL = Pattern.compile(
        "(?is)\\s*(?:BEGIN\\s+([\\w$#.]+)\\s*(?:\\((.*)\\))?\\s*;\\s*END\\s*;|\\{\\s*call\\s+([\\w$#.]+)\\s*(?:\\((.*)\\))?\\s*})\\s*");
    private static final Pattern ARGUMENT = Pattern.compile("(?s)\\s*(?:(\\w+)\\s*=>\\s*)?\\?\\s*");

    private final Connection mConnection;
    private final OracleProcedures.Procedure mProcedure;
    private final List<String> mArgumentNames = new ArrayList<>();
    private final Map<String, Object> mValues = new HashMap<>();
    private boolean mWasNull;

    private OracleCallableStatement(Connection pConnection, OracleProcedures.Procedure pProcedure)
    {
        mConnection = pConnection;
        mProcedure = pProcedure;
    }

    static CallableStatement prepare(Connection pConnection, String pSql) throws SQLException
    {
        Matcher call = CALL.matcher(pSql);
        if (!call.matches())
        {
            throw new SQLException("Not a procedure call with bind arguments: " + pSql);
        }
        String name = call.group(1) != null ? call.group(1) : call.group(3);
        String arguments = call.group(1) != null ? call.group(2) : call.group(4);
        OracleCallableStatement statement = new OracleCallableStatement(pConnection, OracleProcedures.find(name));
        List<String> parameterNames = statement.mProcedure.parameterNames();
        // Each argument must be a bind marker, named or by position. The list is split on every
        // comma, so a literal or expression such as p(1) or p(n => 'a,b') raises an SQLException
        // here, where Oracle's PL/SQL accepts them.
        String[] parts = arguments == null || arguments.isBlank() ? new String[0] : arguments.split(",");
        for (int i = 0; i < parts.length; i++)
        {
            Matcher argument = ARGUMENT.matcher(parts[i]);
            String argumentName = !argument.matches() ? null
                : argument.group(1) != null ? argument.group(1).toUpperCase() : i < parameterNames.size() ? parameterNames.get(i) : null;
            if (argumentName == null || !parameterNames.contains(argumentName))
            {
                throw new SQLException("Wrong number or types of arguments in call to " + name + ": " + parts[i].trim());
            }
            statement.mArgumentNames.add(argumentName);
        }
        return (CallableStatement) Proxy.newProxyInstance(OracleCallableStatement.class.getClassLoader(),
                                                          new Class<?>[]{CallableStatement.class}, statement);
    }

    @Override
    public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable
    {
        String name = pMethod.getName();
        if (pMethod.getDeclaringClass() == Object.class)
        {
            return pMethod.invoke(this, pArgs);
        }
        if (name.startsWith("set") && pArgs.length >= 2 && pArgs[0] instanceof Integer index)
        {
            mValues.put(argumentName(index), "setNull".equals(name) ? null : pArgs[1]);
            return null;
        }
        if ("registerOutParameter".equals(name))
        {
            // Only the index is checked. The registered SQL type is dropped, so a getter returns
            // the handler's value converted to the getter's own return type, where Oracle's driver
            // returns values of the registered type.
            argumentName((Integer) pArgs[0]);
            return null;
        }
        if ("execute".equals(name) || "executeUpdate".equals(name))
        {
            mProcedure.handler().call(mConnection, mValues);
            return "execute".equals(name) ? (Object) Boolean.FALSE : (Object) 0;
        }
        if (name.startsWith("get") && pArgs != null && pArgs.length == 1 && pArgs[0] instanceof Integer index)
        {
            Object value = mValues.get(argumentName(index));
            mWasNull = value == null;
            return convert(value, pMethod.getReturnType());
        }
        if ("wasNull".equals(name))
        {
            return mWasNull;
        }
        if ("close".equals(name))
        {
            return null;
        }
        throw new SQLFeatureNotSupportedException(name + " is not supported on a procedure call of the Oracle database stand-in");
    }

    private String argumentName(int pIndex) throws SQLException
    {
        if (pIndex < 1 || pIndex > mArgumentNames.size())
        {
            throw new SQLException("Invalid parameter index " + pIndex);
        }
        return mArgumentNames.get(pIndex - 1);
    }

    private static Object convert(Object pValue, Class<?> pType)
    {
        if (pType == String.class)
        {
            return pValue == null ? null : pValue.toString();
        }
        if (pType == BigDecimal.class || pType == long.class || pType == int.class)
        {
            BigDecimal number = pValue == null ? BigDecimal.ZERO : new BigDecimal(pValue.toString());
            return pType == long.class ? (Object) number.longValue() : pType == int.class ? (Object) number.intValue() : pValue == null ? null : number;
        }
        return pValue;
    }
}
