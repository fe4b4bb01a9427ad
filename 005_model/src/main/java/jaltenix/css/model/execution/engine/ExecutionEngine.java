/*
 * Carries one execution from input files to stored results. It first resolves the execution root
 * and writes both root paths into the context. It then recreates the working folders from scratch
 * and copies in zip inputs from the artifact repository. Next it finds the class that implements
 * the context's operation in the application type's active plug-in, serializes the context, and
 * launches the plug-in through a lifecycle built from a PluginExecutionPlan. Afterwards it reads
 * the result under the plug-in's class loader, keeps the output zip and any plan step files, and
 * writes REQUEST_OUTPUT rows. Any exception the plug-in reported is rethrown, and the execution
 * folder is deleted however the run ends.
 */
package jaltenix.css.model.execution.engine;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.core.common.PluginOperationEnum;
import jaltenix.css.core.environment.FileDataSource;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.css.model.execution.plugin.lifecycle.LocalPluginExecutionLifecycle;
import jaltenix.css.model.execution.plugin.lifecycle.PluginExecutionLifecycle;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.api.PlanStepAPI;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.PluginDBAccess;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.jdbc.entities.PluginDBRow;
import jaltenix.css.model.jdbc.entities.PluginVersionDBRow;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.jdbc.entities.RequestOutputDBRow;
import jaltenix.css.model.plan.PlanZIP;
import jaltenix.css.model.plugin.ActivePluginDetails;
import jaltenix.css.model.plugin.PluginZIP;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.plugin.PluginResult;
import jaltenix.css.plugin.PropertyValue;
import jaltenix.css.plugin.SerializationUtil;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.ReportExecutionContext;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Runs one execution context in a plug-in process: prepares the execution root
 * ({@code <app root>/executions/<execution id>}) with the input files and
 * {@code internal/context.ser}, runs the plug-in, and saves what it produced
 * ({@code internal/result.ser} and the output folder).
 */
public class ExecutionEngine
{
    private static final String CLZ_NAM = ExecutionEngine.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Folder names under the application root (executions) and the artifacts root (requests), and
     * the file name under which the plug-in's output zip is kept.
     */
    public static final String EXECUTIONS_FOLDER = "executions";
    public static final String REQUESTS_FOLDER = "requests";
    public static final String RESULT_ZIP = "result.zip";

    /**
     * The context that is serialized for the plug-in; execute sets its root paths before reading
     * any of its folder paths.
     */
    protected final ExecutionContext mServerExecutionContext;

    public ExecutionEngine(ExecutionContext pServerExecutionContext)
    {
        mServerExecutionContext = pServerExecutionContext;
    }

    /**
     * The folder of a request's output files in the artifacts root.
     */
    public static File getRequestFilesFolder(Long pRequestId)
    {
        // A request's files live at <artifacts root>/requests/<request id>, e.g. requests/42 for
        // request 42; saveOutputFiles writes there and baseline data sources are read from there.
        return new File(new File(CSSServer.singleton().getArtifactsRootDirectory(), REQUESTS_FOLDER), String.valueOf(pRequestId));
    }

