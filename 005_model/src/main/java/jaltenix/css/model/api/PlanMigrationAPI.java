/*
 * Manages plan migration records and turns a stored migration into a run request for a single
 * environment. The base CRUD class does the plain reads and writes through a PlanMigrationDBAccess
 * bound to each transaction. Create, delete, and any update or patch that renames a migration then
 * schedule a discover for the owning plan's application type. Post-access checks read the owning
 * plan in the current transaction and pass it to PlanAPI's checks. The property-definition methods
 * read MIGRATION operation properties from the active plugin details. They can fill SQL list
 * values through an environment, or default values from Groovy scripts bound to a module step.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.core.common.PluginOperationEnum;
import jaltenix.css.core.common.groovy.GroovyScriptCache;
import jaltenix.css.core.metadata.CSSPropertyDefinitionIterator;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.listdata.CSSListDataSourceType;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinition;
import jaltenix.css.core.script.CSSGroovyBinding;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.api.internal.FlexDeployDiscoverRetry;
import jaltenix.css.model.cache.ActivePluginDetailsCache;
import jaltenix.css.model.cache.CSSEnvironmentCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.environment.CSSEnvironmentDelegate;
import jaltenix.css.model.graphql.graph.MetadataGraph;
import jaltenix.css.model.jdbc.PlanDBAccess;
import jaltenix.css.model.jdbc.PlanMigrationDBAccess;
import jaltenix.css.model.jdbc.PlanMigrationStepDBAccess;
import jaltenix.css.model.jdbc.PlanStepDBAccess;
import jaltenix.css.model.jdbc.RequestDBAccess;
import jaltenix.css.model.jdbc.entities.CssPlanMigrationDBRow;
import jaltenix.css.model.jdbc.entities.PlanMigrationStepDBRow;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.jdbc.generated.queries.planmigration.PlanMigrationQueryResultRow;
import jaltenix.css.model.plugin.ActivePluginDetails;
import jaltenix.css.model.plugin.PluginIntegration;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.CssPlanMigrationDataObject;
import jaltenix.css.model.pojo.MigrationRequestPojo;
import jaltenix.css.model.pojo.MigrationStepPropertiesPojo;
import jaltenix.css.model.pojo.PlanMigrationStepDataObject;
import jaltenix.css.model.pojo.PlanMigrationStepRecordData;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginStepMigrationInput;
import jaltenix.css.plugin.input.PluginStepMigrationRecordData;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import groovy.lang.Script;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Keyed by Long plan migration IDs. The CRUD flow comes from the base class, and the hooks below
 * change how security, access checks and discover scheduling behave.
 */
public class PlanMigrationAPI extends AbstractCSSCrudAPI<CssPlanMigrationDataObject, CssPlanMigrationDBRow, Long, PlanMigrationDBAccess> {

    private static final FlexLogger LOG = FlexLogger.getLogger(PlanMigrationAPI.class.getName());

    @Nullable
    @Override
    protected FlexSecurityObjectType getFlexSecurityObjectType() {
        // Returning null gives migrations no security object type of their own. The overridden
        // post-access checks below check the owning plan instead.
        return null;
    }

    @Override
    protected PlanMigrationDBAccess getDBAccess(FlexTransaction pTransaction) {
        // A new DBAccess is built on each call and bound to the given transaction, so callers must
        // pass the transaction they are working in.
        return new PlanMigrationDBAccess(pTransaction);
    }

    protected boolean isObjectLevelSecuritySupported() {
        // Object-level security is turned off for migrations, which leaves access to the
        // plan-based post checks.
        return false;
    }

