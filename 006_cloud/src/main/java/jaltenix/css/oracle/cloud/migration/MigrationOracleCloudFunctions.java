package jaltenix.css.oracle.cloud.migration;

import jaltenix.css.migration.groovy.functions.MigrationCommonFunctions;
import jaltenix.css.migration.groovy.functions.MigrationFunctionsContext;
import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * Oracle Cloud function set, bound to Groovy scripts as COMMON.
 */
public class MigrationOracleCloudFunctions extends MigrationCommonFunctions {
    private static final String CLZ_NAM = MigrationOracleCloudFunctions.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public MigrationOracleCloudFunctions(MigrationFunctionsContext pCtx) {
        super(pCtx);
    }

    public String getVariableName() {
        return "COMMON";
    }

    /**
     * Called for every action detail that names a flexfield. Cloud DFF values are split into
     * segments by the DO_DFF browser action itself, so there is nothing to build here.
     */
    public void buildDFFValueMap(String pFlexFieldName) {
        final String methodName = "buildDFFValueMap";
        LOG.logFinerEntering(methodName, pFlexFieldName);
        LOG.logFinerExiting(methodName, pFlexFieldName);
    }
}