    public void execute() throws FlexCheckedException
    {
        final String methodName = "execute";
        LOG.logInfoEntering(methodName, mServerExecutionContext);
        File appRoot = CSSServer.singleton().getApplicationRootDirectory();
        // Each execution gets its own folder named by its id, e.g. executions/1001, so executions
        // running side by side on the pool keep separate files.
        File executionRoot = new File(new File(appRoot, EXECUTIONS_FOLDER), String.valueOf(mServerExecutionContext.getExecutionId()));
        mServerExecutionContext.setApplicationRootDirectory(appRoot.getAbsolutePath());
        mServerExecutionContext.setExecutionRootDirectory(executionRoot.getAbsolutePath());
        try
        {
            // Wiped first so leftovers from an earlier run with the same id cannot mix into this
            // run's inputs or result.
            FlexFileUtils.deleteDirectorySafely(executionRoot);
            FlexFileUtils.ensureDirectory(new File(mServerExecutionContext.getInternalDirectory()));
            FlexFileUtils.ensureDirectory(new File(mServerExecutionContext.getInputDirectory()));
            FlexFileUtils.ensureDirectory(new File(mServerExecutionContext.getOutputDirectory()));
            FlexFileUtils.ensureDirectory(new File(mServerExecutionContext.getTempDirectory()));
            // Inputs are copied before the plug-in is launched, so they are already in the input
            // folder when it starts.
            extractInputFilesFromRepository();

            ActivePluginDetails plugin = getPluginDetails();
            // valueOf throws IllegalArgumentException on an unknown operation code; a known
            // operation that the plug-in does not implement gives null and is reported below as a
            // checked exception.
            String implClassName = plugin.getPluginImplClassName(PluginOperationEnum.valueOf(mServerExecutionContext.getOperationCode()));
            if (implClassName == null)
            {
                throw new FlexCheckedException("Plugin " + plugin.getCode() + " " + plugin.getPluginVersion() + " has no "
                    + mServerExecutionContext.getOperationCode() + " operation.");
            }
            SerializationUtil serializer = SerializationUtil.getInstance();
            // Serialized only after the folders and inputs exist and just before launch, so the
            // written context carries the root paths set above.
            serializer.serialize(mServerExecutionContext, new File(mServerExecutionContext.getInternalDirectory(), "context.ser"));

            PluginExecutionPlan plan = new PluginExecutionPlan(mServerExecutionContext,
                new File(PluginZIP.getPluginVersionDirectoryOnServer(plugin.getCode(), plugin.getPluginVersion())), implClassName);
            // The exit code is only logged; success or failure is decided by the result file read
            // next.
            int exitCode = getPluginExecLifecycle(plan).execute();
            LOG.logInfo(methodName, "Plugin process of execution {0} ended with exit code {1}", mServerExecutionContext.getExecutionId(), exitCode);

            // The result is read and the output files saved before the null check, so output from
            // a plug-in that left no result file is still kept.
            PluginResult result = readResult(plugin);
            saveOutputFiles();
            if (result == null)
            {
                throw new FlexCheckedException("The plugin process ended with exit code " + exitCode + " and no result.");
            }
            // Outputs are stored even when the result carries an exception; rethrowing it
            // afterwards makes ExecutionWorker mark the execution FAILED.
            saveRequestOutputs(result);
            if (result.getException() != null)
            {
                throw result.getException();
            }
        }
        finally
        {
            // Runs on success and on failure alike, so the execution folder is removed after every
            // run.
            FlexFileUtils.deleteDirectorySafely(executionRoot);
        }
        LOG.logInfoExiting(methodName);
    }

    /**
     * Returns null when the plug-in wrote no result.ser; execute turns that into a failure that
     * names the exit code.
     */
    private PluginResult readResult(ActivePluginDetails pPlugin) throws FlexCheckedException
    {
        File resultFile = new File(mServerExecutionContext.getInternalDirectory(), "result.ser");
        if (!resultFile.exists())
        {
            return null;
        }
        // The result may hold the plug-in's own classes (its exceptions).
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // Swapped only for the deserialization and restored in finally, so the pool thread's
        // loader is unchanged after this call even when reading fails.
        thread.setContextClassLoader(pPlugin.getPluginClassLoader());
        try
        {
            return (PluginResult) SerializationUtil.getInstance().deserialize(resultFile);
        }
        finally
        {
            thread.setContextClassLoader(previous);
        }
    }