    // Methods that are not simple CRUD operations are added here
    public RequestDataObject submitPlanMigration(final Long pMigrationId, final Long pEnvironmentId) {
        // Builds a MIGRATION run request from the migration, its steps and the plan's steps,
        // stores it, and commits, all inside one transaction. It returns the stored request.
        String methodName = "submitPlanMigration";
        LOG.logInfoEntering(methodName, pMigrationId, pEnvironmentId);

        RequestDataObject requestObject = useTransaction(methodName, (trans) -> {

            // The migration is read first because the plan ID needed for the next read comes from
            // it.
            CssPlanMigrationDataObject migration = getDBAccess(trans).getByIdForUpdate(pMigrationId);
            CssPlanDataObject plan = new PlanDBAccess(trans).getByIdForUpdate(migration.getPlanId());

            // Plan steps are fetched with no ordering because they are only looked up by ID below.
            PaginatedResponse<PlanStepDataObject> planSteps = new PlanStepDBAccess(trans).getDataObjectsByQueryAndOrderCriteria(
                    PlanStepDBRow.getTableDef().createQueryCriteria().andEqual(PlanStepDBRow.PLANID_INDEX, plan.getPlanId()), null, new FlexPageInput(-1, 0));
            // Migration steps are sorted by ascending sequence number, and that order becomes the
            // order of the request's steps.
            PaginatedResponse<PlanMigrationStepDataObject> migrationSteps = new PlanMigrationStepDBAccess(trans).getDataObjectsByQueryAndOrderCriteria(
                    PlanMigrationStepDBRow.getTableDef().createQueryCriteria().andEqual(PlanMigrationStepDBRow.PLANMIGRATIONID_INDEX,  pMigrationId),
                    PlanMigrationStepDBRow.getTableDef().createOrderByCriteria().ascending(PlanMigrationStepDBRow.SEQUENCENUM_INDEX),
                    new FlexPageInput(-1, 0));

            MigrationRequestPojo request = new MigrationRequestPojo();
            request.setRunType(CSSRunTypeEnum.MIGRATION);
            request.setPlanMigrationId(pMigrationId);
            request.setPlanId(plan.getPlanId());
            request.setApplicationType(plan.getApplicationType());

            // The request gets exactly one data source: the given environment, with sort number 1.
            RequestDataSourceDataObject envSource = new RequestDataSourceDataObject();
            envSource.setSourceType(PluginDataSourceTypeEnum.ENVIRONMENT);
            envSource.setSourceId(pEnvironmentId);
            envSource.setSortNumber(1);
            request.setDataSources(List.of(envSource));

            // Migration-level properties are copied onto the request as they are.
            request.setProperties(migration.getProperties());

            request.setSteps(
                    migrationSteps.getItems().stream().map(migStep -> {
                        // Each migration step is matched to its plan step by plan step ID. If no
                        // plan step matches, orElseThrow throws NoSuchElementException, and the
                        // lambda exits before createRequest and commit run.
                        PlanStepDataObject planStep = planSteps.getItems().stream()
                                .filter(ps -> ps.getPlanStepId().equals(migStep.getPlanStepId()))
                                .findFirst()
                                .orElseThrow();
                        PluginStepMigrationInput pluginStep = new PluginStepMigrationInput();
                        // The step and module codes come from the plan step, while the entity,
                        // record data and properties come from the migration step.
                        pluginStep.setModuleStepCode(planStep.getStepCode());
                        pluginStep.setModuleCode(planStep.getModuleCode());

                        pluginStep.setEntityName(migStep.getEntity());
                        pluginStep.setRecordData(getMigrationRecordData(migStep.getData()));
                        pluginStep.setProperties(migStep.getProperties());

                        return pluginStep;
                    }).toList()
            );

            // The request is created and committed inside the lambda, so useTransaction returns a
            // request that is already stored.
            RequestDataObject response = new RequestDBAccess(trans).createRequest(request);
            trans.commit();
            return response;
        });

        LOG.logInfoExiting(methodName, requestObject);
        return requestObject;
    }

    /**
     * Delegates the check for a given plan and migration pair to the DBAccess inside a short
     * transaction.
     */
    public Boolean isPlanMigrationDataLoaded(Long planId, Long migrationId) {
        String methodName = "isPlanMigrationDataLoaded";
        LOG.logInfoEntering(methodName, planId, migrationId);

        Boolean loaded = useTransaction(methodName, (trans) -> {
            return getDBAccess(trans).isPlanMigrationDataLoaded(planId, migrationId);
        });

        LOG.logInfoExiting(methodName, loaded);
        return loaded;
    }

