package jaltenix.stubs.oracledb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.Driver;

/**
 * Part of the stand-in for the Oracle database: its client. {@link #connect} opens a session on
 * the stand-in (H2 over TCP, see {@link OracleDatabaseStandIn}) for
 * jdbc:oracle:thin:@//host:port/database, in the user's own schema, and hands back a connection
 * that rewrites Oracle SQL forms ({@link OracleSqlRewriter}), records CREATE OR REPLACE PACKAGE
 * [BODY] in all_objects, runs PL/SQL calls ({@link OracleCallableStatement}) and returns whole
 * numbers as BigDecimal, as Oracle's NUMBER comes back.
 */
public final class OracleClient implements InvocationHandler
{
    /**
     * Only the //host:port/service URL form is accepted. Oracle's thin driver also takes the
     * host:port:SID and TNS descriptor forms, which fail here with an SQLException.
     */
    private static final Pattern THIN_URL = Pattern.compile("jdbc:oracle:thin:@//([\\w.-]+:\\d+)/(\\w+)");
    private static final Pattern CREATE_PACKAGE = Pattern.compile("(?is)\\s*CREATE\\s+OR\\s+REPLACE\\s+PACKAGE\\s+(BODY\\s+)?(?:(\\w+)\\.)?(\\w+).*");
    private static final Set<String> SQL_METHODS = Set.of("prepareStatement", "execute", "executeQuery", "executeUpdate", "addBatch");

    private final Connection mConnection;
    private final Object mTarget;

    private OracleClient(Connection pConnection, Object pTarget)
    {
        mConnection = pConnection;
        mTarget = pTarget;
    }

    public static Connection connect(String pUrl, String pUser, String pPassword) throws SQLException
    {
        Matcher url = THIN_URL.matcher(String.valueOf(pUrl));
        if (!url.matches())
        {
            throw new SQLException("Unsupported URL " + pUrl + ", expected jdbc:oracle:thin:@//<host>:<port>/<database>");
        }
        Properties properties = new Properties();
        properties.setProperty("user", Objects.toString(pUser, ""));
        properties.setProperty("password", Objects.toString(pPassword, ""));
        Connection connection = new Driver().connect("jdbc:h2:tcp://" + url.group(1) + "/mem:" + url.group(2), properties);
        try (Statement statement = connection.createStatement())
        {
            statement.execute("SET NON_KEYWORDS VALUE");
            statement.execute("SET SCHEMA_SEARCH_PATH PUBLIC");
            statement.execute("SET SCHEMA \"" + properties.getProperty("user").toUpperCase().replace("\"", "\"\"") + "\"");
        }
        catch (SQLException e)
        {
            connection.close();
            throw e;
        }
        return wrap(connection, connection, Connection.class);
    }

    private static <T> T wrap(Connection pConnection, Object pTarget, Class<T> pInterface)
    {
        return pInterface.cast(Proxy.newProxyInstance(OracleClient.class.getClassLoader(), new Class<?>[]{pInterface},
                                                      new OracleClient(pConnection, pTarget)));
    }

    @Override
    public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable
    {
        String name = pMethod.getName();
        if ("prepareCall".equals(name))
        {
            return OracleCallableStatement.prepare(mConnection, (String) pArgs[0]);
        }
        if (pArgs != null && pArgs.length > 0 && pArgs[0] instanceof String sql && SQL_METHODS.contains(name))
        {
            Matcher createPackage = CREATE_PACKAGE.matcher(sql);
            if (createPackage.matches())
            {
                recordPackage(createPackage.group(2), createPackage.group(3), createPackage.group(1) == null ? "PACKAGE" : "PACKAGE BODY");
                return pMethod.getReturnType() == boolean.class ? Boolean.FALSE : (Object) 0;
            }
            pArgs[0] = OracleSqlRewriter.rewrite(sql);
        }
        Object result;
        try
        {
            result = pMethod.invoke(mTarget, pArgs);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
        // Only statements and result sets are wrapped. A Connection they return, as from
        // Statement.getConnection, is H2's own and lacks the SQL rewriting, package recording and
        // prepareCall handling. A JDBC driver hands back the connection the statement came from.
        if ((result instanceof Statement || result instanceof ResultSet) && pMethod.getReturnType().isInterface())
        {
            return wrap(mConnection, result, pMethod.getReturnType());
        }
        if (pMethod.getReturnType() == Object.class && (result instanceof Integer || result instanceof Long || result instanceof Short))
        {
            return BigDecimal.valueOf(((Number) result).longValue());
        }
        return result;
    }

    /**
     * The package is taken as compiled without errors; its PL/SQL is not run.
     */
    private void recordPackage(String pOwner, String pName, String pType) throws SQLException
    {
        try (PreparedStatement merge = mConnection.prepareStatement(
            "MERGE INTO all_objects KEY (owner, object_name, object_type) VALUES (COALESCE(?, CURRENT_SCHEMA), ?, ?, 'VALID')"))
        {
            merge.setString(1, pOwner == null ? null : pOwner.toUpperCase());
            merge.setString(2, pName.toUpperCase());
            merge.setString(3, pType);
            merge.executeUpdate();
        }
    }
}
