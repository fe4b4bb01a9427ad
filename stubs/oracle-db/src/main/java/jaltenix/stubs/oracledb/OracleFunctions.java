package jaltenix.stubs.oracledb;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the Oracle database: Oracle functions H2 lacks, as the Java methods of
 * the aliases the seed script declares. They run inside the stand-in's H2 server, on the calling
 * session.
 */
public final class OracleFunctions
{
    private static final String SIMPLE_NAME = "([A-Za-z][\\w$#]*|\"[^\"]+\")";
    private static final Pattern SIMPLE_SQL_NAME = Pattern.compile(SIMPLE_NAME);
    private static final Pattern QUALIFIED_SQL_NAME = Pattern.compile(SIMPLE_NAME + "(\\." + SIMPLE_NAME + ")*(@" + SIMPLE_NAME + ")?");

    private OracleFunctions()
    {
    }

    /**
     * USERENV('SESSIONID'): the session's id.
     */
    public static long userenv(Connection pConnection, String pParameter) throws SQLException
    {
        if (!"SESSIONID".equalsIgnoreCase(pParameter))
        {
            throw new SQLException("USERENV parameter " + pParameter + " is not supported");
        }
        return ((Number) queryValue(pConnection, "SELECT SESSION_ID()")).longValue();
    }

    /**
     * SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA'): the session's current schema.
     */
    public static String sysContext(Connection pConnection, String pNamespace, String pParameter) throws SQLException
    {
        if (!"USERENV".equalsIgnoreCase(pNamespace) || !"CURRENT_SCHEMA".equalsIgnoreCase(pParameter))
        {
            throw new SQLException("SYS_CONTEXT parameter " + pNamespace + "." + pParameter + " is not supported");
        }
        return (String) queryValue(pConnection, "SELECT CURRENT_SCHEMA");
    }

    /**
     * MO_GLOBAL.GET_CURRENT_ORG_ID: the organization MO_GLOBAL.SET_POLICY_CONTEXT set for the
     * session.
     */
    public static BigDecimal currentOrgId(Connection pConnection) throws SQLException
    {
        return (BigDecimal) queryValue(pConnection, "SELECT @MO_CURRENT_ORG_ID");
    }

    public static String rowidToChar(Object pRowid)
    {
        return pRowid == null ? null : pRowid.toString();
    }

    /**
     * INSTR with an occurrence: the 1-based position of the given occurrence of the search text
     * from the start position on, 0 when there is none.
     */
    public static Integer instr(String pText, String pSearch, int pPosition, int pOccurrence)
    {
        if (pText == null || pSearch == null)
        {
            return null;
        }
        int found = pPosition - 2;
        for (int i = 0; i < pOccurrence && (i == 0 || found >= 0); i++)
        {
            found = pText.indexOf(pSearch, found + 1);
        }
        return found + 1;
    }

    public static String qualifiedSqlName(String pName) throws SQLException
    {
        return checkName(pName, QUALIFIED_SQL_NAME);
    }

    public static String simpleSqlName(String pName) throws SQLException
    {
        return checkName(pName, SIMPLE_SQL_NAME);
    }

    private static String checkName(String pName, Pattern pPattern) throws SQLException
    {
        if (pName == null || !pPattern.matcher(pName.trim()).matches())
        {
            throw new SQLException("Invalid SQL name: " + pName);
        }
        return pName;
    }

    private static Object queryValue(Connection pConnection, String pSql) throws SQLException
    {
        try (Statement statement = pConnection.createStatement(); ResultSet result = statement.executeQuery(pSql))
        {
            result.next();
            return result.getObject(1);
        }
    }
}
