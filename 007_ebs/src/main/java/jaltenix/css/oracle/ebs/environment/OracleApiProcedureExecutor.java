/*
 * Runs a PL/SQL procedure by name with named arguments and returns its OUT values as text. execute
 * first checks the procedure name and each argument name through DBMS_ASSERT queries on the same
 * connection. It then builds an anonymous BEGIN ... END block with one "name => ?" placeholder per
 * entry, binds IN values and registers OUT slots by position, runs the block and reads the OUT
 * slots back. Positions come from one copied entry list, so the SQL text and the bindings agree on
 * order. Only the NUMBER data type gets numeric handling; every other type is passed and read as a
 * string.
 */
package jaltenix.css.oracle.ebs.environment;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class OracleApiProcedureExecutor {

    private static final FlexLogger LOG = FlexLogger.getLogger(OracleApiProcedureExecutor.class.getName());
    private static final String QUALIFIED_SQL_NAME_SQL = "SELECT DBMS_ASSERT.QUALIFIED_SQL_NAME(?) FROM dual";
    private static final String SIMPLE_SQL_NAME_SQL = "SELECT DBMS_ASSERT.SIMPLE_SQL_NAME(?) FROM dual";
    /**
     * Connection supplied by the caller; statements opened here are closed after use, but the
     * connection itself is not closed here.
     */
    private final Connection mConnection;

    public OracleApiProcedureExecutor(Connection pConnection) {
        mConnection = Objects.requireNonNull(pConnection, "connection");
    }

    /**
     * Returns an empty immutable map when the procedure name is empty, and pParameters must be
     * non-null. The returned map holds one entry per OUT or IN OUT argument, in argument order,
     * with a null value when the procedure leaves that argument null.
     */
    public Map<String, String> execute(String pProcedureName, Map<String, ProcedureParameterValue> pParameters)
            throws SQLException {
        String methodName = "execute";
        if (FlexCommonUtils.isEmpty(pProcedureName)) {
            return Map.of();
        }

        // Copied once so that validation, SQL text and binding all walk the entries in the same
        // order; with a LinkedHashMap input, the caller's insertion order decides the placeholder
        // positions.
        List<Map.Entry<String, ProcedureParameterValue>> parameterEntries = new ArrayList<>(pParameters.entrySet());

        // A name that fails the DBMS_ASSERT check makes the query raise an error, so execute stops
        // with SQLException before any call SQL is assembled from these strings.
        assertSqlName(QUALIFIED_SQL_NAME_SQL, pProcedureName);
        for (Map.Entry<String, ProcedureParameterValue> entry : parameterEntries) {
            assertSqlName(SIMPLE_SQL_NAME_SQL, entry.getKey());
        }

        String callSql = buildProcedureCallSql(pProcedureName, parameterEntries);
        LOG.logFiner(methodName, "Execute {0}", new Object[] { callSql });

        Map<String, String> outputValues = new LinkedHashMap<>();
        try (CallableStatement stmt = mConnection.prepareCall(callSql)) {
            List<OutParameterBinding> outParameterBindings = new ArrayList<>();
            // JDBC positions start at 1 and advance for every entry, matching the nth placeholder;
            // for example, {P_ID IN, P_MSG OUT} gives P_ID index 1 and P_MSG index 2.
            int parameterIndex = 1;
            for (Map.Entry<String, ProcedureParameterValue> entry : parameterEntries) {
                ProcedureParameterValue parameter = entry.getValue();
                // A mode such as "IN OUT" matches both checks, so the same index is registered as
                // OUT and also bound as IN.
                if (isOutParameter(parameter.parameterMode())) {
                    LOG.logFiner(methodName, "Registering OUT parameter name={0}, index={1}, dataType={2}",
                            new Object[] { entry.getKey(), parameterIndex, parameter.dataType() });
                    stmt.registerOutParameter(parameterIndex, resolveSqlType(parameter.dataType()));
                    outParameterBindings
                            .add(new OutParameterBinding(entry.getKey(), parameterIndex, parameter.dataType()));
                }
                if (isInParameter(parameter.parameterMode())) {
                    LOG.logFiner(methodName,
                            "Binding IN parameter name={0}, index={1}, value={2}, dataType={3}, mode={4}, copyToParentField={5}",
                            new Object[] { entry.getKey(), parameterIndex, parameter.value(),
                                    parameter.dataType(), parameter.parameterMode(),
                                    parameter.copyToParentField() });
                    bindInParameter(stmt, parameterIndex, parameter.value(), parameter.dataType());
                }
                parameterIndex++;
            }

            stmt.execute();

            for (OutParameterBinding outParameterBinding : outParameterBindings) {
                outputValues.put(outParameterBinding.parameterName(),
                        readOutParameterValue(stmt, outParameterBinding.parameterIndex(),
                                outParameterBinding.dataType()));
            }
        }

        return outputValues;
    }

    /**
     * Example: procedure "xx_pkg.run" with entries P_ID and P_MSG yields "BEGIN xx_pkg.run(P_ID =>
     * ?, P_MSG => ?); END;", while an empty list yields "BEGIN xx_pkg.run; END;" with no
     * parentheses.
     */
    protected static String buildProcedureCallSql(String pProcedure,
                                                  List<Map.Entry<String, ProcedureParameterValue>> pParameterEntries) {
        if (pParameterEntries.isEmpty()) {
            return "BEGIN " + pProcedure + "; END;";
        }

        List<String> namedPlaceholders = new ArrayList<>(pParameterEntries.size());
        for (Map.Entry<String, ProcedureParameterValue> entry : pParameterEntries) {
            namedPlaceholders.add(entry.getKey() + " => ?");
        }
        return "BEGIN " + pProcedure + "(" + String.join(", ", namedPlaceholders) + "); END;";
    }

    /**
     * The query's result value is not used; the check works through the error DBMS_ASSERT raises
     * for an invalid name, which surfaces here as SQLException.
     */
    private void assertSqlName(String pAssertSql, String pName) throws SQLException {
        try (PreparedStatement stmt = mConnection.prepareStatement(pAssertSql)) {
            stmt.setString(1, pName);
            try (ResultSet rs = stmt.executeQuery()) {
                rs.next();
            }
        }
    }

    private boolean isInParameter(String pParameterMode) {
        // Substring test on the upper-cased mode, so "in", "IN" and "IN OUT" all count, while a
        // null or empty mode counts as neither IN nor OUT.
        return FlexCommonUtils.isNotEmpty(pParameterMode) && pParameterMode.toUpperCase().contains("IN");
    }

    private boolean isOutParameter(String pParameterMode) {
        return FlexCommonUtils.isNotEmpty(pParameterMode) && pParameterMode.toUpperCase().contains("OUT");
    }

    /**
     * An empty value becomes SQL NULL of the resolved type. For NUMBER the text is parsed as
     * BigDecimal, so "12.50" binds exactly and non-numeric text throws NumberFormatException.
     */
    private void bindInParameter(CallableStatement pStatement, int pParameterIndex, String pValue, String pDataType)
            throws SQLException {
        if (FlexCommonUtils.isEmpty(pValue)) {
            pStatement.setNull(pParameterIndex, resolveSqlType(pDataType));
            return;
        }

        if (isNumberType(pDataType)) {
            pStatement.setBigDecimal(pParameterIndex, new BigDecimal(pValue));
        } else {
            pStatement.setString(pParameterIndex, pValue);
        }
    }

    /**
     * NUMBER results use toPlainString so no exponent appears; for example, a value of 1E+3 comes
     * back as "1000". SQL NULL stays null.
     */
    private String readOutParameterValue(CallableStatement pStatement, int pParameterIndex, String pDataType)
            throws SQLException {
        if (isNumberType(pDataType)) {
            BigDecimal value = pStatement.getBigDecimal(pParameterIndex);
            return value != null ? value.toPlainString() : null;
        }
        return pStatement.getString(pParameterIndex);
    }

    /**
     * Maps "NUMBER" to Types.NUMERIC and anything else, including null or DATE, to Types.VARCHAR;
     * used both for OUT registration and for typed NULL binds.
     */
    private int resolveSqlType(String pDataType) {
        return isNumberType(pDataType) ? Types.NUMERIC : Types.VARCHAR;
    }

    private boolean isNumberType(String pDataType) {
        // Trimmed, case-insensitive match, so " number " counts as numeric.
        return FlexCommonUtils.isNotEmpty(pDataType) && "NUMBER".equalsIgnoreCase(pDataType.trim());
    }

    /**
     * Records the name, position and type of each registered OUT argument so its value can be read
     * back after the statement runs.
     */
    private record OutParameterBinding(String parameterName, int parameterIndex, String dataType) {
    }
}
