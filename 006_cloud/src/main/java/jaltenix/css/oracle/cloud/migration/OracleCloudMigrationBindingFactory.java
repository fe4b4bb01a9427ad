/*
 * Builds the Groovy binding for cloud migration steps by extending the inherited defaults and
 * function sets. getDefaultVariables adds fixed cloud variables, then the execution context's
 * replacement tokens, then a language default and its display name fetched from the environment.
 * getFunctionSets appends the cloud function set to the inherited list. The execution context must
 * be a MigrationExecutionContext, or the cast in getDefaultVariables fails.
 */
package jaltenix.css.oracle.cloud.migration;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.MigrationGroovyBindingFactory;
import jaltenix.css.migration.groovy.functions.MigrationFunctions;
import jaltenix.css.migration.groovy.functions.MigrationFunctionsContext;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.List;
import java.util.Map;

public class OracleCloudMigrationBindingFactory extends MigrationGroovyBindingFactory<OracleCloudEnvironment> {

    private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudMigrationBindingFactory.class.getName());

    public OracleCloudMigrationBindingFactory(MetadataCache pMetadataCache, ExecutionContext pExecutionContext) {
        super( pMetadataCache, pExecutionContext);
    }

    @Override
    protected Map<String, Object> getDefaultVariables(MigrationStep pStep, MigrationObject pMigration, OracleCloudEnvironment pEnvironment) {
        final String methodName = "getDefaultVariables";
        // The map returned by super is changed in place and returned, so it must be mutable.
        Map<String, Object> defaults = super.getDefaultVariables(pStep, pMigration, pEnvironment);
        defaults.put("CLOUD_USER",pEnvironment.getMigrationUsername());
        defaults.put("FUSION_URL",pEnvironment.getUrl());
        defaults.put("DT_UPDATE","Update");
        defaults.put("DT_DELETE", "Delete");
        MigrationExecutionContext mctx = (MigrationExecutionContext)getExecutionContext();
        // Replacement tokens are added after the fixed entries. A token named CLOUD_USER,
        // FUSION_URL, DT_UPDATE or DT_DELETE therefore overrides the value set above, and a
        // Language token suppresses the US default below.
        defaults.putAll(mctx.getReplacementTokens());
        //Set Current language variable for cloud adapter. Default is US
        if(!defaults.containsKey("Language")){
            defaults.put("Language", "US");
        }
        try{
            // The display name comes from the environment. Connection or fetching failures are
            // rethrown unchecked, so the whole binding build fails rather than leaving NLSLanguage
            // unset.
            defaults.put("NLSLanguage", pEnvironment.getLanguageDisplayName((String) defaults.get("Language")));
        }catch(EnvironmentConnectionException | EnvironmentFetchingException pE){
            throw new FlexRuntimeException("Failed to retrieve NLSLanguage for "+defaults.get("Language"),pE);
        }
        if (LOG.isFiner()) {
            LOG.logFiner(methodName,"Language {0}, NLSLanguage {1}", defaults.get("Language"),defaults.get("NLSLanguage"));
        }
        return defaults;
    }

    @Override
    protected List<MigrationFunctions> getFunctionSets(MigrationFunctionsContext pContext) {
        // The cloud functions come after the inherited sets, and the returned list must accept
        // add.
        List<MigrationFunctions> functionSets = super.getFunctionSets(pContext);
        functionSets.add(new MigrationOracleCloudFunctions(pContext));
        return functionSets;
    }
}
