/*
 * Runs a migration plan. execute maps each plugin input step to its module metadata and to records
 * read from an XML file in the input directory, and drops records marked as excluded. It then
 * creates the target environment and calls beforeMigration, migrateSteps and afterMigration.
 * migrateSteps splits the steps into dependency groups and runs the steps of a group concurrently
 * on a fixed pool. A shared flag skips the remaining steps once the error policy is triggered.
 * Each step runs its migration objects in order through a step type engine, and the results become
 * a PluginResult with an error message and a JSON STEP_STATUS output.
 */
package jaltenix.css.migration;

import jaltenix.css.core.common.StatusResult.MigrationStepResultKey;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.util.AsyncUtils;
import jaltenix.css.core.util.RecordUtils;
import jaltenix.css.core.util.XMLStreamer;
import jaltenix.css.migration.MigrationStepObjectResult.MigrationStepRecordResult;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.groovy.MigrationGroovyBindingFactory;
import jaltenix.css.migration.groovy.functions.MigrationCommonFunctions;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.instrumentation.userlogfile.MigrationStepUserLogFile;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.migration.type.MigrationStepTypeFactory;
import jaltenix.css.plugin.AbstractPluginOperation;
import jaltenix.css.plugin.PluginResult;
import jaltenix.css.plugin.PropertyValue;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginStepMigrationRecordData;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexMissingArgumentException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import static jaltenix.css.core.common.ProcessStatusEnum.ERROR;
import static jaltenix.css.core.common.ProcessStatusEnum.SKIPPED;
import static jaltenix.css.core.common.ProcessStatusEnum.SUCCESS;
import static jaltenix.css.core.util.CoreUtils.convertObjectToJsonString;
import static jaltenix.css.plugin.input.MigrationStepErrorPolicy.NONE;
import static jaltenix.css.plugin.input.MigrationStepErrorPolicy.STOP_ON_WARNING;
import static jaltenix.ff.common.core.utils.FlexCommonUtils.isEmpty;
import static jaltenix.ff.common.core.utils.FlexCommonUtils.isNotEmpty;
import static java.util.concurrent.CompletableFuture.supplyAsync;

/**
 * {@link MigrationPluginOperation} is a parallelizable, phase-oriented plugin
 * operation for running migrations. The high-level flow maps steps to
 * their targets, handles dependency ordering, allowing for inspection and
 * observation at various intermediate phases (e.g before or after a migration),
 * then uses those mapped targets and source data to run the migrations through
 * a {@link MigrationStepType} engine.
 * <p>
 * The generic {@code E} is the environment type which the migration targets,
 * and is designated by extensions of this plugin operation. It is passed along to
 * the {@link MigrationStepType} engines.
 *
 * @param <E> the type of {@link CSSEnvironment} the plugin migrates to.
 */
