package jaltenix.css.model.plan.download;

import jaltenix.core.services.services.SequenceGenerator;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.util.MetadataUtils;
import jaltenix.css.core.util.XMLStreamer;
import jaltenix.css.model.CSSVersion;
import jaltenix.css.model.cache.ActivePluginDetailsCache;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.execution.engine.ExecutionEngine;
import jaltenix.css.model.plan.PlanXMLToExcelExecutionEngine;
import jaltenix.css.model.plugin.ActivePluginDetails;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.LicenseDetails;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.utils.CSSMetadataUtils;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginProcessInput;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.ReportExecutionContext;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A plan generator which takes the plan information and produces a full Excel report using the plan as it is being generated.
 */
public class PlanXMLToExcelGenerator extends PlanDownloadGenerator {

    private static final FlexLogger LOG = FlexLogger.getLogger(PlanXMLToExcelGenerator.class.getName());

    public PlanXMLToExcelGenerator(final CssPlanDataObject pPlan,
                                   final List<PlanStepDataObject> pSteps) {
        super(pPlan, pSteps);
    }

    @Override
    public void validate() {
        super.validate();

        if (FlexCommonUtils.isEmpty(mSteps)) {
            throw new FlexRuntimeException("At least one step must be provided for Excel download.");
        }
    }

