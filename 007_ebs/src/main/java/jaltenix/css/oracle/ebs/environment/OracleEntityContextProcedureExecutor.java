package jaltenix.css.oracle.ebs.environment;

import jaltenix.css.core.metadata.pojo.CSSCodeValue;
import jaltenix.css.core.metadata.pojo.EntityContext;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs an entity type's context procedure on the connection pinned for that entity, so the queries
 * for the entity see the session state the procedure sets.
 */
public class OracleEntityContextProcedureExecutor {
    private static final String CLZ_NAM = OracleEntityContextProcedureExecutor.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final Connection mConnection;

    public OracleEntityContextProcedureExecutor(Connection pConnection) {
        mConnection = pConnection;
    }

    /**
     * Calls the procedure with its parameters in named notation. A parameter value that names a
     * replacement token (for example ":entity_id") is replaced by the token's unquoted value.
     */
    public void execute(EntityContext pEntityContext, Map<String, String> pReplacementTokens) throws SQLException {
        final String methodName = "execute";
        LOG.logFinerEntering(methodName, pEntityContext.getProcedure());

        Map<String, ProcedureParameterValue> parameters = new LinkedHashMap<>();
        if (pEntityContext.getParameters() != null) {
            for (CSSCodeValue parameter : pEntityContext.getParameters()) {
                Serializable rawValue = parameter.getValue();
                String value = rawValue == null ? null : rawValue.toString();
                if (value != null && pReplacementTokens != null && pReplacementTokens.containsKey(value)) {
                    value = CoreUtils.safeUnquoteStringValue(pReplacementTokens.get(value));
                }
                parameters.put(parameter.getCode(), new ProcedureParameterValue(value, "VARCHAR2", "IN", null));
            }
        }

        new OracleApiProcedureExecutor(mConnection).execute(pEntityContext.getProcedure(), parameters);
        LOG.logFinerExiting(methodName);
    }
}