    /**
     * Converts per-record plan data into plugin record data that carries only the excluded flag. A
     * null map gives an empty map. For example, {"A": excluded, "B": not excluded} becomes {"A":
     * excluded=true, "B": excluded=false}.
     */
    private Map<String, PluginStepMigrationRecordData> getMigrationRecordData(Map<String, PlanMigrationStepRecordData> pMigrationData) {
        HashMap<String, PluginStepMigrationRecordData> result = new HashMap<>();

        if(pMigrationData != null) {
            // Converting plan specific data to a plugin specific data that only contains isExcluded
            Set<String> allKeys = new HashSet<>(pMigrationData.keySet());
            for (String recordKey : allKeys) {
                PluginStepMigrationRecordData pluginData = new PluginStepMigrationRecordData();
                if (pMigrationData.containsKey(recordKey)) {
                    // A null record value under a key would throw NullPointerException here,
                    // because isExcluded is called on it.
                    pluginData.setExcluded(pMigrationData.get(recordKey).isExcluded());
                }
                result.put(recordKey, pluginData);
            }
        }

        return result;
    }

    @Override
    public CssPlanMigrationDataObject create(CssPlanMigrationDataObject pInput) {
        // The base create runs and commits first. Scheduling runs afterwards and logs any failure,
        // so it never undoes or fails the create.
        CssPlanMigrationDataObject created = super.create(pInput);
        scheduleFlexDeployDiscoverForMigration(created);
        return created;
    }

    @Override
    public CssPlanMigrationDataObject update(CssPlanMigrationDataObject pInput) {
        // Overrides the base update so the old and new names can be compared inside the same
        // transaction. A discover is scheduled only when the name changed.
        final String methodName = "update";
        LOG.logInfoEntering(methodName, pInput);
        // Do pre write access check.
        doPreUpdateAccessCheck(pInput);

        CssPlanMigrationDataObject newPojo = null;
        boolean nameChanged = false;
        try (CSSAPITransaction transaction = initiateTransaction(methodName)) {
            PlanMigrationDBAccess dbAccess = getDBAccess(transaction);
            // Get the current state of the record for comparison after update
            CssPlanMigrationDataObject existing = dbAccess.getById(pInput.getPlanMigrationId());
            newPojo = dbAccess.update(pInput);
            // Stays false when either the read or the update returned null, so a missing record
            // never triggers a discover.
            nameChanged = existing != null && newPojo != null &&
                    FlexCommonUtils.areNotEqual(existing.getName(), newPojo.getName());
            // Do post write access check
            doPostUpdateAccessCheck(newPojo);
            transaction.commit();
        } catch (Exception e) {
            // Every exception, including one from a failed access check, is converted by
            // handleException and rethrown. That skips the discover.
            throw handleException(e);
        }
        // Scheduling happens after the try block, so it runs only when the commit succeeded.
        if (nameChanged) {
            scheduleFlexDeployDiscoverForMigration(newPojo);
        }
        LOG.logInfoExiting(methodName, newPojo);
        return newPojo;
    }

    @Override
    public CssPlanMigrationDataObject patch(CssPlanMigrationDataObject pInput) {
        // Same flow as update, but the write goes through dbAccess.patch. Renaming through a patch
        // therefore schedules a discover in the same way.
        final String methodName = "patch";
        LOG.logInfoEntering(methodName, pInput);
        // Do pre write access check.
        doPreUpdateAccessCheck(pInput);

        CssPlanMigrationDataObject newPojo = null;
        boolean nameChanged = false;
        try (CSSAPITransaction transaction = initiateTransaction(methodName)) {
            PlanMigrationDBAccess dbAccess = getDBAccess(transaction);
            // Get the current state of the record for comparison after update
            CssPlanMigrationDataObject existing = dbAccess.getById(pInput.getPlanMigrationId());
            newPojo = dbAccess.patch(pInput);
            nameChanged = existing != null && newPojo != null &&
                    FlexCommonUtils.areNotEqual(existing.getName(), newPojo.getName());
            // Do post write access check
            doPostUpdateAccessCheck(newPojo);
            transaction.commit();
        } catch (Exception e) {
            throw handleException(e);
        }
        if (nameChanged) {
            scheduleFlexDeployDiscoverForMigration(newPojo);
        }
        LOG.logInfoExiting(methodName, newPojo);
        return newPojo;
    }