    @Override
    public File _generate() throws Exception {
        String methodName = "_generate";
        LOG.logFinerEntering(methodName, mPlan.getName(), mSteps);

        // cache is used to check steps and read entity types. activeCache supplies the ModuleStep
        // handed to the execution engine.
        MetadataCache cache = PluginIntegrationFactory.getInstance(mPlan.getApplicationType()).getMetadata();
        MetadataCache activeCache =
                ActivePluginDetailsCache.singleton().getActivePluginDetails(mPlan.getApplicationType()).getMetadataCache();

        // for each of the plan steps, we need to get the details and plan XML files
        List<Pair<ModuleStep, File>> stepPlanFiles = new ArrayList<>();
        List<PluginStepInput> pluginSteps = new ArrayList<>();
        Map<String, List<ModuleEntity>> entities = new HashMap<>();

        // Steps unknown to cache, or containing a recursive step, are skipped with a warning. They
        // contribute no plan file, plugin step or entities.
        for (PlanStepDataObject selectedStep : mSteps) {
            // check there is metadata for selected step
            ModuleStep step = cache.getModuleStep(selectedStep.getModuleCode(), selectedStep.getStepCode());

            // skip if step not loaded in css
            if (null == step) {
                LOG.logWarning(methodName,
                               "Skipping unknown step {0}-{1}",
                               selectedStep.getModuleCode(),
                               selectedStep.getStepCode());
                continue;
            }

            // if step is recursive skip
            if (MetadataUtils.hasRecursiveStep(step.getBaseTopLevelStepObject())) {
                LOG.logWarning(methodName,
                               "Skipping recursive step {0}-{1} which cannot be managed in Excel.",
                               selectedStep.getModuleCode(),
                               selectedStep.getStepCode());
                continue;
            }

            // Each kept step's plan XML is extracted to the temporary folder. It feeds three
            // outputs: the engine's input file list, the step subset and the merged entity map.
            File planXMLFile = retrievePlanXMLFile(selectedStep);

            stepPlanFiles.add(Pair.of(activeCache.getModuleStep(selectedStep.getModuleCode(), selectedStep.getStepCode()),
                                      planXMLFile));
            pluginSteps.add(new PluginStepInput(selectedStep.getModuleCode(), selectedStep.getStepCode()));

            // add step entities to list of entities
            mergeEntities(entities, getEntitiesFromPlan(planXMLFile, step));
        }

        // run report on downloaded plans
        if (FlexCommonUtils.isEmpty(stepPlanFiles)) {
            // Reached only when every selected step was skipped.
            throw new FlexRuntimeException("None of the selected steps could be downloaded to Excel.");
        }

        File result = runReport(stepPlanFiles, pluginSteps, entities);

        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Generates a report and saves it as a temporary file in the temporary folder.
     *
     * @param pStepPlanFiles
     *     A list of pairs of Step and correspondent file containing the plan XML for that step.
     * @param pPluginSteps
     *     A list of plugin steps necessary for report subsetting (we only need modulecode-stepcode).
     * @param pEntities
     *     A list of entities necessary for bringing only their reporting data.
     * @return The downloaded Excel file if successful.
     * @throws Exception
     *     Thrown if the report cannot be generated.
     */
    private File runReport(List<Pair<ModuleStep, File>> pStepPlanFiles,
                           List<PluginStepInput> pPluginSteps,
                           Map<String, List<ModuleEntity>> pEntities) throws Exception {
        final String methodName = "runReport";

        ReportExecutionContext serverContext = getReportExecutionContext(pPluginSteps, pEntities);

        // The engine unzips its report into the same temporary folder that holds the plan XMLs,
        // and that folder is then searched for the workbook.
        ExecutionEngine engine = new PlanXMLToExcelExecutionEngine(serverContext, pStepPlanFiles, mTemporaryPlansFolder.getFolder());

        // run the plan and generate an XLSX file in the temp folder
        engine.execute();

        // retrieve the file to return to user
        File[] excelFiles = FlexFileUtils.getListOfFilesMatchingExt(mTemporaryPlansFolder.getFolder(), "xlsx");

        // Only the first .xlsx file found is returned. It stays in the temporary folder until
        // cleanup.
        if (FlexCommonUtils.isEmpty(excelFiles)) {
            throw new FlexRuntimeException(methodName, "Could not retrieve generated excel file for download.");
        }

        return excelFiles[0];
    }

    /**
     * Creates a context that will be used to run the report.
     *
     * @param pPluginSteps
     *     A list of plugin steps necessary for report subsetting (we only need modulecode-stepcode).
     * @param pEntities
     *     A list of entities necessary for bringing only their reporting data.
     * @return Reporting execution context used to run report.
     */
    private ReportExecutionContext getReportExecutionContext(List<PluginStepInput> pPluginSteps,
                                                             Map<String, List<ModuleEntity>> pEntities) {
        // get the plugin details for the plan on which the report is being run on
        ActivePluginDetails activePlugin = ActivePluginDetailsCache.singleton().getActivePluginDetails(mPlan.getApplicationType());

        // create the exec context
        ReportExecutionContext serverContext = new ReportExecutionContext();
        // This id serves as the request id, the data source id and its __FILE_LOCATION. The engine
        // also copies plan files under a folder named after the request id, so these must stay
        // equal. The execution id is drawn separately from the same sequence, so it differs.
        Long requestId = new SequenceGenerator().next("CSS_EXECUTION_SEQ");

        serverContext.setRequestId(requestId);
        serverContext.setExecutionId(new SequenceGenerator().next("CSS_EXECUTION_SEQ"));
        serverContext.setPluginVersionId(activePlugin.getActivePluginVersionId());
        serverContext.setPluginVersion(activePlugin.getPluginVersion());
        serverContext.setCssVersion(CSSVersion.singleton().getFullVersion());
        // The timestamp suffix tells apart repeated downloads of the same plan.
        serverContext.setRequestName(String.format("%s-%s", mPlan.getName(), System.currentTimeMillis()));

        // create plugin process input
        serverContext.setPluginProcessInput(getPluginProcessInput(pPluginSteps, pEntities));

        PluginDataSourceInput pluginDataSource = new PluginDataSourceInput();
        pluginDataSource.setName(String.format("%s-plan.xml", mPlan.getName()));
        pluginDataSource.setType(PluginDataSourceTypeEnum.BASELINE_REQUEST);
        pluginDataSource.setSourceId(requestId);
        // Wrapped in a HashMap so the properties map is mutable, since Map.of alone is immutable.
        pluginDataSource.setProperties(new HashMap<>(Map.of("__FILE_LOCATION", requestId)));
        serverContext.setDataSources(List.of(pluginDataSource));

        LicenseDetails license = LicenseCache.singleton().getLicense();
        serverContext.setExecInternalKey(license.getInternalKey());
        return serverContext;
    }

    /**
     * Produces a Plugin process input object.
     *
     * @param pPluginSteps
     *     Plugin steps from plan (we only need the module-code pair)
     * @param pEntities
     *     A list of entities that the plan handles, extracted from plan.xml
     * @return The populated process input.
     */
    private PluginProcessInput getPluginProcessInput(List<PluginStepInput> pPluginSteps,
                                                     Map<String, List<ModuleEntity>> pEntities) {

        PluginProcessInput processInput = new PluginProcessInput();
        // set run type to single environment
        processInput.setRunType(CSSRunTypeEnum.SINGLE_ENVIRONMENT);
        // set the entities
        processInput.setEntities(pEntities);

        // These values are applied after the user's preferences, so they override any user setting
        // with the same key. Map.of takes at most ten key-value pairs and this call already uses
        // ten, so an eleventh needs Map.ofEntries.
        Map<String, Serializable> pluginPreferences = CSSMetadataUtils.getUserPluginPreferences(mPlan.getApplicationType());
        // add default options guaranteeing proper excel logic
        pluginPreferences.putAll(Map.of(RunOptionEnum.SINGLE_ROW_FORMAT.name(),
                                        true,
                                        RunOptionEnum.CONFIG_PLAN_DOWNLOAD_DATA_REPORT.name(),
                                        true,
                                        RunOptionEnum.WIDESCREEN_OUTPUT.name(),
                                        true,
                                        "OUTPUT_FORMAT",
                                        "EXCEL",
                                        RunOptionEnum.SHOW_FIELDS_WITH_NO_VALUES.name(),
                                        true,
                                        RunOptionEnum.SHOW_SEEDED_DATA.name(),
                                        true,
                                        RunOptionEnum.SHOW_DEACTIVATED_DATA.name(),
                                        true,
                                        RunOptionEnum.SHOW_TRANSLATIONS.name(),
                                        true,
                                        RunOptionEnum.SHOW_HISTORY_FIELDS.name(),
                                        true,
                                        RunOptionEnum.SHOW_PARENT_DATA_ON_ALL_RECORDS.name(),
                                        true));
        processInput.setRunOptions(pluginPreferences);

        // the plan XML can include several entities,
        // so the steps to produce the output for are passed explicitly.
        processInput.setSteps(pPluginSteps);

        return processInput;
    }

    /** Merges the source entities into the target entities, avoiding overwrites and duplicates. */
    private void mergeEntities(final Map<String, List<ModuleEntity>> pTarget, final Map<String, List<ModuleEntity>> pSource) {
        // entities come from several files so we cannot risk data overwrite (inner lists would be overwritten)
        for (Map.Entry<String, List<ModuleEntity>> entry : pSource.entrySet()) {

            // get the list of entities associated with a type
            List<ModuleEntity> existing = pTarget.computeIfAbsent(entry.getKey(), k -> new ArrayList<>());

            // add if not already present
            for (ModuleEntity candidate : entry.getValue()) {
                // Entities are matched by name only. The first one seen wins, and later ones with
                // the same name are dropped, including repeats within one source list. For
                // example, target {T: [A]} merged with source {T: [A, B]} gives {T: [A, B]}. Each
                // check scans the existing list, so the cost grows with its length.
                boolean alreadyPresent = existing.stream()
                                                 .anyMatch(e -> FlexCommonUtils.areEqual(e.getName(), candidate.getName()));

                if (!alreadyPresent) {
                    existing.add(candidate);
                }
            }
        }

    }

    /**
     * Extracts a list of entities from a plan XML file.
     *
     * @param pPlanXmlFile
     *     the plan XML file
     * @param pStep
     *     the step for which we are building the metadata
     * @return Map of entity type and entities from plan file.
     */
    private Map<String, List<ModuleEntity>> getEntitiesFromPlan(final File pPlanXmlFile, final ModuleStep pStep) {
        Map<String, List<ModuleEntity>> entities = new HashMap<>();

        // A step without an entity type yields an empty map, and its plan file is not read.
        if (FlexCommonUtils.isEmpty(pStep.getEntityType())) {
            return entities;
        }

        try (FileInputStream fis = new FileInputStream(pPlanXmlFile)) {
            XMLStreamer xmlStreamer = new XMLStreamer("ENTITY");

            // The ENTITY_NAME of every ENTITY element becomes one entity under the step's entity
            // type. Duplicates are left here and removed later by mergeEntities.
            List<String> entityNames = xmlStreamer.processXmlStream(fis, row -> row.get("ENTITY_NAME")).toList();

            if (FlexCommonUtils.isNotEmpty(entityNames)) {
                // add each entity under the step entity type
                for (String entityName : entityNames) {
                    entities.computeIfAbsent(pStep.getEntityType(), k -> new ArrayList<>())
                            .add(new ModuleEntity("", entityName));
                }
            }

        } catch (Exception pE) {
            // Any read or parse failure aborts the whole generation as a FlexRuntimeException.
            throw new FlexRuntimeException(pE);
        }

        return entities;
    }

}
