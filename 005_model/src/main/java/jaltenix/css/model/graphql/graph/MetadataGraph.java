/*
 * Serves CSS plugin metadata and environment-backed lookup data to GraphQL queries. Most methods
 * resolve the plugin for an application type through PluginIntegrationFactory and read its
 * MetadataCache. Methods that need live data also take an environment id and do that work through
 * a delegate from CSSEnvironmentCache. Run options and user preferences are read from the cache;
 * when an environment id is given, their SQL-sourced value lists are filled in by tasks on a
 * shared five-thread pool, which shutdown stops. StepModule is the input pair used to ask for
 * entity values of many steps at once.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.ModulesIterator;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import jaltenix.css.core.metadata.pojo.CSSModule;
import jaltenix.css.core.metadata.pojo.CSSModuleSummary;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleGroup;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.RunOption;
import jaltenix.css.core.metadata.pojo.RunOptionsGroup;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.core.metadata.pojo.listdata.CSSListDataSourceType;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.core.metadata.tokens.MetadataTokens;
import jaltenix.css.core.util.MetadataUtils;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.api.CurrentUserPermissionAPI;
import jaltenix.css.model.cache.CSSEnvironmentCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.environment.CSSEnvironmentDelegate;
import jaltenix.css.model.graphql.graph.pojo.MetadataDisplayNames;
import jaltenix.css.model.plugin.PluginIntegration;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.EntityValuesResponse;
import jaltenix.css.model.utils.CSSMetadataUtils;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.runoption.RunOptionsIterator;
import jaltenix.css.report.userpreferences.UserPreference;
import jaltenix.css.report.userpreferences.UserPreferencesGroup;
import jaltenix.css.report.userpreferences.UserPreferencesIterator;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * This class contains methods that supply graphql data to models pulled from a CSS plugin application
 */
public class MetadataGraph {
    private static final FlexLogger LOG = FlexLogger.getLogger(MetadataGraph.class.getName());

    // Used to map all unique steps
    public static class StepModule {
        /**
         * Pairs a step code with the code of its module; getStepEntityValues resolves each pair
         * through MetadataCache.getModuleStep(moduleCode, stepCode).
         */
        private String mStepCode;
        private String mModuleCode;

        public String getStepCode() {
            return mStepCode;
        }

        public void setStepCode(String pStepCode) {
            mStepCode = pStepCode;
        }

        public String getModuleCode() {
            return mModuleCode;
        }

        public void setModuleCode(String pModuleCode) {
            mModuleCode = pModuleCode;
        }
    }


    /**
     * The pool is shared by enrichRunOptions and enrichUserPreferences across all requests. Its
     * five threads are daemons, so an idle pool does not keep the JVM alive. Each thread is named
     * metadata-graph- plus its id, for example metadata-graph-42.
     */
    private static final ExecutorService _executor = Executors.newFixedThreadPool(5, (r) -> {
        Thread t = new Thread(r);
        t.setName("metadata-graph-" + t.getId());
        t.setDaemon(true);
        return t;
    });