    @Override
    public CssPlanMigrationDataObject delete(Long pId) {
        // The base delete returns the deleted record, and its plan ID picks the application type
        // to discover. A null result schedules nothing.
        CssPlanMigrationDataObject deleted = super.delete(pId);
        scheduleFlexDeployDiscoverForMigration(deleted);
        return deleted;
    }

    private void scheduleFlexDeployDiscoverForMigration(CssPlanMigrationDataObject pMigration) {
        // Does nothing for a null migration or one without a plan. Otherwise it looks up the plan
        // and calls scheduleDiscover with the application type's string form.
        String methodName = "scheduleFlexDeployDiscoverAfterMigrationCreate";
        if (pMigration == null || pMigration.getPlanId() == null) {
            return;
        }
        try {
            // The plan is read through a new PlanAPI, outside the caller's transaction, because
            // every caller has already finished its own transaction.
            CssPlanDataObject plan = new PlanAPI().getById(pMigration.getPlanId());
            // A missing plan or a plan without an application type passes null to
            // scheduleDiscover.
            String applicationType = (plan != null && plan.getApplicationType() != null) ? plan.getApplicationType().toString() : null;
            FlexDeployDiscoverRetry.scheduleDiscover(applicationType);
        } catch (Exception ex) {
            // Any failure, including a failed plan read, is only logged as a warning with the
            // migration ID, so the CRUD result is still returned.
            LOG.logWarning(methodName, ex, "Failed to schedule FlexDeploy discover after plan migration create (planMigrationId={0})", pMigration.getPlanMigrationId());
        }
    }

    /**
     * Gets list of Plan Migrations matching the search criteria
     * @param pQueryCriteria The search criteria to filter rows with
     * @param pOrderBy The order by criteria to sort the rows with
     * @param pPageInput The pagination criteria to retrieve rows with
     * @return Search result of Plan Migrations optionally paginated as per the criteria
     */
    public PaginatedResponse<PlanMigrationQueryResultRow> getPlanMigrationQueryRows(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderBy, FlexPageInput pPageInput) {
        String methodName = "getPlanMigrationQueryRows";
        LOG.logInfoEntering(methodName, pQueryCriteria, pOrderBy, pPageInput);
        // Delegates to the DBAccess in one transaction. The three criteria are passed through
        // unchanged.
        PaginatedResponse<PlanMigrationQueryResultRow> result = useTransaction(methodName, pTransaction -> getDBAccess(pTransaction).getPlanMigrationQueryRows(pQueryCriteria, pOrderBy, pPageInput));
        LOG.logInfoExiting(methodName, result);
        return result;
    }

    /**
     * Returns the complete list of property definitions for the migration.
     */
    public List<CSSPropertyDefinition> getAllMigrationPropertyDefinitions(
            CSSApplicationTypeEnum pApplicationType,
            @Nullable Long pEnvironmentId) {
        String methodName = "getAllMigrationPropertyDefinitions";
        LOG.logInfoEntering(methodName, pApplicationType, pEnvironmentId);
        // Takes every MIGRATION operation property whatever its scope, unlike the refined methods
        // below, which filter by scope.
        List<CSSPropertyDefinition> properties = ActivePluginDetailsCache.singleton().getActivePluginDetails(pApplicationType).getOperationProperties(PluginOperationEnum.MIGRATION);
        // List data is filled only when an environment ID is given.
        enrichPropertiesListData(properties, pApplicationType, pEnvironmentId);
        LOG.logInfoExiting(methodName, properties);
        return properties;
    }