    /**
     * The active plug-in version of the application whose plug-in version the context names.
     */
    private ActivePluginDetails getPluginDetails() throws FlexCheckedException
    {
        final String methodName = "getPluginDetails";
        try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, null))
        {
            // The context names a version row, and that version's plug-in row gives the
            // application type; the details returned are for that type's active version, which can
            // differ from the named one if another version has become active since. An unknown
            // application type name makes valueOf throw.
            PluginVersionDBRow version = PluginVersionDBRow.getTableDef().selectByPrimaryKey(transaction, mServerExecutionContext.getPluginVersionId());
            if (version == null)
            {
                throw new FlexCheckedException("Plugin version " + mServerExecutionContext.getPluginVersionId() + " not found.");
            }
            PluginDBRow pluginRow = PluginDBRow.getTableDef().selectByPrimaryKey(transaction, version.getPluginId());
            return new PluginDBAccess(transaction).getActivePluginDetails(CSSApplicationTypeEnum.valueOf(pluginRow.getApplicationType()));
        }
        catch (SQLException e)
        {
            // SQL errors become checked exceptions, so execute and ExecutionWorker handle them
            // like any other failure.
            throw new FlexCheckedException(e);
        }
    }

    /**
     * Copies the input files into the input folder: for a migration the plan's zip, otherwise the
     * files of each data source that has a file location (a baseline request's output, a plan's
     * zip) into the folder named after it.
     */
    protected void extractInputFilesFromRepository() throws FlexCheckedException
    {
        File inputDir = new File(mServerExecutionContext.getInputDirectory());
        // A migration copies only its plan's zips straight into the input folder and skips the
        // data sources.
        if (mServerExecutionContext instanceof MigrationExecutionContext migrationContext)
        {
            copyZips(getPlanFilesFolder(migrationContext.getPlanId()), inputDir);
            return;
        }
        if (mServerExecutionContext.getDataSources() == null)
        {
            return;
        }
        for (PluginDataSourceInput source : mServerExecutionContext.getDataSources())
        {
            // Only sources whose properties hold a file location get a folder; for plan and
            // baseline sources that location is the source id, e.g. input/77 for source 77.
            Object location = source.getProperties() == null ? null : source.getProperties().get(FileDataSource.FILE_LOCATION);
            if (location != null)
            {
                File target = new File(inputDir, String.valueOf(location));
                FlexFileUtils.ensureDirectory(target);
                // PLAN sources copy from the plan files folder, and any other type copies from the
                // request files folder of the source id.
                File sourceFolder = source.getType() == PluginDataSourceTypeEnum.PLAN ? getPlanFilesFolder(source.getSourceId())
                    : getRequestFilesFolder(source.getSourceId());
                copyZips(sourceFolder, target);
            }
        }
    }

    private static File getPlanFilesFolder(Long pPlanId)
    {
        return ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES).getFolder(pPlanId);
    }

    private static void copyZips(File pSourceFolder, File pTargetFolder)
    {
        // A null folder or a null listing copies nothing; only files with the zip extension are
        // copied, and they keep their names.
        File[] zips = pSourceFolder == null ? null : FlexFileUtils.getListOfFilesMatchingExt(pSourceFolder, "zip");
        if (zips != null)
        {
            for (File zip : zips)
            {
                FlexFileUtils.copyFile(zip, new File(pTargetFolder, zip.getName()));
            }
        }
    }

    /**
     * Keeps the plug-in's output zip as the request's files; the step data a plan load produced
     * goes into the plan's zip.
     */
    protected void saveOutputFiles() throws FlexCheckedException
    {
        // Only output/result.zip is kept; a run that wrote no such file keeps nothing and skips
        // the plan update.
        File resultZip = new File(mServerExecutionContext.getOutputDirectory(), RESULT_ZIP);
        if (resultZip.exists())
        {
            File folder = getRequestFilesFolder(mServerExecutionContext.getRequestId());
            FlexFileUtils.ensureDirectory(folder);
            FlexFileUtils.copyFile(resultZip, new File(folder, RESULT_ZIP));
            // Plan files are extracted only for a report run whose process input has the PLAN run
            // type.
            if (mServerExecutionContext instanceof ReportExecutionContext reportContext && reportContext.getPluginProcessInput() != null
                && reportContext.getPluginProcessInput().getRunType() == CSSRunTypeEnum.PLAN)
            {
                savePlanFiles(resultZip, reportContext.getPluginProcessInput().getSteps());
            }
        }
    }

    /**
     * Stores each step's {@code <MODULE>-<STEP>.xml} of the output in the request's plan zip and
     * marks the plan step as loaded.
     */
    private void savePlanFiles(File pResultZip, List<PluginStepInput> pSteps) throws FlexCheckedException
    {
        final String methodName = "savePlanFiles";
        // Extracted under temp/plan, which goes away when execute deletes the execution folder.
        File extracted = new File(mServerExecutionContext.getTempDirectory(), "plan");
        FlexFileUtils.ensureDirectory(extracted);
        FlexFileUtils.unZip(pResultZip, extracted);
        try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, null))
        {
            // The plan comes from the request row, not from the context.
            Long planId = RequestDBRow.getTableDef().selectByPrimaryKey(transaction, mServerExecutionContext.getRequestId()).getPlanId();
            PlanZIP planZip = new PlanZIP(getPlanFilesFolder(planId));
            for (PluginStepInput step : pSteps)
            {
                // Each step's file is looked up by the entry name PlanZIP builds from the module
                // and step codes; a step with no file only logs a warning, so the remaining steps
                // are still stored.
                String entryName = PlanZIP.getEntryName(step.getModuleCode(), step.getStepCode());
                File stepFile = new File(extracted, entryName);
                if (stepFile.isFile())
                {
                    planZip.store(entryName, stepFile);
                    // The plan step row is matched on plan, module and step; when no row matches,
                    // the file is still stored but no loaded info is recorded.
                    PlanStepDBRow planStep = PlanStepDBRow.getTableDef().selectOne(transaction, PlanStepDBRow.getTableDef().createQueryCriteria()
                        .andEqual(PlanStepDBRow.PLANID_INDEX, planId)
                        .andEqual(PlanStepDBRow.MODULECODE_INDEX, step.getModuleCode())
                        .andEqual(PlanStepDBRow.STEPCODE_INDEX, step.getStepCode()));
                    if (planStep != null)
                    {
                        new PlanStepAPI().updatePlanStepLoadedInfo(planStep.getPlanStepId());
                    }
                }
                else
                {
                    LOG.logWarning(methodName, "Plan load of request {0} produced no {1}", mServerExecutionContext.getRequestId(), entryName);
                }
            }
        }
        catch (SQLException | IOException e)
        {
            throw new FlexCheckedException(e);
        }
    }

    /**
     * Stores each output of the result as a REQUEST_OUTPUT row of the request.
     */
    protected void saveRequestOutputs(PluginResult pResult) throws FlexCheckedException
    {
        final String methodName = "saveRequestOutputs";
        // No outputs means no transaction is opened at all.
        if (pResult.getOutputs() == null || pResult.getOutputs().isEmpty())
        {
            return;
        }
        try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, null))
        {
            // One row per output code; an output whose value is null is stored with null output
            // data.
            for (Map.Entry<String, PropertyValue> output : pResult.getOutputs().entrySet())
            {
                RequestOutputDBRow row = RequestOutputDBRow.getTableDef().createNewRow(transaction);
                row.setRequestId(mServerExecutionContext.getRequestId());
                row.setCode(output.getKey());
                row.setOutputData(output.getValue() == null ? null : output.getValue().getValue());
                row.insert(transaction);
            }
            // All output rows commit together, after the loop.
            transaction.commit();
        }
        catch (SQLException e)
        {
            throw new FlexCheckedException(e);
        }
    }

    /**
     * Returns the lifecycle that runs the plan; the local lifecycle is the default, and since the
     * method is protected a subclass can return another.
     */
    protected PluginExecutionLifecycle getPluginExecLifecycle(PluginExecutionPlan pPlan)
    {
        return new LocalPluginExecutionLifecycle(pPlan);
    }
}
