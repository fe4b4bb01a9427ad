package jaltenix.css.migration.groovy.functions;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.migration.exception.MigrationException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The functions every migration script can use, bound as {@code COMMON}: migration variables, SQL
 * against the target environment, and value helpers.
 */
public class MigrationCommonFunctions extends MigrationFunctions {

    private static final String CLZ_NAM = MigrationCommonFunctions.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public MigrationCommonFunctions(MigrationFunctionsContext pContext) {
        super(pContext);
    }

    @Override
    public String getVariableName() {
        return "COMMON";
    }

    /**
     * Sets a migration variable, visible to every later script of the migration.
     */
    public void setVar(String pName, Object pValue) {
        getBinding().setVariable(pName, pValue);
    }

    /**
     * @return the migration variable's value, null when it is not set
     */
    public Object var(String pName) {
        return getBinding().hasVariable(pName) ? getBinding().getVariable(pName) : null;
    }

    /**
     * Runs a query on the target environment, each '?' taking the next parameter as a literal.
     *
     * @return the rows, each a column name to value map
     */
    public List<Map<String, Object>> cmExecuteSQL(String pSql, Object... pParams) {
        final String methodName = "cmExecuteSQL";
        String sql = cmPrintParameterizedSql(pSql, pParams);
        LOG.logFinerEntering(methodName, sql);
        try {
            List<Map<String, Object>> rows = getContext().getEnvironment().fetchDataForSql(sql, row -> row);
            LOG.logFinerExiting(methodName, rows.size());
            return rows;
        } catch (EnvironmentConnectionException | EnvironmentFetchingException e) {
            throw new MigrationException("SQL failed: " + sql + "\r\n" + e.getMessage(), e);
        }
    }

    /**
     * @return the SQL cmExecuteSQL would run for these parameters
     */
    public String cmPrintParameterizedSql(String pSql, Object... pParams) {
        return new SqlPlaceholderReplacer().replacePlaceholders(pSql, pParams);
    }

    /**
     * Collects the first field's value of each DFF action detail, in detail order, into the list
     * variable {@code <flexfield name>_VALUES}.
     */
    @SuppressWarnings("unchecked")
    public void buildDFFValueMap(String pFlexFieldName) {
        String varName = pFlexFieldName + "_VALUES";
        Object values = var(varName);
        if (!(values instanceof List)) {
            values = new ArrayList<>();
            setVar(varName, values);
        }
        ((List<Object>) values).add(var("FIELD1"));
    }

    /**
     * Like SQL DECODE: compares the value with each search in turn and returns the result paired
     * with the first equal one, else the trailing default (or null). Null equals null.
     */
    public Object decode(Object pValue, Object... pSearchResultPairs) {
        int i = 0;
        for (; i + 1 < pSearchResultPairs.length; i += 2) {
            if (sameValue(pValue, pSearchResultPairs[i])) {
                return pSearchResultPairs[i + 1];
            }
        }
        return i < pSearchResultPairs.length ? pSearchResultPairs[i] : null;
    }

    /**
     * Like SQL '||': joins the values' text, nulls counting as empty; null when all are null.
     */
    public String concatenate(Object... pValues) {
        StringBuilder result = new StringBuilder();
        boolean any = false;
        for (Object value : pValues) {
            if (value != null) {
                result.append(value);
                any = true;
            }
        }
        return any ? result.toString() : null;
    }

    private static boolean sameValue(Object pA, Object pB) {
        if (pA == null || pB == null) {
            return pA == pB;
        }
        return Objects.equals(pA, pB) || pA.toString().equals(pB.toString());
    }
}
