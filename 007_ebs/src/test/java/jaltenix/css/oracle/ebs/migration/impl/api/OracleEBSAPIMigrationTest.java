package jaltenix.css.oracle.ebs.migration.impl.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.groovy.functions.MigrationCommonFunctions;
import jaltenix.css.migration.groovy.functions.MigrationFunctionsContext;
import jaltenix.css.oracle.ebs.environment.OracleApiProcedureExecutor;
import jaltenix.css.oracle.ebs.environment.OracleApiSessionContext;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.environment.ProcedureParameterValue;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

class OracleEBSAPIMigrationTest {

    /** JDBC calls made on the connection, in order. */
    private final List<String> mCalls = new ArrayList<>();

    /** A connection that records the calls and answers the OUT parameter with 4711. */
    private Connection recordingConnection() {
        ResultSet rs = proxy(ResultSet.class, (name, args) -> false);
        PreparedStatement assertName = proxy(PreparedStatement.class, (name, args) -> "executeQuery".equals(name) ? rs : null);
        CallableStatement call = proxy(CallableStatement.class, (name, args) -> {
            if (!"close".equals(name)) {
                mCalls.add(name + Arrays.toString(args));
            }
            return "getBigDecimal".equals(name) ? new BigDecimal(4711) : "execute".equals(name) ? false : null;
        });
        return proxy(Connection.class, (name, args) -> {
            if ("prepareCall".equals(name)) {
                mCalls.add((String) args[0]);
                return call;
            }
            return "prepareStatement".equals(name) ? assertName : null;
        });
    }

    @Test
    void buildsThePlsqlCallWithInAndOutParametersForARecord() {
        OracleEBSEnvironment ebs = new OracleEBSEnvironment("EBS", new HashMap<>()) {
            @Override
            public Map<String, String> executeCallableStatement(String pProcedureName, Map<String, ProcedureParameterValue> pParameterValues,
                                                                OracleApiSessionContext pSessionContext, Map<String, String> pReplacementTokens) {
                try {
                    return new OracleApiProcedureExecutor(recordingConnection()).execute(pProcedureName, pParameterValues);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        MigrationGroovyBinding binding = new MigrationGroovyBinding(new HashMap<>(Map.of("EBS_USER", "OPERATIONS",
                "RESPONSIBILITY_NAME", "US Super HRMS Manager")));
        MigrationCommonFunctions common = new MigrationCommonFunctions(new MigrationFunctionsContext());
        common.setBinding(binding);
        binding.setVariable("COMMON", common);
        MigrationObject migrationObject = new MigrationObject();
        migrationObject.setCoreModuleName("PER");
        OracleEBSAPIMigration migration = new OracleEBSAPIMigration(ebs, binding, migrationObject, new MigrationExecutionContext(), List.of());

        LevelAction levelAction = new LevelAction();
        levelAction.setOracleApiName("hr_person_api.update_person");
        levelAction.setActionDetails(List.of(
                detail(1, "\"Smith\"", "P_LAST_NAME", "VARCHAR2", "IN", null),
                detail(2, null, "P_PERSON_ID", "NUMBER", "OUT", "PARENTFIELD1")));
        MigrationLevel level = new MigrationLevel();
        level.setStepName("People");
        DataRecord record = new DataRecord(null);

        migration.processRecordLevel(record, List.of(record), levelAction, level, List.of(), false);

        assertEquals(List.of("BEGIN hr_person_api.update_person(P_LAST_NAME => ?, P_PERSON_ID => ?); END;",
                "setString[1, Smith]", "registerOutParameter[2, 2]", "execute[]", "getBigDecimal[2]"), mCalls);
        assertEquals("4711", binding.getVariable("PARENTFIELD1"));
    }

    private static ActionDetail detail(int pSequenceNo, String pConstantValue, String pApiFieldName, String pApiFieldType,
                                       String pApiInOut, String pCopyToParentField) {
        ActionDetail detail = new ActionDetail();
        detail.setSequenceNo(pSequenceNo);
        detail.setConstantValue(pConstantValue);
        detail.setApiFieldName(pApiFieldName);
        detail.setApiFieldType(pApiFieldType);
        detail.setApiInOut(pApiInOut);
        detail.setCopyToParentfield(pCopyToParentField);
        detail.setPostProcessingFlag(false);
        detail.setNoOutputFlag(false);
        detail.setCSSFieldsList(List.of());
        return detail;
    }

    private static <T> T proxy(Class<T> pType, BiFunction<String, Object[], Object> pAnswer) {
        return pType.cast(Proxy.newProxyInstance(OracleEBSAPIMigrationTest.class.getClassLoader(), new Class<?>[]{pType},
                (p, method, args) -> pAnswer.apply(method.getName(), args == null ? new Object[0] : args)));
    }
}