    /**
     * Running tasks get up to 10 seconds to finish, after which shutdownNow interrupts whatever is
     * left. Once this has run, the pool rejects any new tasks that the enrich methods try to
     * submit.
     */
    public static void shutdown() {
        _executor.shutdown();
        try {
            if (!_executor.awaitTermination(10, TimeUnit.SECONDS)) {
                _executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers further up see that this thread was
            // interrupted while it waited.
            Thread.currentThread().interrupt();
            _executor.shutdownNow();
        }
    }

    @GQLQuery(name = "cssModules", description = "Get a flat list of CSSModules for a given application")
    public static List<CSSModuleSummary> getModules(
            CSSApplicationTypeEnum applicationType,
            Boolean withSteps // not used; the module summaries are returned either way
    ) {
        return PluginIntegrationFactory.getInstance(applicationType)
                .getMetadata().getModuleSummaries();
    }

    @GQLQuery(name = "cssModuleStep", description = "Get a CSS Module Step")
    public static ModuleStep getModuleStep(
            CSSApplicationTypeEnum applicationType,
            String moduleCode,
            String moduleStepCode
    ) {
        MetadataCache cache = PluginIntegrationFactory.getInstance(applicationType).getMetadata();
        return cache.getModuleStep(moduleCode, moduleStepCode);
    }

    @GQLQuery(name = "cssModuleTree", description = "Get CSS Module tree for a given application")
    public static ModuleGroup getRootModuleGroup(
            CSSApplicationTypeEnum applicationType,
            Boolean withSteps
    ) {
        // withSteps is passed through to the cache; getCodeNameLookups calls this with true before
        // it reads each module's steps.
        return PluginIntegrationFactory.getInstance(applicationType)
                .getMetadata().getModuleGroups(withSteps);
    }

    @GQLQuery(name = "cssModule", description = "Get a CSS Module by the module code")
    public static CSSModule getModuleByCode(CSSApplicationTypeEnum applicationType, String moduleCode) {
        return PluginIntegrationFactory.getInstance(applicationType).getMetadata().getModule(moduleCode);
    }

    @GQLQuery(name = "cssFieldFilterValues", description = "Return a list of available field values for filtering")
    public static List<CSSListItem> getFieldFilterValues(
            CSSApplicationTypeEnum applicationType,
            Long environmentId,
            String moduleCode,
            String topLevelStepCode,
            String fieldStepCode,
            String fieldCode,
            @Nullable Map<String, Serializable> tokens
    ) throws Exception {
        PluginIntegration plugin = PluginIntegrationFactory.getInstance(applicationType);
        ModuleStep step = plugin.getMetadata().getModuleStep(moduleCode, topLevelStepCode);
        // First get the step fields from the top level step
        TopLevelBaseModuleStep stepImpl = step.getBaseTopLevelStepObject();
        ModuleStepField stepField = MetadataUtils.findStepField(stepImpl, fieldStepCode, fieldCode);
        // Now get LOV values for that step field
        return CSSEnvironmentCache.singleton().callWithEnvironmentDelegate(environmentId, env -> {
            // Flag an empty entity list and substitute a placeholder entity
            if(tokens!=null) {
                // The caller's tokens map is changed in place, and a missing ENTITIES key is
                // treated like an empty list. For tokens {}, the map ends with ENTITY_LIST_EMPTY=1
                // and ENTITIES=["-99"]. For ENTITIES=["A","B"], the list is kept and
                // ENTITY_LIST_EMPTY=0 is set. When tokens is null, no flags are written.
                List<String> entities = (List<String>) tokens.getOrDefault(MetadataTokenKey.ENTITIES.name(), new ArrayList<>());
                if (entities.isEmpty()) {
                    tokens.put(MetadataTokenKey.ENTITY_LIST_EMPTY.name(), 1);
                    tokens.put(MetadataTokenKey.ENTITIES.name(), (Serializable) List.of("-99"));
                } else {
                    tokens.put(MetadataTokenKey.ENTITY_LIST_EMPTY.name(), 0);
                }
            }
            // The prepared map, or null, is wrapped in MetadataTokens, and only its replacement
            // tokens reach getFieldListData.
            MetadataTokens metaTokens = new MetadataTokens(tokens);
            try {
                // The list data is copied into a new ArrayList. Connection and fetch failures are
                // rethrown unchecked, wrapped in FlexRuntimeException.
                return new ArrayList<>(env.getFieldListData(step, stepField, metaTokens.getReplacementTokens()));
            } catch (EnvironmentConnectionException | EnvironmentFetchingException pE) {
                throw new FlexRuntimeException(pE);
            }
        });
    }

    @GQLQuery(name = "cssEntityValuesForSteps")
    public static List<EntityValuesResponse> getStepEntityValues(
            CSSApplicationTypeEnum applicationType,
            List<StepModule> steps,
            List<Long> environmentIds
    ) {
        MetadataCache metadata = PluginIntegrationFactory.getInstance(applicationType).getMetadata();
        // First, determine entity codes for all process steps
        Set<String> entityTypes = steps.stream()
                .map(step -> {
                    // Each pair resolves to its module step. Steps with no entity type give null
                    // and are dropped, and the Set removes repeats, so steps typed X, X and none
                    // give only X. The Set keeps no step order.
                    ModuleStep impl = metadata.getModuleStep(step.getModuleCode(), step.getStepCode());
                    return impl.getEntityType();
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // The distinct codes are then handled exactly as a direct cssEntityValues request for the
        // same environment ids.
        return getEntityValues(applicationType, new ArrayList<>(entityTypes), environmentIds);
    }

    @GQLQuery(name = "cssEntityValues", description = "Get the entity values for given entity codes and environments")
    public static List<EntityValuesResponse> getEntityValues(
            CSSApplicationTypeEnum applicationType,
            List<String> entityTypeCodes,
            List<Long> pEnvironmentIds
    ) {
        PluginIntegration plugin = PluginIntegrationFactory.getInstance(applicationType);
        // Create a list of requests representing each permutation of environmentIds and entity types
        List<EntityValuesResponse> results = entityTypeCodes.stream().flatMap((entityCode) -> pEnvironmentIds.stream()
                .map(envId -> new EntityValuesResponse(envId, entityCode))).toList();

        // Process each request and supply the entities (or error message) for each request
        results.parallelStream().forEach(ev -> {
                    // The responses are built first as every pairing of entity code and
                    // environment id, ordered by code and then by id: codes [A, B] with ids [1, 2,
                    // 3] give A1, A2, A3, B1, B2, B3. Each parallel task writes only to its own
                    // response object.
                    EntityType requestedType = plugin.getMetadata().getEntityType(ev.getEntityTypeCode());
                    // The entity is expected to be defined in the application plugin metadata
                    if (requestedType == null) {
                        // An unknown code is recorded as a fetch error on this response alone, and
                        // no environment is contacted for it; the other pairs still run.
                        ev.setFetchError(String.format("Entity %s not found in plugin metadata", ev.getEntityTypeCode()));
                        return;
                    }
                    CSSEnvironmentCache.singleton().runWithEnvironmentDelegate(
                            ev.getEnvironmentId(),
                            (CSSEnvironmentDelegate cssEnv) -> {
                                try {
                                    // Entities are fetched with a newly built MetadataTokens, so
                                    // no caller-supplied tokens take part.
                                    List<ModuleEntity> modEntities = cssEnv.getEntities(requestedType, new MetadataTokens().getReplacementTokens());
                                    ev.setEntityValues(modEntities);
                                } catch (EnvironmentConnectionException | EnvironmentFetchingException pE) {
                                    throw new FlexRuntimeException(pE);
                                }
                            }
                    );
                }
        );
        // The parallel forEach has finished by this point, so the list, still in pairing order,
        // holds what each task set.
        return results;
    }

    @GQLQuery(name = "cssSearchModuleSteps", description = "Search modules that contain a given module step code")
    public static List<ModuleStep> cssSearchModuleSteps(CSSApplicationTypeEnum applicationType, String moduleStepCode) {
        MetadataCache metadata = PluginIntegrationFactory.getInstance(applicationType).getMetadata();
        return metadata.searchModuleSteps(moduleStepCode);
    }

    @GQLQuery(name = "cssUserPreferenceTree", description = "Get CSS User Preference tree for a given application")
    public static UserPreferencesGroup getRootUserPreferencesGroup(
            CSSApplicationTypeEnum applicationType,
            @Nullable Long environmentId
    ) {
        // Without an environment id, the tree is returned as the cache gives it. With one, this
        // same object goes to enrichUserPreferences through the environment's delegate, so any
        // filled lists land on the object returned here.
        UserPreferencesGroup userPreferences =  PluginIntegrationFactory.getInstance(applicationType)
                .getMetadata().getUserPreferencesGroups();
        if (environmentId != null) {
            CSSEnvironmentCache.singleton().runWithEnvironmentDelegate(environmentId,
                    (env) -> enrichUserPreferences(userPreferences, env)
            );
        }
        return userPreferences;
    }

    @GQLQuery(name = "cssUserPreference", description = "Get a CSS User Preference by the user preference code")
    public static UserPreferencesGroup getUserPreferencesGroup(
            CSSApplicationTypeEnum applicationType,
            String userPreferenceCode,
            @Nullable Long environmentId
    ) {
        // Follows the same pattern as the full tree, limited to the group matching the given code.
        UserPreferencesGroup userPreferences = PluginIntegrationFactory.getInstance(applicationType)
                .getMetadata().getUserPreferencesGroupByCode(userPreferenceCode);
        if (environmentId != null) {
            CSSEnvironmentCache.singleton().runWithEnvironmentDelegate(environmentId,
                    (env) -> enrichUserPreferences(userPreferences, env)
            );
        }
        return userPreferences;
    }

    @GQLQuery(name = "cssUserAvailableModules")
    public static Map<String, List<String>> getUserPermittedModules() {
        // Takes no application type; the current user's permitted module codes come back as one
        // map.
        return new CurrentUserPermissionAPI().getPermittedModuleCodes();
    }

    @GQLQuery(name = "cssRunOptions", description = "Get CSS Run Options for a given application and environment id. The environment id will be used to fetch SQL list data if necessary.")
    public static RunOptionsGroup getRunOptions(CSSApplicationTypeEnum applicationType, @Nullable Long environmentId) {
        // With an environment id, enrichRunOptions fills the SQL-sourced lists on this same object
        // through that environment's delegate.
        RunOptionsGroup runOptions = PluginIntegrationFactory.getInstance(applicationType)
                .getMetadata().getRunOptions();
        if (environmentId != null) {
            CSSEnvironmentCache.singleton().runWithEnvironmentDelegate(environmentId,
                    (env) -> enrichRunOptions(runOptions, env)
            );
        }
        return runOptions;
    }

    @GQLQuery(name = "cssCodeNameLookups", description = "Get the CSS plugin code/display name lookup table")
    public static List<MetadataDisplayNames> getCodeNameLookups() {
        final String METHOD = "getCodeNameLookups";
        // Each application type is handled on the parallel stream and yields exactly one response;
        // toList keeps the enum's order.
        return Arrays.stream(CSSApplicationTypeEnum.values()).parallel()
                .map(appType -> {
                    MetadataDisplayNames response = new MetadataDisplayNames();
                    try {
                        // The application type is set first, so even a response whose later steps
                        // failed still names its plugin.
                        response.setApplicationType(appType);
                        response.setEntities(CSSMetadataUtils.getEntityTypeCodes(appType));
                        response.setRunOptions(CSSMetadataUtils.getRunOptionCodes(appType));
                        response.setUserPreferences(CSSMetadataUtils.getUserPreferenceCodes(appType));
                        ModuleGroup moduleGroup = getRootModuleGroup(appType, true);
                        final Map<String, String> moduleLookups = new HashMap<>();
                        final Map<String, Map<String, String>> stepLookups = new HashMap<>();
                        // Associate each module code and each step code to its name
                        new ModulesIterator(moduleGroup).onEach((module) -> CompletableFuture.runAsync(() -> {
                            // Using Runnable::run as the executor makes runAsync run each task at
                            // once on the thread that calls the callback, not on a pool. Modules
                            // with empty codes are left out of moduleLookups, but their steps are
                            // still read.
                            if (FlexCommonUtils.isNotEmpty(module.getCode())) {
                                moduleLookups.put(module.getCode(), module.getName());
                            }
                            if (FlexCommonUtils.isNotEmpty(module.getModuleSteps())) {
                                // Steps are grouped by the module code each step reports, and
                                // steps with empty codes are skipped. A step with module code M,
                                // code S and name Start becomes stepLookups[M][S] = Start; a
                                // repeated code overwrites the earlier name.
                                module.getModuleSteps().stream()
                                        .filter(moduleStep -> FlexCommonUtils.isNotEmpty(moduleStep.getCode()))
                                        .forEach(step -> stepLookups.computeIfAbsent(step.getModuleCode(), k -> new HashMap<>())
                                                .put(step.getCode(), step.getName()));
                            }
                        }, Runnable::run));
                        response.setModules(moduleLookups);
                        response.setSteps(stepLookups);
                    } catch (FlexFrameworkException ffe) {
                        // A FlexFrameworkException skips only this plugin: a warning is logged and
                        // the partly filled response is still returned, keeping the fields set
                        // before the failure.
                        LOG.logWarning(METHOD, "Skipping name codes for plugin {0}", new Object[]{appType, ffe});
                    }
                    return response;
                }).toList();
    }


    /**
     * Each run option gets its own task on the shared pool. Environment failures inside a task are
     * rethrown wrapped in FlexRuntimeException.
     */
    private static void enrichRunOptions(RunOptionsGroup pRunOptions, CSSEnvironmentDelegate pEnvironment) {
        new RunOptionsIterator(pRunOptions).asyncOnEach((option -> CompletableFuture.runAsync(() -> {
                        try {
                    populateRunOptionListData(option, pEnvironment);
                } catch (EnvironmentFetchingException | EnvironmentConnectionException pE) {
                    throw new FlexRuntimeException(pE);
                }
        }, _executor)));
    }

    /**
     * Follows the same scheme as enrichRunOptions, with one pool task per user preference.
     */
    private static void enrichUserPreferences(UserPreferencesGroup pUserPreferencesGroup, CSSEnvironmentDelegate pEnvironment) {
        new UserPreferencesIterator(pUserPreferencesGroup).asyncOnEach((option -> CompletableFuture.runAsync(() -> {
            try {
                populateUserPreferenceListData(option, pEnvironment);
            } catch (EnvironmentFetchingException | EnvironmentConnectionException pE) {
                throw new FlexRuntimeException(pE);
            }
        }, _executor)));
    }

    /**
     * Once the server is stopping, the shutdown check lets queued tasks end without contacting the
     * environment, and the option's list is left as it was.
     */
    private static void populateRunOptionListData(RunOption pRunOption, CSSEnvironmentDelegate pEnvironment) throws EnvironmentFetchingException, EnvironmentConnectionException {
        // Stop all work for the given data structure if the server is shutting down
        if (CSSServer.singleton().isShuttingDown()) {
            return;
        }
        // Only definitions whose source type is Sql are evaluated; options without a definition
        // keep their values. The LOV SQLs run against the environment, and the items, sorted
        // ascending by label, replace the static values: Zeta, Alpha, Mid are stored as Alpha,
        // Mid, Zeta.
        if (pRunOption.getListDataDefinition() != null
                && FlexCommonUtils.areEqual(CSSListDataSourceType.Sql, pRunOption.getListDataDefinition().getSourceType())) {
            pRunOption.getListDataDefinition().setStaticValues(
                    new ArrayList<>(pEnvironment.evalListData(pRunOption.getListDataDefinition().getLovSqls())).stream()
                            .sorted(Comparator.comparing(CSSListItem::getLabel)).toList()
            );
        }
    }

    /**
     * Mirrors populateRunOptionListData for one user preference: it stops during shutdown and
     * otherwise fills only Sql-sourced lists, sorted by label.
     */
    private static void populateUserPreferenceListData(
            UserPreference pUserPreference, CSSEnvironmentDelegate pEnvironment
    ) throws EnvironmentFetchingException, EnvironmentConnectionException {
        // Stop all work for the given data structure if the server is shutting down
        if (CSSServer.singleton().isShuttingDown()) {
            return;
        }
        if (pUserPreference.getListDataDefinition() != null &&
                FlexCommonUtils.areEqual(CSSListDataSourceType.Sql, pUserPreference.getListDataDefinition().getSourceType())) {
            pUserPreference.getListDataDefinition().setStaticValues(
                    new ArrayList<>(pEnvironment.evalListData(pUserPreference.getListDataDefinition().getLovSqls())).stream()
                            .sorted(Comparator.comparing(CSSListItem::getLabel)).toList()
            );
        }
    }
}