    /**
     * Returns refined MIGRATION_STEP scoped property definitions for a specific step connection.
     */
    public List<CSSPropertyDefinition> getRefinedMigrationStepPropertyDefinitions(
            CSSApplicationTypeEnum pApplicationType,
            String pModuleCode,
            String pStepCode) {
        String methodName = "getRefinedMigrationStepPropertyDefinitions";
        LOG.logInfoEntering(methodName, pApplicationType, pModuleCode, pStepCode);
        ActivePluginDetails pluginDetails = ActivePluginDetailsCache.singleton().getActivePluginDetails(pApplicationType);
        // The module step may be null for an unknown module and step pair. In that case default
        // values are not enriched.
        List<CSSPropertyDefinition> allProps = pluginDetails.getOperationProperties(PluginOperationEnum.MIGRATION);
        ModuleStep moduleStep = pluginDetails.getMetadataCache().getModuleStep(pModuleCode, pStepCode);
        // Keeps only properties whose scope is exactly "MIGRATION_STEP". The filtered list holds
        // the same definition objects, so enrichment sets values on them.
        List<CSSPropertyDefinition> migStepScopedProperties =
                allProps.stream()
                        .filter(prop -> "MIGRATION_STEP".equals(prop.getScope()))
                        .toList();
        enrichStepPropertiesDefaultValues(migStepScopedProperties, moduleStep);
        LOG.logInfoExiting(methodName, migStepScopedProperties);
        return migStepScopedProperties;
    }

    /**
     * Returns refined step properties for each distinct module and step pair, in order of first
     * appearance. A null or empty input gives an empty list.
     */
    public List<MigrationStepPropertiesPojo> getRefinedMigrationStepPropertiesIN(
            CSSApplicationTypeEnum pApplicationType,
            List<MetadataGraph.StepModule> pSteps) {
        String methodName = "getRefinedMigrationStepPropertiesIN";
        LOG.logInfoEntering(methodName, pApplicationType, pSteps);
        List<MigrationStepPropertiesPojo> results = new ArrayList<>();
        if (FlexCommonUtils.isEmpty(pSteps)) {
            LOG.logInfoExiting(methodName, results);
            return results;
        }
        Set<String> seenSteps = new HashSet<>();
        for (MetadataGraph.StepModule step : pSteps) {
            // Null entries are skipped silently, while entries missing a code are skipped with a
            // warning.
            if (step == null) {
                continue;
            }
            String moduleCode = step.getModuleCode();
            String stepCode = step.getStepCode();
            if (FlexCommonUtils.isEmpty(moduleCode) || FlexCommonUtils.isEmpty(stepCode)) {
                LOG.logWarning(methodName, "Skipping step with missing moduleCode or stepCode: {0}/{1}", moduleCode, stepCode);
                continue;
            }
            // The joined module and step key drops repeats. For example, steps [M1/S1, M1/S1,
            // M2/S2] give two results: M1/S1 and M2/S2.
            if (!seenSteps.add(moduleCode + "|" + stepCode)) {
                continue;
            }
            MigrationStepPropertiesPojo stepProperties = new MigrationStepPropertiesPojo();
            stepProperties.setModuleCode(moduleCode);
            stepProperties.setStepCode(stepCode);
            stepProperties.setPropertyDefinitions(
                    getRefinedMigrationStepPropertyDefinitions(pApplicationType, moduleCode, stepCode));
            results.add(stepProperties);
        }
        LOG.logInfoExiting(methodName, results);
        return results;
    }

