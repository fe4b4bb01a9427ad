/*
 * Builds the default variables and function sets for Oracle EBS migration scripts on top of the
 * generic binding factory. getDefaultVariables adds EBS session values, fixed flags and constants,
 * and the step's internal function name. It then adds every replacement token, and finally derives
 * NLSLanguage from Language. getFunctionSets appends the EBS functions to the parent's list.
 */
package jaltenix.css.oracle.ebs.migration;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.MigrationGroovyBindingFactory;
import jaltenix.css.migration.groovy.functions.MigrationFunctions;
import jaltenix.css.migration.groovy.functions.MigrationFunctionsContext;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class OracleEBSMigrationBindingFactory extends MigrationGroovyBindingFactory<OracleEBSEnvironment> {
    private static final FlexLogger LOG = FlexLogger.getLogger(OracleEBSMigrationBindingFactory.class.getName());

    public OracleEBSMigrationBindingFactory(MetadataCache pMetadataCache, ExecutionContext pExecutionContext) {
        super(pMetadataCache, pExecutionContext);
    }

    @Override
    protected Map<String,Object> getDefaultVariables(MigrationStep pStep, MigrationObject pMigration, OracleEBSEnvironment pEnvironment) {
        String methodName="getDefaultVariables";
        Map<String,Object> defaults = super.getDefaultVariables(pStep,pMigration,pEnvironment);

        // Add EBS specific variables
        defaults.put("EBS_USER",pEnvironment.getAppUsername());
        // Fetching the user id goes to the environment, and a failure stops building the variables
        // with FlexRuntimeException instead of leaving EBS_USER_ID unset.
        try {
            defaults.put("EBS_USER_ID", pEnvironment.getAppUserId());
        } catch (EnvironmentFetchingException | EnvironmentConnectionException pE) {
            throw new FlexRuntimeException("Failed to retrieve UserId for user "+pEnvironment.getAppUsername(),pE);
        }
        defaults.put("EBS_URL",pEnvironment.getAppUrl());

        defaults.put("IS_NEW_EBS_UI", true);
        defaults.put("IS_IE",false);

        // FUNCTION_NAME is set only when the step, its module step and the top-level step object
        // all exist and their properties hold internalFunctionName. Otherwise scripts get no such
        // variable.
        if(pStep!=null && pStep.getModuleStep()!=null && pStep.getModuleStep().getBaseTopLevelStepObject()!=null) {
            Map<String,Serializable> additionalProperties = pStep.getModuleStep().getBaseTopLevelStepObject().getAdditionalPropertyValuesMap();
            if(additionalProperties.containsKey("internalFunctionName")) {
                defaults.put("FUNCTION_NAME",additionalProperties.get("internalFunctionName"));
            }
        }

        defaults.put("DT_UPDATE","Update");
        defaults.put("DT_DELETE","Delete");
        // Add all replacement tokens as top level variables
        MigrationExecutionContext context = (MigrationExecutionContext) getExecutionContext();
        // Tokens are added last, so a token with the same key as any default above, such as
        // EBS_USER or IS_IE, replaces it.
        defaults.putAll(context.getReplacementTokens());

        // Default the language when no replacement token supplies one
        if( !defaults.containsKey("Language")) {
            defaults.put("Language","US");
        }
        try {
            // NLSLanguage is derived after the tokens, so a Language token of, say, "D" gives the
            // display name for D. An NLSLanguage token would be overwritten here.
            defaults.put("NLSLanguage",pEnvironment.getLanguageDisplayName((String) defaults.get("Language")));
        } catch (EnvironmentConnectionException | EnvironmentFetchingException pE) {
            throw new FlexRuntimeException("Failed to retrieve NLSLanguage for "+defaults.get("Language"),pE);
        }

        if(LOG.isFiner()) {
            LOG.logFiner(methodName, "Language {0}, NLSLanguage {1}", new Object[]{defaults.get("Language"),defaults.get("NLSLanguage")});
        }
        return defaults;
    }


    @Override
    protected List<MigrationFunctions> getFunctionSets(MigrationFunctionsContext pContext) {
        List<MigrationFunctions> functionSets = super.getFunctionSets(pContext);
        // The parent's list must be mutable, since the EBS function set is appended to it.
        functionSets.add(new MigrationOracleEBSFunctions(pContext));
        return functionSets;
    }
}
