/*
 * Adds Oracle EBS helpers to the common migration script functions. Two of them build SELECT
 * fragments for flexfield segments. Each wraps the EBS environment's SQL fetch in a lambda that
 * returns a stream and passes it, with the run's replacement tokens, to a flexfield process object
 * whose getSelectSql produces the text.
 */
package jaltenix.css.oracle.ebs.migration;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.groovy.functions.MigrationCommonFunctions;
import jaltenix.css.migration.groovy.functions.MigrationFunctionsContext;
import jaltenix.css.oracle.ebs.applicationSpecific.descriptiveflexfield.DescriptiveFlexFieldSpecificTypeProcess;
import jaltenix.css.oracle.ebs.applicationSpecific.keyflexfield.KeyFlexFieldConcatenatedSpecificTypeProcess;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;

public class MigrationOracleEBSFunctions extends MigrationCommonFunctions {
    private static final FlexLogger LOG = FlexLogger.getLogger(MigrationOracleEBSFunctions.class.getName());

    public MigrationOracleEBSFunctions(MigrationFunctionsContext pCtx) {
        super(pCtx);
    }

    /**
     * Scripts reach these functions under this name, as in the COMMON.cmExecuteSQL call that
     * EbsResponsibilityEntityService builds.
     */
    public String getVariableName() {
        return "COMMON";
    }

    public void buildDFFValueMap(String pFlexFieldName) {
        String methodName = "buildDFFValueMap";
        LOG.logFinerEntering(methodName, new Object[]{pFlexFieldName});
        // Intentionally does nothing.
        LOG.logFinerExiting(methodName, pFlexFieldName);
    }

    public String getDFFSegSql(String pApplicationName, String pCoreTableName, String pTableAlias, String pContextColumn, String pDefaultContext) throws EnvironmentFetchingException, EnvironmentConnectionException {
        final String methodName = "getDFFSegSql";
        LOG.logFinerEntering(methodName, new Object[]{pApplicationName, pCoreTableName, pTableAlias, pContextColumn, pDefaultContext});

        OracleEBSEnvironment environment = (OracleEBSEnvironment) getContext().getEnvironment();
        // Finds the descriptive flexfield registered for this table and context column; the mapper
        // reads the column back by its upper-case name.
        List<String> flexFieldNames = environment.fetchDataForSql(("SELECT fdf.descriptive_flexfield_name\n" +
            "FROM   fnd_descriptive_flexs_vl   fdf\n" +
            "WHERE  fdf.application_table_name = '%s'\n" +
            "AND    fdf.context_column_name = '%s'\n").formatted(CoreUtils.escapeSqlParameter(pCoreTableName), CoreUtils.escapeSqlParameter(pContextColumn)),
            row -> (String) row.get("DESCRIPTIVE_FLEXFIELD_NAME"));
        // When several flexfields match, the first row is used. When none match, an empty name is
        // passed on instead of failing here.
        String flexFieldName = FlexCommonUtils.isNotEmpty(flexFieldNames) ? flexFieldNames.get(0) : "";

        DescriptiveFlexFieldSpecificTypeProcess descriptiveFlexFieldSpecificTypeProcess = new DescriptiveFlexFieldSpecificTypeProcess(
            (sql, mapper) -> {
                // Checked fetch failures are rethrown as RuntimeException, so an error while the
                // process queries reaches the script unchecked. A failure of the lookup above
                // surfaces as the declared checked exceptions instead.
                try {
                    return environment.fetchDataForSql(sql, mapper).stream();
                } catch (EnvironmentConnectionException | EnvironmentFetchingException pE) {
                    throw new RuntimeException(pE);
                }
            },
            getContext().getMigrationExecutionContext().getReplacementTokens(),
            pApplicationName,
            flexFieldName,
            pTableAlias,
            pDefaultContext);
        String decodeSql = descriptiveFlexFieldSpecificTypeProcess.getSelectSql();
        LOG.logFinerExiting(methodName, decodeSql);
        return decodeSql;
    }

    public String getKFFSegSql(String pFlexFieldCode, Object pStructureId, String pAlias, String pPrefix, String pSuffix) {
        final String methodName = "getKFFSegSql";
        LOG.logFinerEntering(methodName, new Object[]{pFlexFieldCode, pStructureId, pAlias, pPrefix, pSuffix});

        OracleEBSEnvironment environment = (OracleEBSEnvironment) getContext().getEnvironment();
        KeyFlexFieldConcatenatedSpecificTypeProcess keyFlexFieldConcatenatedSpecificTypeProcess = new KeyFlexFieldConcatenatedSpecificTypeProcess(
            (sql, mapper) -> {
                try {
                    return environment.fetchDataForSql(sql, mapper).stream();
                } catch (EnvironmentConnectionException | EnvironmentFetchingException pE) {
                    throw new RuntimeException(pE);
                }
            },
            pFlexFieldCode,
            pAlias,
            null,
            pStructureId == null ? "''" : pStructureId.toString(),
            pPrefix,
            pSuffix,
            getContext().getMigrationExecutionContext().getReplacementTokens());
        String selectSql = keyFlexFieldConcatenatedSpecificTypeProcess.getSelectSql();
        LOG.logFinerExiting(methodName, selectSql);
        return selectSql;
    }

}