    /**
     * Returns refined MIGRATION scoped property definitions for a migration.
     */
    public List<CSSPropertyDefinition> getRefinedMigrationProperties(CSSApplicationTypeEnum pApplicationType) {
        String methodName = "getRefinedMigrationProperties";
        LOG.logInfoEntering(methodName, pApplicationType);
        ActivePluginDetails pluginDetails = ActivePluginDetailsCache.singleton().getActivePluginDetails(pApplicationType);
        // Only properties scoped exactly "MIGRATION" are kept. Their default value scripts are not
        // run.
        List<CSSPropertyDefinition> allProps = pluginDetails.getOperationProperties(PluginOperationEnum.MIGRATION);
        List<CSSPropertyDefinition> refined = new ArrayList<>();
        for (CSSPropertyDefinition prop : allProps) {
            if (!"MIGRATION".equals(prop.getScope())) {
                continue;
            }
            if (FlexCommonUtils.isNotEmpty(prop.getDefaultValueScript())) {
                // A property with a default value script is still returned, after this warning,
                // with whatever default it already has.
                LOG.logWarning(methodName,
                        "Default value script is currently not supported for MIGRATION scoped properties {0}-{1}.",
                        prop.getCode(), prop.getName());
            }
            refined.add(prop);
        }
        LOG.logInfoExiting(methodName, refined);
        return refined;
    }

    private void enrichStepPropertiesDefaultValues(
            List<CSSPropertyDefinition> pProperties,
            @Nullable ModuleStep pModuleStep) {
        // Returns early when there is nothing to evaluate: an empty list, no module step, or no
        // property with a script. That avoids building the iterator at all.
        if (FlexCommonUtils.isEmpty(pProperties)
                || pModuleStep == null
                || pProperties.stream().noneMatch(p -> FlexCommonUtils.isNotEmpty(p.getDefaultValueScript()))) {
            return;
        }
        ModuleStep moduleStep = pModuleStep;
        new CSSPropertyDefinitionIterator(pProperties)
                .onEach(property -> {
                    // populateDefaultValueScript skips properties that have no script, so only
                    // scripted properties change.
                    populateDefaultValueScript(property, moduleStep);
                    return null;
                });
    }

    private void enrichPropertiesListData(
            List<CSSPropertyDefinition> pProperties,
            CSSApplicationTypeEnum pApplicationType,
            @Nullable Long pEnvironmentId) {
        // List data needs an environment, so without an environment ID nothing is filled.
        if (FlexCommonUtils.isEmpty(pProperties)
                || pEnvironmentId == null) {
            return;
        }
        // Skips the environment and plugin work while the server is shutting down.
        if (CSSServer.singleton().isShuttingDown()) {
            return;
        }
        try {
            // The plugin integration is resolved once and then shared across every property the
            // iterator visits.
            PluginIntegration plugin = PluginIntegrationFactory
                    .getInstance(pApplicationType);
            // The properties are walked inside the environment delegate's callback, so each SQL
            // list evaluation uses that environment.
            CSSEnvironmentCache.singleton().runWithEnvironmentDelegate(pEnvironmentId, env ->
                new CSSPropertyDefinitionIterator(pProperties)
                        .onEach(property -> {
                            populatePropertyListData(property, env, plugin);
                            return null;
                        }));
        } catch (Exception e) {
            // Any failure to get the plugin or the environment is logged with only its message,
            // and the properties are left as they were.
            LOG.logWarning("enrichProperties", "Failed to resolve environment for property list data: {0}", e.getMessage());
        }
    }

    /**
     * Runs a cached Groovy script with the module step bound as "ModuleStep", then stores the
     * script's result as a string in the property's default value.
     */
    private void populateDefaultValueScript(CSSPropertyDefinition pProperty, @Nullable ModuleStep pModuleStep) {
        String methodName = "populateDefaultValueScript";
        if (pModuleStep == null || FlexCommonUtils.isEmpty(pProperty.getDefaultValueScript())) {
            return;
        }
        try {
            Script script = GroovyScriptCache.singleton().getScript(pProperty.getDefaultValueScript());
            // A new binding is created for every evaluation, so variables from one property's run
            // do not carry into the next.
            CSSGroovyBinding binding = new CSSGroovyBinding();
            binding.setVariable("ModuleStep", pModuleStep);
            script.setBinding(binding);
            Object result = script.run();
            // A null script result leaves the existing default value unchanged.
            if (result != null) {
                pProperty.setDefaultValue(result.toString());
            }
        } catch (Exception e) {
            // Evaluation errors are logged with the property code and do not stop enrichment of
            // the other properties.
            LOG.logWarning(methodName, "Failed to evaluate defaultValueScript for property {0}: {1}",
                    pProperty.getCode(), e.getMessage());
        }
    }

