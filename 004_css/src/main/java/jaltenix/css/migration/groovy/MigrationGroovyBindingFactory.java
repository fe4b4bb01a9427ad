package jaltenix.css.migration.groovy;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.functions.MigrationCSVFunctions;
import jaltenix.css.migration.groovy.functions.MigrationCommonFunctions;
import jaltenix.css.migration.groovy.functions.MigrationFunctions;
import jaltenix.css.migration.groovy.functions.MigrationFunctionsContext;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper class that's responsible for creating a new {@link MigrationGroovyBinding}
 */
public class MigrationGroovyBindingFactory<T extends CSSEnvironment> {
    //=========================================================================
    //	CLASS VARIABLES
    //=========================================================================
    /**
     * The logger for this class.
     */
    private static final FlexLogger LOG = FlexLogger.getLogger(MigrationGroovyBindingFactory.class.getName());

    //=========================================================================
    //	INSTANCE VARIABLES
    //=========================================================================
    /**
     * The metadata cache.
     */
    private final MetadataCache mMetadataCache;
    /**
     * The execution context
     */
    private final ExecutionContext mExecutionContext;

    //=========================================================================
    //	CONSTRUCTORS
    //=========================================================================
    /**
     * Public constructor for this class.
     *
     * @param pMetadataCache    {@link #mMetadataCache}
     * @param pExecutionContext The execution context.
     */
    public MigrationGroovyBindingFactory(MetadataCache pMetadataCache, ExecutionContext pExecutionContext) {
        mMetadataCache = pMetadataCache;
        mExecutionContext = pExecutionContext;
    }

    //=========================================================================
    //	INSTANCE METHODS
    //=========================================================================
    /**
     * Get a {@link MigrationGroovyBinding} instance that points to the provided {@link MigrationObject}.
     *
     * @param pStep            The migration step (may be null).
     * @param pMigrationObject The {@link MigrationObject}.
     * @param pEnvironment     The {@link CSSEnvironment}
     * @return Retuns the populated {@link MigrationGroovyBinding} instance.
     */
    public MigrationGroovyBinding get(MigrationStep pStep, MigrationObject pMigrationObject, T pEnvironment) {
        //  Get the variables
        Map<String, Object> variables = getDefaultVariables(pStep, pMigrationObject, pEnvironment);

        //  Create the new binding
        MigrationGroovyBinding binding = new MigrationGroovyBinding(variables);
        //  Attach the binding to the function sets
        for (Map.Entry<String, Object> entry : variables.entrySet()) {
            // The binding can only be built from the finished map, so function sets get their
            // back-reference afterwards. Plain values such as CURRENT_DATE are skipped.
            if (entry.getValue() instanceof MigrationFunctions) {
                ((MigrationFunctions) entry.getValue()).setBinding(binding);
            }
        }
        // Every function set in the returned binding already points at this binding.
        return binding;
    }
    /**
     * Get the default variables to pass into a new {@link MigrationGroovyBinding} instance.
     *
     * @param pStep            The {@link MigrationStep}.
     * @param pMigrationObject The {@link MigrationObject}
     * @param pEnvironment     The {@link CSSEnvironment}
     *
     * @return Returns the map containing the variables to provide access to the helper classes.
     */
    protected Map<String, Object> getDefaultVariables(MigrationStep pStep, MigrationObject pMigrationObject, T pEnvironment) {
        //  Constants
        final String methodName = "getDefaultVariables";
        //  Log the entry
        LOG.logFinestEntering(methodName, new Object[]{pStep, pMigrationObject, pEnvironment});

        //  FUNCTION CONTEXT

        //  Create the context
        MigrationFunctionsContext context = createFunctionsContext(pMigrationObject, pEnvironment);
        //  Create the common function sets
        List<MigrationFunctions> functions = getFunctionSets(context);

        //  FINAL VARIABLES

        //  Create the variable map
        Map<String, Object> variables = new HashMap<>(Map.of("CURRENT_DATE", LocalDateTime.now().format(MigrationGroovyBinding.DEFAULT_DATE_FORMAT)));

        //  Initialize the ones associated with a step
        if (pStep != null && pStep.getModuleStep() != null) {
            //  Add the function name and extra info instance
            variables.put("FUNCTION_NAME", pStep.getModuleStep().getFunctionName());
            // The map is a HashMap copy because Map.of is immutable and rejects null values, so
            // these puts work even when a value is null. Without a step or module step,
            // FUNCTION_NAME and EXTRA_INFO are absent rather than null. Function sets are added
            // after these, so a set whose variable name matches one of these keys replaces that
            // value.
            variables.put("EXTRA_INFO", pStep.getModuleStep().getExtraInformation());
        }

        //  Populate the variables map
        functions.forEach(pFunction -> variables.put(pFunction.getVariableName(), pFunction));

        //  Log that we are done
        LOG.logFinestExiting(methodName, variables);
        //  Return the variables
        return variables;
    }
    /**
     * Get the function sets that will be accessible by the user binding variables..
     *
     * @return Returns the {@link List} of {@link MigrationFunctions} explaining the helper functions.
     */
    protected List<MigrationFunctions> getFunctionSets(MigrationFunctionsContext pContext) {
        // A mutable list lets subclasses append their own function sets to the result of this
        // method. Each set is stored under its variable name, so a later set with the same name
        // replaces an earlier one.
        return new ArrayList<>(List.of(new MigrationCommonFunctions(pContext), new MigrationCSVFunctions(pContext)));
    }
    /**
     * Create and initialize the migration functions context.
     *
     * @param pMigrationObject The {@link MigrationObject}.
     * @param pEnvironment     The {@link CSSEnvironment}.
     *
     * @return Returns the initialized {@link  MigrationFunctionsContext}.
     */
    protected MigrationFunctionsContext createFunctionsContext(MigrationObject pMigrationObject, T pEnvironment) {
        // Each binding gets its own context instance.
        MigrationFunctionsContext context = new MigrationFunctionsContext();
        context.setEnvironment(pEnvironment);
        context.setMigrationObject(pMigrationObject);
        // Throws ClassCastException unless the factory was constructed with a
        // MigrationExecutionContext, although the constructor accepts any ExecutionContext.
        context.setMigrationExecutionContext((MigrationExecutionContext) mExecutionContext);

        return context;
    }

    //  GETTERS AND SETTERS

    /**
     * Get the execution context
     *
     * @return the execution context
     */
    @SuppressWarnings("unused")
    protected ExecutionContext getExecutionContext() {
        return mExecutionContext;
    }
    /**
     * Get the metadata cache
     *
     * @return the metadata cache
     */
    @SuppressWarnings("unused")
    protected MetadataCache getMetadataCache() {
        return mMetadataCache;
    }
}