public abstract class MigrationPluginOperation<E extends CSSEnvironment>
        extends AbstractPluginOperation<MigrationExecutionContext>
{
    private static final FlexLogger LOG = FlexLogger.getLogger(MigrationPluginOperation.class.getName());

    /**
     * Created once in the constructor and shared by all steps of the run. Its threads are daemon
     * threads, and the pool is shut down only in cleanup.
     */
    private final ExecutorService mExecutorService;
    /**
     * Built lazily by getMetadataCache.
     */
    private MetadataCache         mMetadataCache;
    /**
     * Set by execute and released and nulled by cleanup.
     */
    private E                     mTargetEnvironment;

    public MigrationPluginOperation(MigrationExecutionContext pExecutionContext)
    {
        super(pExecutionContext);
        // The pool size is read only here, so changing the context's max parallel steps after
        // construction does not change how many steps run at once.
        mExecutorService = Executors.newFixedThreadPool(pExecutionContext.getMaxParallelSteps(), r -> {
           Thread t = new Thread(r);
           t.setName("migration-step-processor-" + t.getId());
           t.setDaemon(true);
           return t;
        });
    }

    @Override
    public PluginResult execute() throws FlexCheckedException
    {
        final String methodName = "execute";
        LOG.logInfoEntering(methodName);
        MetadataCache cache = getMetadataCache();

        //The plugin input steps should map to the module steps.
        List<MigrationStep> steps = getExecutionContext().getMigrationSteps().stream().map(pluginStep -> {
            ModuleStep modStep = cache.getModuleStep(pluginStep.getModuleCode(), pluginStep.getModuleStepCode());
            MigrationStep migrationStep = new MigrationStep();
            migrationStep.setModuleStep(modStep);
            migrationStep.setPluginStep(pluginStep);
            // The migration objects come from the base module and base top-level step, not from
            // the module step code in the input.
            migrationStep.setMigrationObjects(cache.getMigrationStep(modStep.getBaseModule(), modStep.getBaseTopLevelStep()));
            migrationStep.setCode(pluginStep.getModuleStepCode());
            migrationStep.setModuleCode(pluginStep.getModuleCode());
            migrationStep.setName(modStep.getName());

            // A module step with an entity type needs an entity name in the input. Without one,
            // the whole execute fails before any step migrates.
            if (isNotEmpty(modStep.getEntityType()) && isEmpty(pluginStep.getEntityName()))
            {
                throw new FlexMissingArgumentException(
                        String.format("Entity type (%s) for step %s-%s", modStep.getEntityType(),
                                modStep.getBaseModule(), modStep.getName()));
            }
            migrationStep.setEntityName(pluginStep.getEntityName());
            migrationStep.setEntityType(modStep.getEntityType());

            //Ensure that we're adding CSS_MARK_FOR_DELETION value
            if(!modStep.getBaseTopLevelStepObject().getFieldMap().containsKey("CSS_MARK_FOR_DELETION"))
            {
                ModuleStepField markedForDeletionField = new ModuleStepField();
                markedForDeletionField.setName("Marked for Deletion");
                markedForDeletionField.setCode("CSS_MARK_FOR_DELETION");
                markedForDeletionField.setDataType(DataTypeEnum.Boolean);

                modStep.getBaseTopLevelStepObject().getFields().add(markedForDeletionField);
            }

            List<DataRecord> migrationRecords = getMigrationRecords(pluginStep.getModuleCode(), pluginStep.getModuleStepCode(), pluginStep.getEntityName(), modStep.getBaseTopLevelStepObject());
            // The total is counted before excluded records are filtered out. For example, 10
            // records with 3 excluded give a total of 10 and 7 records to migrate. The user log
            // file instrumentation receives this total.
            migrationStep.setTotalRecordCount(migrationRecords.size());

            if(pluginStep.getRecordData() != null)
            {

                // A record with no entry in the record data map is kept. A record is dropped only
                // when its entry is flagged as excluded.
                migrationRecords = migrationRecords.stream()
                        .filter(rec -> {
                            PluginStepMigrationRecordData data = pluginStep.getRecordData().get(rec.getRecordIdentifier());
                            return data == null || !data.isExcluded();
                        })
                        .toList();
            }
            migrationStep.setMigrationRecords(migrationRecords);
            return migrationStep;
        }).toList();

        // Stored in the field so that cleanup can release the environment even when the migration
        // fails.
        mTargetEnvironment = createEnvironment(getExecutionContext().getTargetEnvironment());

        E env = mTargetEnvironment;

        PluginResult result = null;
        // Any exception from beforeMigration or migrateSteps becomes a PluginResult that carries
        // the exception. afterMigration then receives either that result or the normal one.
        try
        {
            beforeMigration(steps, env);
            result = migrateSteps(steps, env);
        }
        catch (Exception e)
        {
            result = new PluginResult();
            result.setException(new FlexCheckedException("Execution error occurred processing plugin.", e));
        }
        finally
        {
            // An exception thrown by afterMigration itself propagates out of execute.
            afterMigration(steps, env, result);
        }

        LOG.logInfoExiting(methodName);
        return result;
    }

    /**
     * Runs after all migrations have been mapped, but just before they are
     * submitted.
     */
    protected void beforeMigration(List<MigrationStep> pSteps, CSSEnvironment pEnvironment)
    {
    }

    /**
     * Runs after all mapped migrations have been submitted.
     */
    protected void afterMigration(List<MigrationStep> pSteps, CSSEnvironment pEnvironment, PluginResult pResult)
    {
    }

    /**
     * Reads the file named "<module>-<step>.xml" from the input directory, so module A and step B
     * read A-B.xml. The records are collected into a list inside the try-with-resources, so the
     * stream and the file are closed before returning. Any failure is rethrown wrapped in a
     * RuntimeException.
     */
    protected List<DataRecord> getMigrationRecords(String pModuleCode, String pStepCode, String pEntityName, BaseModuleStep pBaseModuleStep)
    {
        Path planPath = Path.of(getExecutionContext().getInputDirectory(), String.format("%s-%s.xml", pModuleCode, pStepCode));
        XMLStreamer xmlStreamer = getPlanRecordsXMLStreamer(pEntityName, pBaseModuleStep);
        try (FileInputStream inputStream = new FileInputStream(planPath.toFile().getCanonicalPath());
             Stream<DataRecord> records = xmlStreamer.processXmlStream(inputStream,
                                                                       row ->
                                                                       {
                                                                           return RecordUtils.toDataRecordFromXMLRecord(row, pBaseModuleStep);
                                                                       }))
        {
            return records.toList();
        }
        catch (Exception pE)
        {
            throw new RuntimeException(pE);
        }
    }

    /**
     * The streamer is keyed by the base module step code. Without an entity name, no start or stop
     * predicate is set.
     */
    public static XMLStreamer getPlanRecordsXMLStreamer(String pEntityName, BaseModuleStep pBaseModuleStep)
    {
        XMLStreamer xmlStreamer = new XMLStreamer(pBaseModuleStep.getCode());
        if(isNotEmpty(pEntityName))
        {
            // The start predicate is true only at an ENTITY_NAME element whose text equals the
            // requested entity name. getElementText reads the element text through the reader.
            xmlStreamer.withCanStart((reader) -> {
                if(reader.getLocalName().equals("ENTITY_NAME"))
                {
                    String entityName = reader.getElementText();

                    return entityName.equals(pEntityName);
                }

                return false;
            });

            // The stop predicate is true at any ENTITY_NAME element, whatever its text.
            xmlStreamer.withCanStop((reader) -> {
                if(reader.getLocalName().equals("ENTITY_NAME"))
                {
                    return true;
                }
                return false;
            });
        }
        return xmlStreamer;
    }

    /**
     * Runs the mapped migrations in their expected order, using
     * {@link #migrateStep(MigrationStep, CSSEnvironment)} internally. The
     * result is the status of the complete plan.
     */
    protected PluginResult migrateSteps(List<MigrationStep> pSteps, E pEnvironment)
    {
        final String methodName = "migrateSteps";
        LOG.logInfoEntering(methodName, pSteps, pEnvironment);
        // LinkedHashMap keeps results in group order, and in submission order within a group, so
        // the STEP_STATUS JSON lists steps in run order. Two steps with the same module, code and
        // entity name share a key, and only the later result is kept.
        Map<MigrationStepResultKey, MigrationStepResult> stepResults = new LinkedHashMap<>();

        // Shared by all worker threads of the run. Once it is set, it stays set for the rest of
        // the plan.
        AtomicBoolean shouldStop = new AtomicBoolean(false);
        List<List<MigrationStep>> stepGroups = getMigrationStepGroups(pSteps);
        for (List<MigrationStep> stepGroup : stepGroups)
        {
            if (shouldStop.get())
            {
                // After a stop, every step of each later group gets a SKIPPED result and nothing
                // is submitted.
                stepGroup.forEach(sg -> stepResults.put(createMigrationStepKey(sg), createSkippedResult(sg)));
            }
            else
            {
                List<CompletableFuture<MigrationStepResult>> pgFutures = stepGroup.stream()
                        .map(migrationStep -> supplyAsync(() -> {
                            // The flag is checked again inside each task because the steps of a
                            // group run concurrently. A step that is already running still
                            // finishes. With a limit of 1, steps queued behind the failing step in
                            // the same group are skipped.
                            if (shouldStop.get())
                            {
                                return createSkippedResult(migrationStep);
                            }
                            else
                            {
                                MigrationStepResult result1 = migrateStep(migrationStep, pEnvironment);
                                if (shouldStopStepProcessing(result1))
                                {
                                    LOG.logInfo(methodName,
                                            "Stopping processing due to error policy of {0}. The remaining steps will be SKIPPED.",
                                            getExecutionContext().getErrorPolicy());

                                    shouldStop.set(true);
                                }
                                return result1;
                            }
                        }, mExecutorService)).toList();
                // Waiting on the whole group before moving on makes each group a barrier: group
                // n+1 starts only after every step of group n has finished.
                AsyncUtils.awaitFutures(pgFutures);

                for (CompletableFuture<MigrationStepResult> pgFuture : pgFutures)
                {
                    try
                    {
                        MigrationStepResult result = pgFuture.get();
                        if (result != null)
                        {
                            stepResults.put(result._key(), result);
                        }
                    }
                    catch (InterruptedException | ExecutionException pE)
                    {
                        // A step that threw surfaces here as an ExecutionException. The
                        // RuntimeException propagates to execute, which replaces all collected
                        // results with a single error result.
                        throw new RuntimeException(pE);
                    }
                }
            }
        }

        PluginResult pluginResult = processStepResults(stepResults);

        LOG.logInfoExiting(methodName, pluginResult);

        return pluginResult;
    }

    @Nonnull
    private PluginResult processStepResults(Map<MigrationStepResultKey, MigrationStepResult> stepResults)
    {
        StringBuilder errorBuilder = new StringBuilder();
        for (MigrationStepResult stepResult : stepResults.values())
        {
            // A step is ERROR if any of its object results is ERROR. Otherwise a null status
            // becomes SUCCESS, and a preset status such as SKIPPED is kept. Error text is
            // collected independently of these statuses.
            boolean hasError = stepResult.getResults().values().stream().anyMatch(r -> r.getStatus() == ERROR);
            if (hasError)
            {
                stepResult.setStatus(ERROR);
            }

            else if(stepResult.getStatus() == null)
            {
                stepResult.setStatus(SUCCESS);
            }

            // The length is checked only before each step. A step that starts at 3999 characters
            // still appends all of its errors, so the text can pass 4000. Errors from later steps
            // are then omitted.
            if (errorBuilder.length() < 4000)
            {
                for (MigrationStepObjectResult objectResult : stepResult.getResults().values())
                {
                    collectErrors(errorBuilder, objectResult.getErrors());
                    if (isNotEmpty(objectResult.getRecordResults()))
                    {
                        objectResult.getRecordResults()
                                .stream()
                                .map(MigrationStepRecordResult::result)
                                .filter(r -> r != null && isNotEmpty(r.getErrors()))
                                .forEach(r -> collectErrors(errorBuilder, r.getErrors()));
                    }
                }
            }
        }

        PluginResult pluginResult = new PluginResult();
        // Any collected error text makes the result carry an exception, even when no step status
        // is ERROR. STEP_STATUS is always set to the JSON form of every step result.
        if (!errorBuilder.isEmpty())
        {
            pluginResult.setException(new FlexCheckedException("Execution failed for one or more steps.\n" + errorBuilder.toString()));
        }
        pluginResult.setOutputs(Map.of("STEP_STATUS", new PropertyValue(DataTypeEnum.String, convertObjectToJsonString(stepResults), false)));
        return pluginResult;
    }

    /**
     * Appends each non-empty message, putting a newline before it unless the builder is still
     * empty.
     */
    private void collectErrors(StringBuilder pBuilder, List<String> pErrors)
    {
        if (isNotEmpty(pErrors))
        {
            for (String error : pErrors)
            {
                if (isNotEmpty(error))
                {
                    if (!pBuilder.isEmpty())
                    {
                        pBuilder.append("\n");
                    }
                    pBuilder.append(error);
                }
            }
        }
    }

    /**
     * Called on worker threads after each step. NONE never stops the run. Any other policy stops
     * it when any object result has errors, and STOP_ON_WARNING also stops it on warnings.
     */
    protected boolean shouldStopStepProcessing(MigrationStepResult pResult)
    {
        if(getExecutionContext().getErrorPolicy() == NONE)
        {
            return false;
        }

        boolean hasErrors = pResult.getResults().values().stream().anyMatch(s -> isNotEmpty(s.getErrors()));
        if(hasErrors)
        {
            return true;
        }

        if(getExecutionContext().getErrorPolicy() == STOP_ON_WARNING)
        {
            return pResult.getResults().values().stream().anyMatch(s -> isNotEmpty(s.getWarnings()));
        }

        return false;
    }

    protected List<List<MigrationStep>> getMigrationStepGroups(List<MigrationStep> pSteps)
    {
        // The dependency ordering comes entirely from MigrationStepGrouper. It is logged only when
        // there is more than one group.
        List<List<MigrationStep>> result = new MigrationStepGrouper().group(pSteps);

        if(result.size() > 1)
        {
            LOG.logInfo("getMigrationStepGroups", "Determined step dependency ordering to be: {0}", result);
        }
        return result;
    }

    /**
     * Runs a single mapped step, migrating each of its migration objects in
     * order. A following migration object is only run when
     * {@link #shouldRunFollowingMigration(MigrationStepObjectResult, MigrationObject, MigrationGroovyBinding)}
     * allows it.
     *
     * @param pStep
     * @param pEnvironment
     * @return the results of the step, keyed by migration object name.
     */
    protected MigrationStepResult migrateStep(MigrationStep pStep, E pEnvironment)
    {
        final String methodName = "migrateStep";
        FlexContext flexContext = FlexContext.singleton();
        // The context name identifies the running step for its duration. The finally removes the
        // whole jaltenix.css.plugin context, even if a migration throws.
        flexContext.getContext("jaltenix.css.plugin").putString("contextName", _migrationThreadContextName(pStep));

        try
        {
            LOG.logInfoEntering(methodName, pStep, pEnvironment);

            MigrationStepResult result = new MigrationStepResult(pStep.getModuleCode(), pStep.getCode(), pStep.getEntityName());

            Iterator<MigrationObject> migrationsIterator = pStep.getMigrationObjects().iterator();
            while (migrationsIterator.hasNext())
            {
                MigrationObject migrationObject = migrationsIterator.next();
                // Each migration object gets a new binding from a new factory, with ENTITY_NAME
                // and ENTITY_TYPE set for its scripts.
                MigrationGroovyBinding stepBinding = getGroovyBindingFactory().get(pStep, migrationObject, pEnvironment);

                stepBinding.setVariable("ENTITY_NAME", pStep.getEntityName());
                stepBinding.setVariable("ENTITY_TYPE", pStep.getEntityType());

                MigrationStepObjectResult typeResult = migrateStepObject(migrationObject, pEnvironment, pStep, stepBinding);
                result.addMigrationStepObjectResult(migrationObject.getName(), typeResult);

                // The continue check is made only when another object follows, so the last
                // object's result is never checked.
                if(migrationsIterator.hasNext())
                {
                    boolean shouldRun = shouldRunFollowingMigration(typeResult, migrationObject, stepBinding);
                    if(!shouldRun)
                    {
                        // next() is called only to log the skipped object's name. The break then
                        // ends the step, so every remaining object is skipped, not just the next
                        // one.
                        MigrationObject nextMigration = migrationsIterator.next();
                        LOG.logInfo(methodName, "Determined the following migration {0} should not be run", nextMigration.getName());
                        break;
                    }
                }
            }

            LOG.logInfoExiting(methodName);

            return result;
        }
        finally
        {
            flexContext.removeContext("jaltenix.css.plugin");
        }
    }

    private MigrationStepResult createSkippedResult(MigrationStep migrationStep)
    {
        MigrationStepResult skippedResult = new MigrationStepResult(migrationStep.getModuleCode(),
                migrationStep.getCode(),
                migrationStep.getEntityName());
        skippedResult.setStatus(SKIPPED);
        return skippedResult;
    }

    private MigrationStepResultKey createMigrationStepKey(MigrationStep sg)
    {
        return new MigrationStepResultKey(sg.getModuleCode(),
                sg.getCode(),
                sg.getEntityName());
    }

    /**
     * Module A, step B and entity X give "A-B-X". Without an entity the name is "A-B".
     */
    private static String _migrationThreadContextName(MigrationStep pStep)
    {
        String module = pStep.getModuleCode();
        String stepCode = pStep.getCode();
        String entity = pStep.getEntityName();
        if(isNotEmpty(entity))
        {
            return module + "-" + stepCode + "-" + entity;
        }

        return module + "-" + stepCode;

    }

    protected boolean shouldRunFollowingMigration(MigrationStepObjectResult pResult,
                                                  MigrationObject pCurrentMigration,
                                                  MigrationGroovyBinding pBinding)
    {
        // Continuing requires no errors, a status other than ERROR, a COMMON variable, and
        // CSS_SUBMIT_FOLLOWING set to Boolean true or to "true", "y" or "yes" in any case. For
        // example, "YES" continues, while "1", a missing value or any other type stops.
        if(!isNotEmpty(pResult.getErrors()) && pResult.getStatus() != ERROR)
        {
            MigrationCommonFunctions commonMigrations = (MigrationCommonFunctions) pBinding.getVariable("COMMON");
            if(commonMigrations == null)
            {
                return false;
            }

            Object submitFollowing = commonMigrations.var("CSS_SUBMIT_FOLLOWING");
            if(submitFollowing instanceof String strValue)
            {
                return List.of("true", "y", "yes").contains(strValue.toLowerCase());
            }

            else if(submitFollowing instanceof Boolean boolValue)
            {
                return boolValue;
            }
        }

        return false;
    }

    /**
     * Migrates the provided migration object with the records of the step.
     * <p>
     * The type of {@link MigrationStepType} to be run is determined by
     * {@link #getStepTypeFactory()}, which may be overridden for custom
     * implementations. The step instrumentation is notified before and after
     * the migration.
     *
     * @param pMigrationObject    migration object to be run
     * @param pEnvironment        object used for data manipulation
     * @param pStep               the step holding the records to be migrated
     * @param pStepBinding        holds information used to hand groovy script
     * updates
     * @return the result of migrating the provided migration object
     */
    protected MigrationStepObjectResult migrateStepObject(MigrationObject pMigrationObject,
                                                          E pEnvironment, MigrationStep pStep,
                                                          MigrationGroovyBinding pStepBinding)
    {
        final String methodName = "migrateStepObject";
        LOG.logFinerEntering(methodName, pMigrationObject, pStep);

        // The instrumentation is created fresh for each object. Before hooks run, then the engine,
        // then the after hooks. If migrate throws, the after hooks do not run.
        List<IMigrationStepInstrumentation> instrumentation = createMigrationStepInstrumentation(pStep, pMigrationObject);
        instrumentation.forEach(inst -> inst.beforeMigrateStepObject(getExecutionContext(), pStep, pMigrationObject));

        MigrationStepType migrationType = getStepTypeFactory().get(pMigrationObject,
                pEnvironment,
                pStepBinding,
                getExecutionContext(),
                instrumentation);

        MigrationStepObjectResult migrateResult = migrationType.migrate(pStep.getMigrationRecords(), pStep);

        instrumentation.forEach(inst -> inst.afterMigrateStepObject(pMigrationObject, migrateResult));

        LOG.logFinerExiting(methodName);

        return migrateResult;
    }

    protected List<IMigrationStepInstrumentation> createMigrationStepInstrumentation(MigrationStep pStep, MigrationObject pMigrationObject)
    {
        // The default is a single user log file. It is flagged as a browser migration when the
        // migration type is "BROWSER", and it receives the total record count from before
        // filtering.
        return List.of(new MigrationStepUserLogFile(getExecutionContext(),
                pStep,
                pMigrationObject,
                "BROWSER".equals(pMigrationObject.getMigrationType()),
                pStep.getTotalRecordCount()));
    }

    /**
     * Creates the {@link CSSEnvironment} based on the provided plugin-specific
     * implementation of {@link PluginDataSourceInput}.
     *
     * @param pInput environment input settings
     * @return a valid, ready-to-use {@link CSSEnvironment} to be used.
     */
    protected abstract E createEnvironment(PluginDataSourceInput pInput);

    /**
     * Gets the {@link MigrationGroovyBindingFactory}. The {@link MetadataCache}
     * and {@link MigrationExecutionContext} are internally passed when this is
     * called.
     *
     * @return this plugin operation's {@link MigrationGroovyBindingFactory}.
     */
    protected MigrationGroovyBindingFactory<E> getGroovyBindingFactory()
    {
        // A new factory is built on every call, which happens once per migration object.
        return new MigrationGroovyBindingFactory<>(getMetadataCache(),
                getExecutionContext());
    }

    /**
     * Gets the plugin operation's {@link MigrationStepTypeFactory}, used for
     * getting the correct {@link MigrationStepType} for a module object to
     * be mapped.
     *
     * @return the plugin operation's {@link MigrationStepTypeFactory}.
     */
    protected MigrationStepTypeFactory getStepTypeFactory()
    {
        // Builds a new factory on every call. Subclasses override this to supply custom step
        // types.
        return new MigrationStepTypeFactory();
    }

    /**
     * Gets the plugin operation's {@link MetadataCache}.
     *
     * @return the plugin operation's {@link MetadataCache}.
     */
    protected MetadataCache getMetadataCache()
    {
        // The lazy initialisation is unsynchronised. It is first done on the calling thread in
        // execute, before any worker thread calls getGroovyBindingFactory.
        if(mMetadataCache == null)
        {
            mMetadataCache = new MetadataCache(
                    new MetadataReader(getMetadataSource(), getExecutionContext().getExecInternalKey()));
        }

        return mMetadataCache;
    }

    @Override
    public void cleanup()
    {
        final String methodName = "cleanup";

        super.cleanup();

        // shutdown does not wait for running tasks. The isShutdown check makes a repeated cleanup
        // skip this step.
        if(!mExecutorService.isShutdown())
        {
            LOG.logInfo(methodName, "Shutting down step thread pool");
            mExecutorService.shutdown();
        }

        if(mTargetEnvironment != null)
        {
            try
            {
                LOG.logInfo(methodName, "Cleaning up target environment {0}", mTargetEnvironment);
                mTargetEnvironment.cleanup();
            }
            catch (Exception e)
            {
                // A failure to release the environment is logged rather than rethrown, and the
                // field is still nulled, so a later cleanup does not retry it.
                LOG.logWarning(methodName, e,"Failed to cleanup target environment.");
            }
            finally
            {
                mTargetEnvironment = null;
            }
        }
    }
}