    /**
     * Fills the static values of Sql-sourced list definitions by evaluating their LOV SQLs in the
     * environment. This runs through the plugin's runStatement.
     */
    private void populatePropertyListData(
            CSSPropertyDefinition pProperty,
            CSSEnvironmentDelegate pEnvironment,
            PluginIntegration pPlugin) {
        String methodName = "populatePropertyListData";
        // Properties with no list definition, or with a source type other than Sql, are left
        // untouched.
        if (pProperty.getListDataDefinition() == null
                || !FlexCommonUtils.areEqual(CSSListDataSourceType.Sql,
                        pProperty.getListDataDefinition().getSourceType())) {
            return;
        }
        try {
            pProperty.getListDataDefinition().setStaticValues(pPlugin.runStatement(() -> {
                // Copy the evaluated list before sorting it by label
                return new ArrayList<>(pEnvironment
                        .evalListData(pProperty.getListDataDefinition().getLovSqls()))
                        .stream()
                        .sorted(Comparator.comparing(CSSListItem::getLabel))
                        .toList();
            }));
        } catch (Exception e) {
            LOG.logWarning(methodName, "Failed to resolve SQL list data for property {0}: {1}",
                    pProperty.getCode(), e.getMessage());
        }
    }

    /**
     * Extends CSS to check for implicit object access via plan
     */
    @Override
    protected void doPostReadAccessCheck(CssPlanMigrationDataObject pDataObject) {
        // Reading a migration requires read access to its plan. A null migration is accepted and
        // checks nothing.
        try {
            if (pDataObject != null) {
                // The plan is read with the current transaction so the check sees the same data as
                // the read that triggered it.
                CssPlanDataObject plan = new PlanDBAccess(FlexTransaction.getCurrent()).getById(pDataObject.getPlanId());
                new PlanAPI().doPostReadAccessCheck(plan);
            }
        } catch (SQLException pE) {
            // SQLException is converted by handleException, while other runtime exceptions from
            // the plan check pass through unchanged.
            throw handleException(pE);
        }
    }

    /**
     * Extends CSS to check for implicit object access via plan
     */
    @Override
    protected void doPostCreateAccessCheck(CssPlanMigrationDataObject pDataObject) {
        try {
            // Creating a migration is checked against the plan's update rule rather than a create
            // rule. Unlike the read check, a null migration here would throw NullPointerException.
            CssPlanDataObject plan = new PlanDBAccess(FlexTransaction.getCurrent()).getById(pDataObject.getPlanId());
            new PlanAPI().doPostUpdateAccessCheck(plan);
        } catch (SQLException pE) {
            throw handleException(pE);
        }
    }

    /**
     * Extends CSS to check for implicit object access via plan
     */
    @Override
    protected void doPostUpdateAccessCheck(CssPlanMigrationDataObject pDataObject) {
        try {
            // Updating or patching a migration requires update access to its plan. update and
            // patch call this after the write and before commit.
            CssPlanDataObject plan = new PlanDBAccess(FlexTransaction.getCurrent()).getById(pDataObject.getPlanId());
            new PlanAPI().doPostUpdateAccessCheck(plan);
        } catch (SQLException pE) {
            throw handleException(pE);
        }
    }

    /**
     * Extends CSS to check for implicit object access via plan
     */
    @Override
    protected void doPostDeleteAccessCheck(CssPlanMigrationDataObject pDataObject) {
        try {
            // Deleting a migration also requires update access to its plan, checked against the
            // record that was deleted.
            CssPlanDataObject plan = new PlanDBAccess(FlexTransaction.getCurrent()).getById(pDataObject.getPlanId());
            new PlanAPI().doPostUpdateAccessCheck(plan);
        } catch (SQLException pE) {
            throw handleException(pE);
        }
    }

}
