package jaltenix.css.migration.type;

import jaltenix.css.core.common.ProcessStatusEnum;
import jaltenix.css.core.common.StatusResult;
import jaltenix.css.core.common.groovy.GroovyScriptCache;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.core.metadata.tokens.MetadataTokens;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationRecordAction;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationStepObjectResult;
import jaltenix.css.migration.MigrationStepOutputPaths;
import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.exception.MigrationGroovyException;
import jaltenix.css.migration.exception.MigrationMetadataException;
import jaltenix.css.migration.exception.MigrationTranslationException;
import jaltenix.css.migration.exception.MissingParentLevelException;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.groovy.functions.MigrationCommonFunctions;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import groovy.lang.GroovyRuntimeException;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.codehaus.groovy.runtime.GStringImpl;

/**
 * A migration step type is an implementation that accepts records from a migration object and processes them based off
 * of various migration levels and actions to determine an outcome. Migration step type implementations are specific
 * to their implementation on a per-CSS defined migration object basis.
 */
public abstract class MigrationStepType {

    private final CSSEnvironment mEnvironment;
    protected final MigrationGroovyBinding mGroovyBinding;
    private final MigrationObject mMigrationObject;

    /**
     * Optional context for execution.
     */
    private final MigrationExecutionContext mExecutionContext;

    /**
     * Optional callbacks for migration step events.
     */
    private final List<IMigrationStepInstrumentation> mInstrumentation;

    /*
     * Groovy bindings.
     */
    private static final String ALL_RECORDS = "ALL_RECORDS";
    private static final String FIELD_END_SEPARATOR = "||END||";
    /**
     * The separator is quoted because '|' means alternation in a regex; unquoted, it would match
     * empty strings.
     */
    private static final Pattern FIELD_END_SEPARATOR_PATTERN = Pattern.compile(Pattern.quote(FIELD_END_SEPARATOR));
    /**
     * The pattern is anchored so that only names made of PARENTFIELD plus digits, such as
     * PARENTFIELD3, count as positional slots.
     */
    private static final Pattern PARENT_FIELD_SLOT_NAME = Pattern.compile("^PARENTFIELD\\d+$");

    /**
     * Entity type.
     */
    private final String mEntityType;

    /**
     * Entity name.
     */
    private final String mEntityName;

    /**
     * Logger reference.
     */
    private static final FlexLogger LOG = FlexLogger.getLogger(MigrationStepType.class.getName());

    /**
     * Used to store the results of the matching criteria evaluated in fieldFunction when executing migration.
     * The outer map is keyed on the record, the inner map is keyed on the action detail's SequenceNo.
     */
    private final Map<DataRecord, Map<Integer, Boolean>> mMatchCriteriaByRecord = new IdentityHashMap<>();

    /**
     * State of a single loop started by a {@code START_LOOP} action detail.
     * <p>
     * Holds the index of the {@code START_LOOP} action detail, its sequence number, and the
     * remaining loop values that drive iteration when the loop control script says "LOOP_AGAIN"
     * or "STOP_LOOP".
     *
     * @param startIndex index of the {@code START_LOOP} action detail
     * @param startSequenceNum sequence number of the {@code START_LOOP} action detail
     * @param values remaining loop values (null when the loop has no variable)
     */
    private record LoopContext(int startIndex, int startSequenceNum, List<String> values) {
    }

    /**
     * This data structure contains a record and its associated data for a migration action and also a list containing
     * data for the record's parents.
     *
     * @param record        record being migrated
     * @param action        action to take for the record (determined by a combination of the metadata and custom logic)
     * @param parentFields  parent's column fields
     * @param migrationLevel migration level metadata which originate this context
     */
    public record RecordTreeContext(DataRecord record, MigrationRecordAction action, List<String> parentFields,
                                    MigrationLevel migrationLevel) {
    }

    /**
     * This data structure contains objects that should be examined after processing each action detail to determine if
     * further processing on the current record should continue and whether or not default record processing is required.
     *
     * @param stopDetails   if level processing should be skipped
     * @param stopRecord    if record processing should be skipped
     */
    public record ActionDetailHandling(boolean stopDetails, boolean stopRecord) {
        /**
         * The default handling continues with the next detail and with the rest of the record.
         */
        public ActionDetailHandling() {
            this(false, false);
        }
    }

    /**
     * Constructor.
     *
     * @param pEnvironment          environment handling module specific functionality
     * @param pGroovyBinding        groovy binding
     * @param pMigrationObject      migration object type
     * @param pExecutionContext     optional class containing additional context for the migration execution
     */
    public MigrationStepType(CSSEnvironment pEnvironment,
                             MigrationGroovyBinding pGroovyBinding,
                             MigrationObject pMigrationObject,
                             MigrationExecutionContext pExecutionContext) {
        this(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, List.of());
    }

    /**
     * Constructor.
     *
     * @param pEnvironment          environment handling module specific functionality
     * @param pGroovyBinding        groovy binding
     * @param pMigrationObject      migration object type
     * @param pExecutionContext     optional class containing additional context for the migration execution
     * @param pInstrumentation      optional instrumentation hook that receives callbacks for migration events
     */
    public MigrationStepType(CSSEnvironment pEnvironment,
                             MigrationGroovyBinding pGroovyBinding,
                             MigrationObject pMigrationObject,
                             MigrationExecutionContext pExecutionContext,
                             List<IMigrationStepInstrumentation> pInstrumentation) {
        mEnvironment = pEnvironment;
        mGroovyBinding = pGroovyBinding;
        mMigrationObject = pMigrationObject;
        mExecutionContext = pExecutionContext;
        // A null list is replaced by an empty one, so the callback loops never need a null check.
        mInstrumentation = (pInstrumentation != null) ? pInstrumentation : List.of();
        // ENTITY_NAME and ENTITY_TYPE are read once here, so later binding changes do not affect
        // getEntityName or getEntityType. A non-String value fails the cast.
        mEntityName = (pGroovyBinding.hasVariable("ENTITY_NAME")) ?
                      (String) pGroovyBinding.getVariable("ENTITY_NAME") : null;
        mEntityType = (pGroovyBinding.hasVariable("ENTITY_TYPE")) ?
                      (String) pGroovyBinding.getVariable("ENTITY_TYPE") : null;
    }

    /**
     * @return returns the instrumentation callbacks associated to this migration step
     */
    protected List<IMigrationStepInstrumentation> getInstrumentation() {
        return mInstrumentation;
    }

    /**
     * Invoked just before a record is migrated.
     *
     * @param pRecord             record about to be migrated
     * @param pParentRecords      the ancestor chain for the record, ordered from the root to the direct parent
     * @param pLevel              migration level (and its children) the record belongs to
     */
    protected void beforeMigrateRecord(final RecordTreeContext pRecord,
                                       final List<RecordTreeContext> pParentRecords,
                                       final MigrationLevelTreeBuilder.MigrationLevelTree pLevel) {
        mInstrumentation.forEach(inst -> inst.beforeMigrateRecord(pRecord, pParentRecords, pLevel));
    }

    /**
     * Invoked just after a record has finished migrating (regardless of outcome). Migration failures that are
     * swallowed by configuration surface here as a {@code ERROR} result; when
     * {@link #shouldStopProcessingOnRecordMigrationException()} returns true, this is also invoked with the
     * {@code ERROR} result before the exception is rethrown.
     *
     * @param pRecord             original record being migrated
     * @param pParentRecords      the ancestor chain for the record, ordered from the root to the direct parent
     * @param pRecordResult       per-record result produced during migration
     */
    protected void afterMigrateRecord(final RecordTreeContext pRecord,
                                      final List<RecordTreeContext> pParentRecords,
                                      final MigrationStepObjectResult.MigrationStepRecordResult pRecordResult) {
        mInstrumentation.forEach(inst -> inst.afterMigrateRecord(pRecord, pParentRecords, pRecordResult));
    }

    /**
     * @return returns the logger instance for the class
     */
    protected FlexLogger getLogger() {
        // The logger is named after the runtime subclass, unlike the static LOG of this class.
        return FlexLogger.getLogger(getClass().getName());
    }

    /**
     * Migrate using the migration level metadata to determine what needs to be migrated.
     *
     * @param pRecords      all records requiring migration
     * @param pStep         pre-packaged step containing migration object level metadata and tracking details
     * @return returns the result of the migration step processing along with details of processed records and details
     *                  about the outcome
     * @throws MigrationTranslationException if a translation result isn't expected but nonetheless received
     */
    public MigrationStepObjectResult migrate(List<DataRecord> pRecords,
                                             final MigrationStep pStep)
        throws MigrationTranslationException {

        final String methodName = "migrate";
        getLogger().logFinerEntering(methodName, pStep);

        MigrationStepObjectResult result = initMigrationResult(ProcessStatusEnum.SUCCESS);
        ModuleEntity entity = null;
        Map<String, String> replacementTokens = null;

        try {
            // Null here means no entity type, no entity name or no matching entity, and then no
            // entity hooks run.
            entity = getModuleEntity(pStep);
            if (entity != null) {
                replacementTokens = buildEntityReplacementTokens(entity);
                getEnvironment().beforeEntityExecution(pStep.getModuleStep(), entity, replacementTokens);
            }

            // Set any replacement tokens
            getExecutionContext()
                .getReplacementTokens()
                .forEach(mGroovyBinding::setVariable);

            // Set migration properties as Groovy bindings so they're accessible to migration scripts
            getExecutionContext()
                .getMigrationProperties()
                .forEach(mGroovyBinding::setVariable);

            // Add plugin step properties as Groovy bindings
            pStep.getPluginStep().getProperties()
                .forEach((code, value) -> {
                    // Replacement tokens are bound first, then migration properties, so a property
                    // with the same name replaces a token. Plugin step properties fill in missing
                    // variables and replace existing ones, but a null property value never
                    // overwrites an existing binding.
                    if (mGroovyBinding.hasVariable(code) && value != null) {
                        mGroovyBinding.setVariable(code, value);
                    } else if (!mGroovyBinding.hasVariable(code)) {
                        mGroovyBinding.setVariable(code, value);
                    }
                });

            // Fire before the level tree is constructed so anything can still be manipulated at this stage
            beforeMetadataProcessing(pStep);

            final List<MigrationLevelTreeBuilder.MigrationLevelTree> rootLevels =
                new MigrationLevelTreeBuilder(mMigrationObject, pStep.getModuleStep().getBaseTopLevelStepObject()).build();
            LOG.logInfo(methodName, "Level processing tree: {0}", rootLevels);

            // Proceed with level processing; results are collected per record across root levels. A later result
            // replaces an earlier result for the same record, unless the earlier result is an ERROR.
            final Map<String, MigrationStepObjectResult.MigrationStepRecordResult> recordResults = new HashMap<>();
            for (final MigrationLevelTreeBuilder.MigrationLevelTree rootLevel : rootLevels) {
                final List<MigrationStepObjectResult.MigrationStepRecordResult> levelResults =
                    migrateLevel(pRecords, rootLevel, List.of());
                for (final MigrationStepObjectResult.MigrationStepRecordResult levelResult : levelResults) {
                    final MigrationStepObjectResult.MigrationStepRecordResult existingResult =
                        recordResults.get(levelResult.recordID());
                    if (existingResult != null &&
                        existingResult.result().getStatus() == ProcessStatusEnum.ERROR) {
                        // Never replace an ERROR result for the same record
                        continue;
                    }
                    // Results are keyed by record identifier, so records with the same identifier
                    // under different root levels collapse into one result.
                    recordResults.put(levelResult.recordID(), levelResult);
                }
            }

            // Record results lose their processing order here because they come from a HashMap
            // keyed by record identifier.
            result.setRecordResults(new ArrayList<>(recordResults.values()));

            // afterMetadataProcessing runs only when no record ended in ERROR; SKIPPED records do
            // not block it.
            if (result.getRecordResults()
                .stream()
                .noneMatch(r -> r.result().getStatus() == ProcessStatusEnum.ERROR)) {
                afterMetadataProcessing(pStep);
            } else {
                result.setStatus(ProcessStatusEnum.ERROR);
            }

        } catch (Throwable t) {
            LOG.logSevere(methodName, t, "Error occurred migrating records");
            // Any throwable, including a record exception rethrown under
            // shouldStopProcessingOnRecordMigrationException, discards all per-record results and
            // reports only its message.
            result = initMigrationResult(ProcessStatusEnum.ERROR);
            result.setErrors(List.of(t.getMessage() != null ? t.getMessage() : t.toString()));
        } finally {
            // Entity cleanup runs whenever tokens were built, even if beforeEntityExecution itself
            // threw. A failure here is only logged, so it does not replace the migration result.
            if (entity != null && replacementTokens != null) {
                try {
                    getEnvironment().afterEntityExecution(pStep.getModuleStep(),
                                                          entity,
                                                          replacementTokens);
                } catch (Throwable t) {
                    LOG.logSevere(methodName, t, "Error occurred during entity execution cleanup");
                }
            }

            cleanup();
        }

        getLogger().logFinerExiting(methodName, result);
        return result;
    }

    /**
     * This method resolves the correct order and sequence in which the records should be processed according to the
     * metadata settings from the migration level.
     *
     * @param pRecords      all records to process regardless of the desired action (can be for updates or deletes)
     * @param pLevel        level metadata, the order of action processing depends on some specific metadata settings
     *
     * @return returns a list of ordered list containing records sorted out by their action
     */
    private List<List<RecordTreeContext>> resolveRecordProcessingOrder(final List<DataRecord> pRecords,
                                                                       final MigrationLevel pLevel,
                                                                       final List<RecordTreeContext> pParentRecords) {
        // Every record's action is resolved before any record of the level is migrated. Each
        // checkSql therefore sees the target as it was before this level's inserts, updates and
        // deletes.
        final List<RecordTreeContext> resolvedActionRecords =
            pRecords.stream()
                    .map(record -> {
                        // Each record gets its own copy of the parent list.
                        List<RecordTreeContext> parentRecordActions =
                            new ArrayList<>(pParentRecords);
                        return determineRecordContext(pLevel, record, parentRecordActions);
                    })
                    .toList();

        // Enforced action orders
        if (Boolean.TRUE.equals(pLevel.getEnforceDiuActionFlag())) {
            // DIU takes precedence when both flags are set. Records whose action is none of the
            // three are left out of the enforced groups.
            return Stream.of(MigrationRecordAction.DELETE,
                             MigrationRecordAction.INSERT,
                             MigrationRecordAction.UPDATE)
                         .map(action -> resolvedActionRecords.stream()
                                                             .filter(ra -> ra.action() == action)
                                                             .toList())
                         .toList();
        } else if (Boolean.TRUE.equals(pLevel.getEnforceUdiActionFlag())) {
            return Stream.of(MigrationRecordAction.UPDATE,
                             MigrationRecordAction.DELETE,
                             MigrationRecordAction.INSERT)
                         .map(action -> resolvedActionRecords.stream()
                                                             .filter(ra -> ra.action() == action)
                                                             .toList())
                         .toList();
        }

        // If no enforcing is in effect, treat all records equally, no specific order.
        return List.of(resolvedActionRecords);
    }

    /**
     * Processes all records and their actions and details.
     *
     * @param pRecords          all records belonging to the level (regardless of action) that need to be processed
     * @param pLevel            the level processing tree for the migration
     * @param pParentRecords    list of parent records
     * @return the per-record result list, in processing order
     */
    private List<MigrationStepObjectResult.MigrationStepRecordResult> migrateLevel(final List<DataRecord> pRecords,
                                                                                   final MigrationLevelTreeBuilder.MigrationLevelTree pLevel,
                                                                                   final List<RecordTreeContext> pParentRecords) {

        // When the level's required table and field are missing, its records get no hooks, no
        // commands and no results; they are absent rather than SKIPPED.
        final String methodName = "migrateLevel";

        /*
         * If a required table/field combination is defined for the level, check if it exists before doing any
         * processing.
         */
        if (!checkRequiredTableFieldExists(pLevel.getNode().getRequiredTable(),
                                           pLevel.getNode().getRequiredField())) {
            // All processing is skipped here.
            return new ArrayList<>();
        }

        /*
         * Save the originally defined ALL_RECORDS global variable (if present) so we can reestablish once record
         * processing has ended
         */
        Object allRecordsOriginal = null;
        if (mGroovyBinding.hasVariable(ALL_RECORDS)) {
            allRecordsOriginal = mGroovyBinding.getVariable(ALL_RECORDS);
        }

        try {

            getLogger().logFinerEntering(methodName, pLevel);

            // beforeLevelMigrate and afterLevelMigrate run even for an empty record list; pre and
            // post commands do not.
            beforeLevelMigrate(pLevel.getNode());

            // Run the pre commands
            if (FlexCommonUtils.isNotEmpty(pRecords)) {
                runPreCommands(pLevel.getNode());
            }

            // ALL_RECORDS holds this level's records only while it is processed. Child and
            // recursive levels overwrite it and restore it on the way out.
            mGroovyBinding.setVariable(ALL_RECORDS, pRecords);

            // Resolve how the records should be sorted out in order to be processed (based on their action)
            final List<List<RecordTreeContext>> orderedRecords =
                resolveRecordProcessingOrder(pRecords, pLevel.getNode(), pParentRecords);

            // The stream is lazy, and toList forces every record through before the post commands
            // run. An exception rethrown by migrateRecord ends the stream, so afterLevelMigrate
            // and the post commands are then not run.
            final List<MigrationStepObjectResult.MigrationStepRecordResult> results =
                orderedRecords.stream()
                              .flatMap(recordSet -> {
                                  // CSSREC_NO is reset to "1" for each action group, including
                                  // each enforced DELETE, INSERT or UPDATE group.
                                  mGroovyBinding.setVariable("CSSREC_NO", "1");
                                  return recordSet.stream()
                                                  .map(recordWithAction -> {
                                                       // Instrumentation sees every record, including those
                                                       // that migrateRecord returns as SKIPPED.
                                                       beforeMigrateRecord(recordWithAction, pParentRecords, pLevel);
                                                       MigrationStepObjectResult.MigrationStepRecordResult result =
                                                           migrateRecord(recordWithAction, recordSet, pLevel, pParentRecords);
                                                       afterMigrateRecord(recordWithAction, pParentRecords, result);
                                                       return result;
                                                  });
                              })
                              .toList();

            // Post commands
            if (FlexCommonUtils.isNotEmpty(pRecords)) {
                runPostCommands(pLevel.getNode());
            }

            afterLevelMigrate(pLevel.getNode());

            getLogger().logFinerExiting(methodName, results);
            return results;

        } finally {
            // This is restored even when no original existed, which leaves ALL_RECORDS bound to
            // null rather than removed.
            mGroovyBinding.setVariable(ALL_RECORDS, allRecordsOriginal);
        }
    }

    /**
     * Processes a single data record: its action details are processed, then its child levels (if they should be
     * processed for the record's action), then its post-processing action details and finally any recursive records.
     * Deleted records only process their children when they have post-processing action details.
     *
     * @param pRecordWithAction     record to process
     * @param pAllRecords           all records for the level that share the same action
     * @param pLevel                migration level used in processing
     * @param pParentRecords        the current parent records list that have led up to the current record processing
     * @return returns the result with the outcome of processing the record
     */
    private MigrationStepObjectResult.MigrationStepRecordResult migrateRecord(final RecordTreeContext pRecordWithAction,
                                                                              final List<RecordTreeContext> pAllRecords,
                                                                              final MigrationLevelTreeBuilder.MigrationLevelTree pLevel,
                                                                              final List<RecordTreeContext> pParentRecords) {

        final String methodName = "migrateRecord";
        getLogger().logFinerEntering(methodName,
                                     (pRecordWithAction != null) ? pRecordWithAction.record() : "null");

        DataRecord record = pRecordWithAction.record();
        List<DataRecord> allRecords =
            pAllRecords.stream().map(RecordTreeContext::record).toList();
        MigrationStepObjectResult.MigrationStepRecordResult defaultResponse =
            new MigrationStepObjectResult.MigrationStepRecordResult(
                record.getRecordIdentifier(),
                new StatusResult(ProcessStatusEnum.SUCCESS));

        List<RecordTreeContext> recordTree = new ArrayList<>(pParentRecords);
        // Action metadata is looked up before the validity check and outside the try block. A
        // missing action flag therefore fails the whole migration rather than producing a
        // per-record ERROR, even for a record that would be skipped.
        LevelAction actionMetadata = findActionMetadata(pLevel.getNode(), pRecordWithAction.action());
        recordTree.add(pRecordWithAction);

        // Skip records whose action is not valid (e.g. inserts of records marked for deletion or under deleted parents)
        if (!isRecordValidForAction(pRecordWithAction, pLevel.getNode(), pParentRecords)) {
            getLogger().logFinerExiting(methodName, "skipping");
            return new MigrationStepObjectResult.MigrationStepRecordResult(
                record.getRecordIdentifier(),
                new StatusResult(ProcessStatusEnum.SKIPPED));
        }

        try {

            // Process the action details that are not marked for post processing
            final ActionDetailHandling handling = processRecordLevel(record,
                                                                     allRecords,
                                                                     actionMetadata,
                                                                     pLevel.getNode(),
                                                                     recordTree,
                                                                     false);

            // Skip the rest of the record if requested by the action details
            if (handling.stopRecord()) {
                LOG.logInfo(methodName,
                            "Skipping the remaining processing of the current record {0}",
                            record.getRecordIdentifier());
                // Skip remaining processing; this is a NON-migration success so return defaultResponse
                getLogger().logFinerExiting(methodName, "skip remaining");
                // A stop from the first pass skips child levels, post-processing details and
                // recursive records, yet still reports SUCCESS.
                return defaultResponse;
            }

            // If we have children; process
            final List<MigrationLevelTreeBuilder.MigrationLevelTree> childStepLevels = pLevel.getChildren();
            if (!childStepLevels.isEmpty()) {

                if (shouldProcessChildLevels(pRecordWithAction, actionMetadata)) {
                    LOG.logFine(methodName, "Running child levels");
                    final List<MigrationStepObjectResult.MigrationStepRecordResult> childResults = new ArrayList<>();
                    childStepLevels.forEach(childLevel -> {
                        // Each child level receives this record's children for its step name, with
                        // recordTree (ancestors plus this record) as the parent chain.
                        final List<DataRecord> childRecords =
                            record.getChildRecordsByStepCode(childLevel.getNode().getStepName());
                        childResults.addAll(migrateLevel(childRecords, childLevel, recordTree));
                    });
                    // One failed child marks this record as ERROR and skips its post-processing
                    // details and recursive records.
                    if (childResults.stream()
                                    .anyMatch(r -> ProcessStatusEnum.ERROR == r.result().getStatus())) {
                        return new MigrationStepObjectResult.MigrationStepRecordResult(
                            record.getRecordIdentifier(),
                            new StatusResult(ProcessStatusEnum.ERROR,
                                             List.of(),
                                             List.of("One or more child records contained errors while " +
                                                         "migrating.")));
                    }
                } else {
                    LOG.logInfo(methodName,
                                "Suppressing child levels for delete with no post-processing on record {0}",
                                record.getRecordIdentifier());
                }
            }

            // Process the action details marked for post processing
            processRecordLevel(record, allRecords, actionMetadata, pLevel.getNode(), recordTree, true);

            // Recursive processing
            if (record.getStep() instanceof SubBaseModuleStep subStep &&
                    FlexCommonUtils.isNotEmpty(subStep.getRecursiveParameters())) {

                // Recursive records reuse the same level tree. Their results are not merged into
                // this record's result, so their errors do not change it.
                final List<DataRecord> recursiveRecords =
                    record.getChildRecordsByStepCode(subStep.getCode());

                if (FlexCommonUtils.isNotEmpty(recursiveRecords)) {
                    LOG.logFinest(methodName,
                                  "Processing recursive records {0}",
                                  recursiveRecords.size());
                    migrateLevel(recursiveRecords, pLevel, recordTree);
                }
            }

            getLogger().logFinerExiting(methodName);
            return defaultResponse;

        } catch (Exception e) {

            LOG.logSevere(methodName,
                          e,
                          "Error migrating record {0}, " +
                              (shouldStopProcessingOnRecordMigrationException() ?
                                  "STOP further processing." :
                                  "will process next record."),
                          record.getRecordIdentifier());

            MigrationStepObjectResult.MigrationStepRecordResult result =
                new MigrationStepObjectResult.MigrationStepRecordResult(
                    record.getRecordIdentifier(),
                    new StatusResult(ProcessStatusEnum.ERROR,
                                     List.of(),
                                     List.of(e.getMessage() != null ? e.getMessage() : e.toString())));

            // Stop further processing, see what the implementation wants to do here
            if (shouldStopProcessingOnRecordMigrationException()) {
                // The hook is called here because the rethrow bypasses the afterMigrateRecord call
                // in migrateLevel.
                afterMigrateRecord(pRecordWithAction, pParentRecords, result);
                // The rethrow propagates through migrateLevel to migrate, which turns it into a
                // step-wide ERROR.
                throw e;
            } else {
                return result;
            }

        } finally {
            // Remove any stored match criteria results for this record in order to not keep growing
            mMatchCriteriaByRecord.remove(record);
        }
    }

    /**
     * Determines whether a record is valid to be migrated additionally taking into consideration the current parents.
     *
     * If action is INSERT and the record is marked for deletion or any of its parents are set to delete, return false
     *
     * @param pRecordAction         resolved record action (is it insert, update, delete)
     * @param pLevel                level associated to the record
     * @param pParentRecords        list of parent records
     *
     * @return returns true if the record could be validly processed, false otherwise
     */
    protected boolean isRecordValidForAction(final RecordTreeContext pRecordAction,
                                             final MigrationLevel pLevel,
                                             final List<RecordTreeContext> pParentRecords) {

        // Do not INSERT records with MARK_FOR_DELETION
        if (pRecordAction.action() == MigrationRecordAction.INSERT &&
                (isRecordMarkedForDeletion(pRecordAction.record()) ||
                     pParentRecords.stream()
                                   .anyMatch(r -> r.action() == MigrationRecordAction.DELETE))) {
            // Only INSERT is ever rejected. Any DELETE anywhere in the ancestor chain blocks an
            // insert, as does the record's own deletion mark.
            return false;
        }

        return true;
    }

    /**
     * Determines whether a record's children should be processed or not.
     * - If the record is being deleted, it will only migrate its own child records if the parent being deleted will do
     *   some sort of post processing before and after its child records are deleted.
     * - For non-deleted records, no condition is set for processing their children.
     *
     * @param pRecordWithAction         resolved record action and associate migration level
     * @param pActionMetadata           matching action metadata flag for the level action
     * @return returns whether the pRecordWithAction's children should be processed/migrated or not
     */
    protected boolean shouldProcessChildLevels(final RecordTreeContext pRecordWithAction,
                                               final LevelAction pActionMetadata) {

        // A deleted record descends into its children only when some detail is marked for post
        // processing.
        if (pRecordWithAction.action() != MigrationRecordAction.DELETE) {
            return true;
        }

        return hasPostProcessingActionDetails(pActionMetadata);
    }

    /**
     * Determines whether a level action has action details requiring post process.
     *
     * @param pActionMetadata           matching action metadata flag for the level action
     * @return returns whether the pActionMetadata has action details marked for post processing.
     */
    protected boolean hasPostProcessingActionDetails(final LevelAction pActionMetadata) {

        if (pActionMetadata == null || FlexCommonUtils.isEmpty(pActionMetadata.getActionDetails())) {
            return false;
        }
        return pActionMetadata
            .getActionDetails()
            .stream()
            .anyMatch(ActionDetail::getPostProcessingFlag);
    }

    /**
     * Determines whether a record is marked for deletion.
     *
     * @param pRecord               record to check
     * @return returns true if the record is marked for deletion, false otherwise
     */
    protected boolean isRecordMarkedForDeletion(final DataRecord pRecord) {

        // There should not be a case to insert a record if it is marked for deletion
        return Boolean.TRUE.equals(pRecord.getRecordFieldValue("CSS_MARK_FOR_DELETION", false));
    }

    /**
     * By default, migration levels within a level resolve their action to process from a string indicating the action
     * to take. This method searches for the relevant action metadata by searching for the action flag for the action
     * present in the level.
     *
     * @param pLevel            migration level
     * @param pAction           record action whose metadata flag is searched for
     * @return returns the matching level action; throws a MigrationMetadataException if none is found
     */
    protected LevelAction findActionMetadata(final MigrationLevel pLevel,
                                             final MigrationRecordAction pAction) {

        // The first level action whose flag string contains the action's flag wins; a level action
        // listing several flags serves all of them.
        return pLevel.getLevelActions()
                .stream()
                .filter(la -> la.getActions().contains(pAction.getMetadataFlag()))
                .findFirst()
                .orElseThrow(() -> new MigrationMetadataException(
                    String.format("No %s action flag found in level %s",
                                  pAction.getMetadataFlag(),
                                  pLevel)));
    }

    /**
     * Called to indicate when a level is about to be migrated.
     *
     * @param pLevel            migration level used in processing
     */
    protected void beforeLevelMigrate(final MigrationLevel pLevel) {
        setGroovyVariable("CSSREC_NO", "1");
    }

    /**
     * Called to indicate when a level has finished being migrated.
     *
     * @param pLevel            migration level used in processing
     */
    protected void afterLevelMigrate(final MigrationLevel pLevel) {
    }

    /**
     * Called to indicate when a level is about to be migrated to run any pre commands.
     *
     * @param pLevel            migration level used in processing
     */
    protected void runPreCommands(final MigrationLevel pLevel) {
    }

    /**
     * Called after the records of a level have been migrated to run any post commands.
     *
     * @param pLevel            migration level used in processing
     */
    protected void runPostCommands(final MigrationLevel pLevel) {
    }

    /**
     * @return true when records whose immediate parent is definitively an insert should be assumed to be inserts
     * without evaluating their own checkSql. Defaults to false.
     */
    protected boolean shouldAssumeInsertWithParent() {
        return false;
    }

    /**
     * Determines whether the immediate parent record is definitively an insert, so that its children can be assumed
     * to be inserts as well.
     *
     * @param pParentRecords ancestor chain from root to direct parent
     * @return true when the immediate parent is definitively known to be an insert
     */
    protected boolean isImmediateParentDefinitivelyInsert(final List<RecordTreeContext> pParentRecords) {
        if (FlexCommonUtils.isEmpty(pParentRecords)) {
            return false;
        }
        // Only the direct parent, the last entry of the path, is inspected.
        final RecordTreeContext parentContext = pParentRecords.get(pParentRecords.size() - 1);
        if (parentContext.action() != MigrationRecordAction.INSERT) {
            return false;
        }
        final MigrationLevel parentLevel = resolveMigrationLevelForRecord(parentContext);
        if (parentLevel == null) {
            return false;
        }
        // An INSERT on a level with checkSql means the check found no row, or the assume-insert
        // shortcut applied.
        if (parentLevel.getCheckRecordExistSql() != null) {
            // The parent's insert action was resolved by its checkSql.
            return true;
        }
        final List<LevelAction> levelActions = parentLevel.getLevelActions();
        if (FlexCommonUtils.isEmpty(levelActions)) {
            return false;
        }
        if (levelActions.size() > 1) {
            // Multiple level actions are treated as a definitive insert.
            return true;
        }
        // A single level action counts only when it allows inserts but not updates, e.g. "I" or
        // "ID" but not "IU".
        final String actions = levelActions.get(0).getActions();
        return actions != null &&
                   actions.contains(MigrationRecordAction.INSERT.getMetadataFlag()) &&
                   !actions.contains(MigrationRecordAction.UPDATE.getMetadataFlag());
    }

    /**
     * Resolves the MigrationLevel associated with a record context.
     *
     * @param pRecordContext record tree context
     * @return migration level or {@code null} if it cannot be resolved with certainty
     */
    protected MigrationLevel resolveMigrationLevelForRecord(final RecordTreeContext pRecordContext) {
        if (pRecordContext.migrationLevel() != null) {
            return pRecordContext.migrationLevel();
        }
        if (pRecordContext.record() != null && pRecordContext.record().getStep() != null) {
            final List<MigrationLevel> matchingLevels =
                getMigrationObject()
                    .getMigrationLevels()
                    .stream()
                    .filter(level -> pRecordContext.record().getStep().getCode().equals(level.getStepName()))
                    .toList();
            // A step name shared by several levels is ambiguous, so null is returned in that case.
            if (matchingLevels.size() == 1) {
                return matchingLevels.get(0);
            }
        }
        return null;
    }

    /**
     * Determines and assigns an action to the current record. When the level defines a 'checkSql', it is run: no
     * results means INSERT, otherwise UPDATE (or DELETE when the record is marked for deletion) with the values of the
     * first row as parent fields. Without a 'checkSql', the level's single action determines the action.
     *
     * @param pLevel the corresponding level for the provided record
     * @param pRecord the corresponding record for the provided migration level
     * @param pParentRecords list of records that represent the parent records of the provide record (includes actions)
     * @return a resolved record
     */
    protected RecordTreeContext determineRecordContext(final MigrationLevel pLevel,
                                                       final DataRecord pRecord,
                                                       final List<RecordTreeContext> pParentRecords) {

        final String methodName = "determineRecordContext";

        // The shortcut skips checkSql entirely. This record then contributes no parent fields, and
        // its children get no PARENTFIELD values from it.
        if (!pParentRecords.isEmpty() &&
                shouldAssumeInsertWithParent() &&
                isImmediateParentDefinitivelyInsert(pParentRecords)) {
            return new RecordTreeContext(pRecord, MigrationRecordAction.INSERT, List.of(), pLevel);
        }

        // The resolver sql provides the parent fields as an array
        if (pLevel.getCheckRecordExistSql() != null) {

            // Set the groovy bindings for all DataRecord field values
            LOG.logFiner(methodName, "Execute CheckRecordExistSql");
            // Bindings here use the level's field list and the ancestors only; the record itself
            // is not part of the path.
            applyLevelGroovyBinding(pLevel, pRecord, pParentRecords);

            // If there are no results in the return, then it means the current record does not exist in the database
            // yet, and therefore an insert operation should be returned.
            final List<Map<String, Object>> checkResult = runGroovy(pLevel.getCheckRecordExistSql());
            if (checkResult == null || checkResult.isEmpty()) {
                return new RecordTreeContext(pRecord, MigrationRecordAction.INSERT, List.of(), pLevel);
            }

            // Otherwise, parent fields are taken from the first row of the results.
            List<String> parentFields =
                checkResult
                    .get(0)
                    .values()
                    .stream()
                    .map(r -> (r != null) ? r.toString() : "")
                    .toList();
            // Only an existing row can become DELETE; a marked record with no row resolves to
            // INSERT above and is skipped later. Parent fields are the first row's values in the
            // map's iteration order, with null values turned into empty strings.
            return new RecordTreeContext(pRecord,
                                         (isRecordMarkedForDeletion(pRecord)) ?
                                             MigrationRecordAction.DELETE : MigrationRecordAction.UPDATE,
                                         parentFields,
                                         pLevel);
        }

        // If there's more than 1 level action, we should not try to determine which action is supposed to be taken.
        if (pLevel.getLevelActions().size() > 1) {
            // Without checkSql there is no way to choose between several level actions, so this is
            // treated as a metadata error.
            throw new MigrationMetadataException(
                String.format("Level %s contains more than one action and no action could be determined.",
                              pLevel.getStepName()));
        }

        // Single level action: use the first action marker it contains
        LevelAction onlyAction = pLevel.getLevelActions().get(0);
        // The first MigrationRecordAction constant, in declaration order, whose flag appears in
        // the action string is taken.
        return Arrays.stream(MigrationRecordAction.values())
                     .filter(a -> onlyAction.getActions().contains(a.getMetadataFlag()))
                     .findFirst()
                     .map(action -> new RecordTreeContext(pRecord, action, List.of(), pLevel))
                     .orElseThrow(() ->
                                      new MigrationMetadataException(
                                          String.format("Level %s's action %s contains" +
                                                            " no valid action markers (I, U, D)",
                                                        pLevel.getStepName(),
                                                        onlyAction.getActions())));
    }

    /**
     * Returns the action detail's loop field.
     *
     * @param pDetail Action detail
     * @return String value of loop field
     */
    protected String getLoopField(final ActionDetail pDetail) {
        return pDetail.getFldFunction();
    }

    /**
     * Splits the provided variable defined in an ActionDetail into a list of variables according to the
     * delimiter/separator defined in the ActionDetail.
     *
     * @param pActionDetail Action Detail the provided value can be found
     * @param pValue Value to be split
     * @return List of string values
     */
    protected List<String> splitLoopedVariable(final ActionDetail pActionDetail, final String pValue) {
        // The separator comes from the browserElement script, and an empty result keeps the value
        // whole.
        String separator = runGroovy(pActionDetail.getBrowserElement());
        if (FlexCommonUtils.isEmpty(separator)) {
            return List.of(pValue);
        }

        // <CR> splits on single line-break characters; the empty pieces between \r and \n are
        // dropped below.
        if (separator.equals("<CR>")) {
            separator = "[\\r\\n]";
        }

        // String.split treats the separator as a regular expression. Parts are trimmed and blanks
        // dropped, e.g. "a, b,,c" with "," gives [a, b, c].
        return Arrays.stream(pValue.split(separator))
            .map(String::trim)
            .filter(FlexCommonUtils::isNotEmpty)
            .toList();
    }

    /**
     * Evaluates all level action's action details to determine if they meet the matching criteria.
     * For the action details that meet the requirements, extracts the actual value and evaluates the translation
     * script if required. Then invokes 'processActionDetail' to allow an implementor to perform the necessary steps.
     *
     * Loops are a special case. The looped field value is split into sub-values, each of which is assigned to the
     * loop variable on each iteration.
     *
     * @param pRecord       record used for processing
     * @param pAllRecords   all records processed for the affecting migration level
     * @param pLevelAction  level action used to determine if an action should be taken
     * @param pLevel        the corresponding level for the provided record that is being actively migrated
     * @param pRecordPath   @see {@link RecordTreeContext} parameter
     * @param pPostProcess  indicates to process action details that are marked for post processing; otherwise, any non
     *                      post process details are run.
     * @return returns an object containing information about how the processing should continue
     */
    protected ActionDetailHandling processRecordLevel(final DataRecord pRecord,
                                                      final List<DataRecord> pAllRecords,
                                                      final LevelAction pLevelAction,
                                                      final MigrationLevel pLevel,
                                                      final List<RecordTreeContext> pRecordPath,
                                                      final boolean pPostProcess) {

        final String methodName = "processRecordLevel";

        // With no level action or no details there is nothing to process, and the caller continues
        // normally.
        if (pLevelAction == null || pLevelAction.getActionDetails() == null) {
            return new ActionDetailHandling();
        }

        // Running each action detail in the level, ordered by sequence no
        final List<ActionDetail> ordered =
            pLevelAction.getActionDetails()
                        .stream()
                        .filter(detail -> pPostProcess == detail.getPostProcessingFlag())
                        .sorted(Comparator.comparingInt(ActionDetail::getSequenceNo))
                        .toList();

        // Match criteria results for this record, keyed by action detail sequence number
        final Map<Integer, Boolean> sequenceMatchCriteriaResults =
            mMatchCriteriaByRecord.computeIfAbsent(pRecord, r -> new HashMap<>());

        final Map<String, String> parentFieldOverrides = new HashMap<>();
        final List<LoopContext> loopContexts = new ArrayList<>();
        boolean checked = false;
        for (int i = 0; i < ordered.size(); i++) {

            final ActionDetail ad = ordered.get(i);

            // Set the groovy bindings for all DataRecord field values and functions
            applyActionDetailGroovyBinding(ad, pRecord, pRecordPath, parentFieldOverrides);

            // Skip this record if the migration level processing function is false
            if (!checked) {
                // The level's process function is evaluated once per call, after the first
                // detail's bindings are set, so it sees that detail's FIELD values. Returning the
                // default handling skips only this pass's details. Child levels and the
                // post-processing pass still run, and the function is evaluated again there.
                if (isSkipProcessingLevelFunction(pLevel)) {
                    return new ActionDetailHandling();
                }
                checked = true;
            }

            LOG.logFiner(methodName, "Processing Level {0} {1} {2}", pLevel, pLevelAction, ad);
            final ActionDetailContext ctx = new ActionDetailContext(ad,
                                                                    pRecord,
                                                                    pAllRecords,
                                                                    sequenceMatchCriteriaResults,
                                                                    pLevelAction,
                                                                    pLevel,
                                                                    pRecordPath,
                                                                    this::runGroovy);

            // Validate the field value before evaluating the match criteria
            checkFieldValueSql(ad);

            // Determine if we should process this action detail based on the matching criteria
            final boolean shouldProcessDetail = shouldProcessActionDetail(ctx);
            // The outcome is stored under the detail's sequence number before the value is
            // resolved. The same per-record map is reused by the post-processing pass and is
            // discarded only in migrateRecord's finally block.
            ctx.matchCriteriaResult().put(ctx.actionDetail().getSequenceNo(), shouldProcessDetail);

            // Extract the common BUSINESS LOGIC for processing a standard action detail
            String actionDetailValue = null;
            // The loop field script runs for every detail, whether or not the detail is processed.
            final String loopStatus = runGroovy(getLoopField(ad));
            if (shouldProcessDetail) {

                // Resolve the value for the action detail
                actionDetailValue = resolveActionValue(ctx);
                // Only the first ||END|| part continues as the action detail value, while all
                // parts are bound as FIELD1, FIELD2 and so on.
                actionDetailValue = applyResolvedActionDetailFieldValues(actionDetailValue);

                // copyToParentfield is bound now and also recorded as an override. The next
                // detail's applyParentFieldBindings then keeps this value instead of the
                // positional parent field of the same name.
                if (FlexCommonUtils.isNotEmpty(ctx.actionDetail().getCopyToParentfield())) {
                    LOG.logFine(methodName,
                                "Setting {0} to {1}",
                                ctx.actionDetail().getCopyToParentfield(),
                                actionDetailValue);
                    mGroovyBinding.setVariable(ctx.actionDetail().getCopyToParentfield(), actionDetailValue);
                    parentFieldOverrides.put(ctx.actionDetail().getCopyToParentfield(), actionDetailValue);
                }

                // Implementations are generally interested in two scenarios:
                //     1. NO_MORE_ACTION_DETAILS: this indicates processing of action detail should end
                //     2. GO_TO_NEXT_RECORD: this indicates processing of current record should be skipped
                ActionDetailHandling specialHandling =
                    getActionDetailSpecialHandling(actionDetailValue, ctx);

                // This default response is used when the detail is not handed to
                // processActionDetail.
                ActionDetailResponse actionDetailResponse = new ActionDetailResponse();

                // Process once or multiple times if there's a repeat
                if (!getNoOutputFlag(ctx.actionDetail()) &&
                        (loopStatus == null ||
                        !List.of("START_LOOP",
                                 "STOP_LOOP",
                                 "LOOP_AGAIN").contains(loopStatus))) {
                    if (ctx.actionDetail().getNumRepeat() == null) {
                        actionDetailResponse = processActionDetail(ctx, actionDetailValue);
                    } else {
                        // A value of -1 reads the count from CSS_NUM_REPEAT, which may be any
                        // Number or a numeric string. A count of 0, or any other negative value,
                        // processes nothing and keeps the default response.
                        Integer numRepeat = ctx.actionDetail().getNumRepeat();
                        // -1 means the number of repetitions is taken from the CSS_NUM_REPEAT variable.
                        if (numRepeat == -1) {
                            Object evaluatedRepeat = runGroovy("CSS_NUM_REPEAT");
                            // Groovy may return Integer, Long or BigDecimal here; each is
                            // truncated to an int.
                            if (evaluatedRepeat instanceof Number numEvaluatedRepeat) {
                                numRepeat = numEvaluatedRepeat.intValue();
                            } else {
                                numRepeat = (Integer) DataTypeEnum.Integer.fromString((String) evaluatedRepeat);
                            }
                        }
                        // Only the last repetition's response is kept. Example: numRepeat 3 calls
                        // processActionDetail three times, and the third response decides the
                        // variable value.
                        for (int repeatCount = 0; repeatCount < numRepeat; repeatCount++) {
                            actionDetailResponse = processActionDetail(ctx, actionDetailValue);
                        }
                    }
                }

                // START_LOOP pushes a loop context. Without a variable name, the loop is driven
                // only by its control detail.
                if ("START_LOOP".equals(loopStatus)) {
                    // Split the loop value into the values to iterate over; the first one is assigned now
                    if (FlexCommonUtils.isNotEmpty(ad.getVariableName())) {
                        // The split list is copied into an ArrayList because values are consumed
                        // with remove(0) and the split result is unmodifiable. Example: value
                        // "a,b,c" with separator "," binds "a" now and keeps [b, c] for later
                        // iterations.
                        LoopContext loopCtx = new LoopContext(i, ad.getSequenceNo(),
                            new ArrayList<>(splitLoopedVariable(ad, actionDetailValue)));
                        loopContexts.add(loopCtx);
                        setActionDetailVariable(ad, loopCtx.values().remove(0));
                    } else {
                        loopContexts.add(new LoopContext(i, ad.getSequenceNo(), null));
                    }
                } else if (FlexCommonUtils.isNotEmpty(ad.getVariableName())) {
                    // Update a migration-wide variable
                    String value = (actionDetailResponse.isVariableValueSet()) ? actionDetailResponse.getVariableValue() :
                        actionDetailValue;
                    // A variable value returned by processActionDetail takes precedence over the
                    // resolved value. When the detail was not processed for output, the resolved
                    // value is used.
                    setActionDetailVariable(ad, value);
                }

                // Stop processing further action details if requested
                if (specialHandling.stopDetails()) {
                    return specialHandling;
                }

                // DFF values are built only for a non-empty value on a detail that names a
                // flexfield.
                if (FlexCommonUtils.isNotEmpty(actionDetailValue) &&
                    FlexCommonUtils.isNotEmpty(ad.getFlexfieldName())) {
                    processForDFF(ad);
                }

            } else {
                // A detail that fails its criteria sets no variable and copies nothing to a parent
                // field, but it still takes part in loop control below.
                LOG.logFine(methodName, "Detail not processed for {0}", ctx.actionDetail());
            }

            // Check if we need to restart the loop
            if (!loopContexts.isEmpty()) {
                // STOP_LOOP repeats the loop while its detail's match criteria fail, and
                // LOOP_AGAIN repeats it while they pass. The loop field script runs for every
                // detail, processed or not, so either marker can sit on a detail that was not
                // processed.
                boolean shouldRestart = "STOP_LOOP".equals(loopStatus) && !shouldProcessDetail ||
                    "LOOP_AGAIN".equals(loopStatus) && shouldProcessDetail;

                if (shouldRestart) {
                    LoopContext currentContext = loopContexts.get(loopContexts.size() - 1);
                    // When values remain, the next one is taken from the front and bound before
                    // restarting. It is bound through the variable name script of the START_LOOP
                    // detail.
                    if (currentContext.values() != null && !currentContext.values().isEmpty()) {
                        LOG.logFine(methodName, "Continuing loop. Restarting at {0}",
                            currentContext.startSequenceNum());
                        String newValue = currentContext.values().remove(0);
                        setActionDetailVariable(ordered.get(currentContext.startIndex()), newValue);
                        // Setting i to the START_LOOP index lets the for-loop increment land on
                        // the detail after it, so the loop body runs again without restarting the
                        // loop itself.
                        i = currentContext.startIndex();
                    } else if (currentContext.values() == null) {
                        // A loop without a variable keeps restarting until its control detail's
                        // criteria flip.
                        LOG.logFine(methodName, "Continuing loop. Restarting at {0}",
                            currentContext.startSequenceNum());
                        i = currentContext.startIndex();
                    } else {
                        // Every value has been used, so the innermost loop is closed and
                        // processing continues past the control detail.
                        loopContexts.remove(loopContexts.size() - 1);
                    }
                } else if ("STOP_LOOP".equals(loopStatus) || "LOOP_AGAIN".equals(loopStatus)) {
                    // A control marker that does not restart also closes the innermost loop.
                    loopContexts.remove(loopContexts.size() - 1);
                }
            }
        }
        return new ActionDetailHandling();
    }

    /**
     * Checks if the execution of the current record (fired from processRecordLevel) must be skipped.
     * @param pLevel migration level for the current record
     * @return true or false
     */
    protected boolean isSkipProcessingLevelFunction(final MigrationLevel pLevel) {
        // The processLevelFunction when present provides a validation mechanism executed once per record
        if (FlexCommonUtils.isNotEmpty(pLevel.getProcessLevelFunction())) {
            // Only String results and single-entry Map results are inspected. Any other result,
            // including a Boolean false, lets processing continue.
            Object unCastResult = runGroovy(pLevel.getProcessLevelFunction());
            if (unCastResult instanceof String stringResult) {
                // This is a substring test on the upper-cased text, so "false" and "not false"
                // both skip the record.
                if (stringResult.toUpperCase().contains("FALSE")) {
                    return true;
                }
            } else if (unCastResult instanceof Map<?, ?> sqlResult) {
                if ((sqlResult.size() == 1) && sqlResult.values().iterator().next().toString().toUpperCase().contains("FALSE")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param pActionDetail migration level detail action
     * @return noOutputFlag indicates whether processActionDetail should be skipped for the action detail
     */
    protected Boolean getNoOutputFlag(final ActionDetail pActionDetail) {
        return pActionDetail.getNoOutputFlag();
    }

    /**
     * Performs the field value check when an action detail contains a checkFieldValueSql script. When the script
     * yields a 0 or false result, a MigrationException describing the checked fields is thrown.
     *
     * @param pActionDetail migration detail action object
     */
    protected void checkFieldValueSql(final ActionDetail pActionDetail) {

        final String methodName = "checkFieldValueSql";
        final Object rawFieldValue =
            mGroovyBinding.hasVariable("FIELD") ?
            mGroovyBinding.getVariable("FIELD") : null;

        // The check runs only when FIELD holds a value and the detail has a check script.
        if ((rawFieldValue != null) && pActionDetail.getCheckFieldValueSql() != null) {
            final Object result = runGroovy(pActionDetail.getCheckFieldValueSql());

            // If the result is a list of maps, and the first index value is '0', simulate the AF behavior
            // of a 0 or false result value.
            if (result != null) {
                boolean failedFieldValueCheck = false;
                // A SQL result fails only when its first row has exactly one column whose text is
                // "0"; an empty list passes.
                if (result instanceof List<?> listResult) {
                    if (!listResult.isEmpty() &&
                            listResult.get(0) instanceof Map<?, ?> mapResult &&
                            (mapResult.size() == 1) &&
                            mapResult.values().iterator().next().toString().equals("0")) {
                        failedFieldValueCheck = true;
                    }
                }
                // A string result fails when it trims to "0" or contains FALSE in any case.
                if (result instanceof  String string) {
                    final String trimmedResult = string.trim();
                    if ("0".equals(trimmedResult) || trimmedResult.toUpperCase().contains("FALSE")) {
                        failedFieldValueCheck = true;
                    }
                }
                if (Boolean.FALSE.equals(result)) {
                    failedFieldValueCheck = true;
                }

                if (failedFieldValueCheck) {
                    final String fieldContext = describeFieldValueCheckContext(pActionDetail);
                    String message = String.format(
                        "Value not valid on target environment for field(s) %s. Please check the required dependent" +
                            " data exists.", fieldContext);

                    // For SQL checks the script is run a second time with cmExecuteSQL replaced by
                    // cmPrintParameterizedSql, and that result is appended to the message.
                    if (pActionDetail.getCheckFieldValueSql().contains("cmExecuteSQL")) {
                        final String modifiedCmExecute =
                            pActionDetail.getCheckFieldValueSql().replace("cmExecuteSQL",
                                                                          "cmPrintParameterizedSql");
                        message += ("\r\nSQL was:\r\n" + runGroovy(modifiedCmExecute));
                    }
                    throw new MigrationException(message);
                }
            }
        }
    }


    /**
     * Builds a human-readable description of the field/value pairs being checked in
     * {@link #checkFieldValueSql(ActionDetail)} for inclusion in the {@link MigrationException} message.
     *
     * @param pActionDetail action detail whose {@code cssField} entries describe which fields participate
     * @return comma-separated list of {@code fieldName='value'} pairs, or "unknown field" if there are none
     */
    protected String describeFieldValueCheckContext(final ActionDetail pActionDetail) {
        final List<String> cssFields = pActionDetail.getCSSFieldsList();
        final List<String> parts = new ArrayList<>();

        final DataRecord currentRecord = mGroovyBinding.hasVariable("CURRENT_RECORD")
                                             && mGroovyBinding.getVariable("CURRENT_RECORD")
                                             instanceof DataRecord dataRecord ? dataRecord : null;

        for (int i = 0; i < cssFields.size(); i++) {
            final String cssField = cssFields.get(i);
            final String fieldVar = "FIELD" + (i + 1);
            Object value = mGroovyBinding.hasVariable(fieldVar) ? mGroovyBinding.getVariable(fieldVar) : null;

            // For the first field in the list, fall back to FIELD when the numbered FIELD variable is not set.
            if (value == null && i == 0 && mGroovyBinding.hasVariable("FIELD")) {
                value = mGroovyBinding.getVariable("FIELD");
            }

            // A slot with neither a field code nor a value is left out. A null value is printed as
            // 'null'.
            if (FlexCommonUtils.isEmpty(cssField) && value == null) {
                continue;
            }

            final String fieldLabel = getFieldDisplayName(currentRecord, cssField, fieldVar);
            parts.add(fieldLabel + "='" + value + "'");
        }

        return parts.isEmpty() ? "unknown field" : String.join(", ", parts);
    }

    private String getFieldDisplayName(final DataRecord pRecord,
                                       final String pCssField,
                                       final String pFieldVar) {
        if (pRecord != null && FlexCommonUtils.isNotEmpty(pCssField)) {
            final var recordField = pRecord.getRecordField(pCssField);
            if (recordField != null && recordField.getFieldDef() != null &&
                FlexCommonUtils.isNotEmpty(recordField.getFieldDef().getName())) {
                return recordField.getFieldDef().getName();
            }
        }
        // Fall back to the raw cssField and finally to the FIELD{n} variable name when nothing else resolves.
        return FlexCommonUtils.isNotEmpty(pCssField) ? pCssField : pFieldVar;
    }

    /**
     * Runs the action detail's variable name script and sets the resulting variable to the resolved value.
     *
     * @param pActionDetail action detail used for processing
     * @param pActionDetailValue additional, resolved value to store if present
     */
    protected void setActionDetailVariable(final ActionDetail pActionDetail,
                                           final String pActionDetailValue) {

        final String methodName = "setActionDetailVariable";

        Object varNameResponse = runGroovy(pActionDetail.getVariableName());
        // A null name result is rejected; any other result is used through toString.
        if (varNameResponse == null) {
            throw new MigrationTranslationException(String.format("Variable name script %s " +
                                                                      "resulted in an empty variable name",
                                                                  pActionDetail.getVariableName()));
        }
        final String varName = varNameResponse.toString();
        final Object varValue = resolveActionDetailVariableValue(pActionDetail.getVariableValue(),
                                                                 pActionDetailValue,
                                                                 varName);
        LOG.logFine(methodName, "Set variable {0} to {1}", varName, varValue);
        setGroovyVariable(varName, varValue);
    }

    /**
     * Resolves the actual value placed in a migration variable for the action detail flow.
     *
     * Values prefixed with {@code +} or {@code -} represent a numeric delta to the destination variable's current
     * value rather than a literal assignment. When the destination variable already holds a numeric value, the delta
     * is applied to it and the result is returned. Otherwise the value is set as-is.
     *
     * @param pVariableValue     raw variable value from metadata (may be null or empty)
     * @param pActionDetailValue already-resolved textual output for the action detail (fallback when var value blank)
     * @param pVarName           destination variable name (used to read the current value for delta application)
     * @return resolved value to store in the destination variable
     */
    private Object resolveActionDetailVariableValue(final String pVariableValue,
                                                    final String pActionDetailValue,
                                                    final String pVarName) {
        // An empty metadata value falls back to the action detail value, which may itself be null.
        if (FlexCommonUtils.isEmpty(pVariableValue)) {
            return pActionDetailValue;
        }

        // A leading sign means a delta only when the destination variable already exists and holds
        // a number or a numeric string; otherwise the signed text is stored literally. Example:
        // "+1" with current "5" gives "6", while "+1" with no current variable stores "+1".
        if ((pVariableValue.startsWith("+") || pVariableValue.startsWith("-")) &&
            mGroovyBinding.hasVariable(pVarName)) {
            final Object currentValue = mGroovyBinding.getVariable(pVarName);
            if (isNumericBindingValue(currentValue)) {
                return applyNumericDelta(currentValue, pVariableValue);
            }
        }

        return pVariableValue;
    }

    /**
     * @return true if pValue is a Number, or a String that parses as a BigDecimal; false otherwise
     */
    private boolean isNumericBindingValue(final Object pValue) {
        if (pValue instanceof Number) {
            return true;
        }
        if (pValue instanceof String strValue && FlexCommonUtils.isNotEmpty(strValue)) {
            try {
                // This is only a parse test; the parsed value is discarded.
                new BigDecimal(strValue.trim());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Adds the numeric delta stored in metadata (e.g. {@code +1} or {@code -2}) to the destination variable's current
     * numeric value.
     *
     * The result is returned using the same Java type as the current value for Integer, Long, Float and Double;
     * Strings are returned as plain strings without trailing zeros; otherwise a BigDecimal is returned.
     *
     * @param pCurrentValue current numeric value of the destination variable
     * @param pValue        metadata-provided delta
     * @return the new value compatible with pCurrentValue's type
     */
    private Object applyNumericDelta(final Object pCurrentValue, final String pValue) {
        // Numbers go through toString, so a Double such as 0.1 is read as 0.1 rather than as its
        // exact binary expansion.
        final BigDecimal current = (pCurrentValue instanceof Number number)
                                       ? new BigDecimal(number.toString()) :
                                       new BigDecimal(((String) pCurrentValue).trim());
        final BigDecimal result = current.add(new BigDecimal(pValue.trim()));

        if (pCurrentValue instanceof String) {
            // Example: current "2.50" plus "+0.5" gives "3", not "3.00".
            return result.stripTrailingZeros().toPlainString();
        }
        if (pCurrentValue instanceof Integer) {
            // Narrowing keeps the original type; intValue drops any fraction and wraps on
            // overflow. Example: Integer 5 plus "+1.5" gives Integer 6.
            return result.intValue();
        }
        if (pCurrentValue instanceof Long) {
            return result.longValue();
        }
        if (pCurrentValue instanceof Float) {
            return result.floatValue();
        }
        if (pCurrentValue instanceof Double) {
            return result.doubleValue();
        }
        // Any other Number type, such as BigDecimal or Short, comes back as a BigDecimal.
        return result;
    }

    /**
     * Sets a groovy variable through the bound {@link MigrationCommonFunctions}.
     *
     * @param pVariableName     variable name
     * @param pVariableValue    variable value
     */
    protected void setGroovyVariable(final String pVariableName,
                                     final Object pVariableValue) {
        // Variables are set through COMMON.setVar rather than on the binding directly. If COMMON
        // is not a MigrationCommonFunctions this throws, which also makes beforeLevelMigrate fail.
        final Object commonFunctions = mGroovyBinding.getVariable("COMMON");
        if (commonFunctions instanceof MigrationCommonFunctions mcf) {
            mcf.setVar(pVariableName, pVariableValue);
        } else {
            throw new FlexRuntimeException("MigrationCommonFunctions is not bound but expected it be");
        }
    }

    /**
     * Check for any condition requiring special handling based on the provided value for the current action detail.
     *
     * @param pActionDetailValue       processed & resolved value for the action detail
     * @param pCtx execution context associated to the current level and action detail being processed
     * @return returns an object dictating how the processing should continue with the record processing loop
     */
    protected ActionDetailHandling getActionDetailSpecialHandling(@Nullable final String pActionDetailValue,
                                                                  final ActionDetailContext pCtx) {

        // No value, no special handling
        if (pActionDetailValue == null) {
            return new ActionDetailHandling(false, false);
        }

        // Standard actions with special behaviors
        return switch (pActionDetailValue) {
            // The value compared is the first ||END|| part. NO_MORE_ACTION_DETAILS ends this
            // pass's details but lets the record continue to its children, while GO_TO_NEXT_RECORD
            // also stops the record.
            case "NO_MORE_ACTION_DETAILS" -> new ActionDetailHandling(true, false);
            case "GO_TO_NEXT_RECORD" -> new ActionDetailHandling(true, true);
            default -> new ActionDetailHandling(false, false);
        };
    }

    /**
     * Checks if an action detail should be processed or not based on the evaluation of the match criteria.
     *
     * @param pCtx execution context associated to the current level and action detail being processed
     * @return returns true if the group should be processed, false otherwise
     */
    protected boolean shouldProcessActionDetail(final ActionDetailContext pCtx) {

        final String methodName = "shouldProcessActionDetail";

        boolean result = true;
        String fieldValuesForLog = "";

        // Check match criteria, if it is defined.
        if (FlexCommonUtils.isNotEmpty(pCtx.actionDetail().getFieldFunction())) {
            // A second resolver is built only to describe the fields for the log text.
            result = checkMatchCriteria(pCtx.actionDetail().getFieldFunction(), pCtx);

            // Log each field and its value
            FieldFunctionResolver resolver = new FieldFunctionResolver(pCtx);
            fieldValuesForLog = " [" + resolver.describeFieldsForLog() + "]";
        }

        LOG.logFine(methodName,
                    "ActionDetail {0} fieldFunction=[{1}] - {2}{3}",
                    pCtx.actionDetail(), pCtx.actionDetail().getFieldFunction(),
                    result ? "Meets criteria." : "Does not meet criteria.",
                    fieldValuesForLog);

        if (result == false) {
            return result;
        }

        // If a required table/field is defined for the action detail, check if it exists before doing processing.
        result = checkRequiredTableFieldExists(pCtx.actionDetail().getRequiredTable(),
                                               pCtx.actionDetail().getRequiredField());

        // The required table and field check runs only once the criteria have passed.
        return result;
    }

    /**
     * Checks if an optional combination of a table and field exists in the module/migration object database.
     *
     * @param pRequiredTable            table
     * @param pRequiredField           field
     * @return true if the table AND field combination exists or is not defined, false otherwise
     */
    private boolean checkRequiredTableFieldExists(final String pRequiredTable,
                                                  final String pRequiredField) {

        // Both table and field must be given for the check to run; if either is missing, the
        // condition counts as satisfied.
        if (FlexCommonUtils.isEmpty(pRequiredTable) || FlexCommonUtils.isEmpty(pRequiredField)) {
            return true;
        }
        final SQLCheckExistsConditionConfig sqlConfig = new SQLCheckExistsConditionConfig();
        sqlConfig.setObjectName(pRequiredTable);
        sqlConfig.setPropertyName(pRequiredField);
        return getEnvironment().checkConditionExists(sqlConfig);
    }

    /**
     * Evaluates the action detail's field function (match criteria) for the current context.
     *
     * @param pFieldFunction            string value defined from metadata field function
     * @param pCtx execution context associated to the current level and action detail being processed
     *
     * @return returns true if the pCurrentRecord's field value should be processed, false otherwise
     */
    protected boolean checkMatchCriteria(@Nonnull final String pFieldFunction,
                                         final ActionDetailContext pCtx) {
        return new FieldFunctionResolver(pCtx).resolve();
    }

    /**
     * Generally processes an action detail after its action is determined. This method is left unimplemented as
     * it is per migration and module specific.
     *
     * @param pCtx execution context associated to the current level and action detail being processed
     * @param pActionDetailValue    resolved value for the action detail based on the action detail's metadata and the
     *                              underlying
     * migration scenario.
     * @return results for the processing step.
     */
    protected abstract ActionDetailResponse processActionDetail(final ActionDetailContext pCtx,
                                                                @Nullable final String pActionDetailValue);

    /**
     * If the module step is associated to an entity type and an entity name is given, resolves the matching module
     * entity from the environment.
     *
     * @param pStep         contains the migration metadata object for the migration object
     * @return returns null if the module step has no entity type, no entity name is given or no entity matches;
     *                      otherwise returns the matching entity.
     * @throws EnvironmentConnectionException environment target handler failed to establish the map of valid entity
     *          types for the module
     * @throws EnvironmentFetchingException environment target handler failed to fetch the list of entities for the
     *          module
     */
    private ModuleEntity getModuleEntity(final MigrationStep pStep)
            throws EnvironmentConnectionException, EnvironmentFetchingException {

        // Entities are fetched with a fresh set of metadata replacement tokens, and the first one
        // whose name equals the ENTITY_NAME binding is used.
        if (pStep.getModuleStep().getEntityTypeObject() != null &&
                FlexCommonUtils.isNotEmpty(getEntityName())) {
            final List<ModuleEntity> lovEntities =
                getEnvironment()
                    .getEntities(pStep.getModuleStep().getEntityTypeObject(),
                                 new MetadataTokens().getReplacementTokens());
            return
                lovEntities
                    .stream()
                    .filter(candidate -> FlexCommonUtils.areEqual(candidate.getName(), getEntityName()))
                    .findFirst()
                    .orElse(null);
        }

        return null;
    }

    /**
     * Builds the metadata replacement tokens for the current entity execution.
     *
     * @param pEntity the resolved module entity
     * @return token map by token name
     */
    private Map<String, String> buildEntityReplacementTokens(final ModuleEntity pEntity) {

        final Map<String, String> tokens = new HashMap<>();

        // Language (from Groovy binding, if present)
        final Object language = mGroovyBinding.getVariable(MetadataTokenKey.LANGUAGE.getReplacementToken(true));
        // Language tokens are added only when bound, while entity id and context tokens are always
        // added.
        if (language != null) {
            tokens.put(MetadataTokenKey.LANGUAGE.getReplacementToken(), MetadataTokenKey.LANGUAGE.toReplacementValue(language.toString()));
        }

        // NLS language (from Groovy binding, if present)
        final Object nlsLanguage = mGroovyBinding.getVariable(MetadataTokenKey.NLS_LANGUAGE.getReplacementToken(true));
        if (nlsLanguage != null) {
            tokens.put(MetadataTokenKey.NLS_LANGUAGE.getReplacementToken(), MetadataTokenKey.NLS_LANGUAGE.toReplacementValue(nlsLanguage.toString()));
        }

        // Entity context tokens
        tokens.put(MetadataTokenKey.ENTITY_ID.getReplacementToken(), MetadataTokenKey.ENTITY_ID.toReplacementValue(pEntity.getId()));
        tokens.put(MetadataTokenKey.CONTEXT_VALUE.getReplacementToken(), MetadataTokenKey.CONTEXT_VALUE.toReplacementValue(pEntity.getContext()));

        return tokens;
    }

    /**
     * Extension method for implementations to receive the migration object just before groovy processing will occur. It
     * has the opportunity during this time to set any final variables.
     *
     * @param pStep object that will be used for the migration
     */
    protected void beforeMetadataProcessing(final MigrationStep pStep) {
    }

    /**
     * Extension method for implementations to receive the migration object once processing has completed. It has the
     * opportunity during this time to process any extra information that related to record migration/processing
     * results.
     *
     * @param pStep object that was processed for the migration
     */
    protected void afterMetadataProcessing(final MigrationStep pStep) {
    }

    /**
     * Determines whether a script is a Groovy script. Assumes a script is a groovy script if it starts with a double
     * quote or with COMMON.
     *
     * @param pScript the script to check
     * @return is it a script?
     */
    protected boolean isGroovyScript(String pScript) {
        // Text starting with a double quote or with COMMON is evaluated; anything else is returned
        // literally by runGroovyOrLiteral.
        return pScript != null && (pScript.startsWith("\"") || pScript.startsWith("COMMON"));
    }

    /**
     * Checks if a string is a groovy script and executes it if so or else returns the raw content.
     * @param pScript the script to run
     * @param <T> the return cast type
     * @return the result of the script execution or else the raw string
     */
    @Nullable
    protected <T> T runGroovyOrLiteral(final String pScript) {
        if (isGroovyScript(pScript)) {
            return runGroovy(pScript);
        }
        return (T) pScript;
    }

    /**
     * Runs the provided groovy script in a cached instance context to increase speed.
     * @param pScript The script to run
     * @return the result of the script execution
     * @param <T> the return cast type
     */
    @Nullable
    protected <T> T runGroovy(final String pScript) {

        final String methodName = "runGroovy";
        LOG.logFinerEntering(methodName, pScript);

        if (pScript == null) {
            LOG.logFinerExiting(methodName, "null");
            return null;
        }

        // The compiled script is looked up in the shared cache by its text and re-bound to this
        // step's binding on each call, so variables it assigns end up in mGroovyBinding.
        Script s = GroovyScriptCache.singleton().getScript(pScript);
        s.setBinding(mGroovyBinding);
        try {
            Object result = s.run();
            // GStrings are turned into Strings so callers expecting a String get one instead of a
            // ClassCastException at their assignment.
            if (result instanceof GStringImpl) {
                result = result.toString();
            }
            LOG.logFinerExiting(methodName, result);
            // The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller.
            return (result != null) ? (T) result : null;
        } catch (GroovyRuntimeException groovyEx) {
            // Only Groovy runtime errors are wrapped together with the script and binding; other
            // exceptions propagate unchanged.
            throw new MigrationGroovyException(pScript, mGroovyBinding, groovyEx);
        }
    }

    /**
     * @param pStatus sets status for the result
     * @return instantiate and returns the result instance.
     */
    protected MigrationStepObjectResult initMigrationResult(final ProcessStatusEnum pStatus) {

        MigrationStepObjectResult result = new MigrationStepObjectResult();
        result.setMigrationType(mMigrationObject.getMigrationType());
        result.setStatus(pStatus);

        return result;
    }

    /**
     * @return returns the instance of the module environment that initiated the migration
     */
    protected CSSEnvironment getEnvironment() {
        return mEnvironment;
    }

    /**
     * @return returns entity type containing the entity being dealt with.
     */
    protected String getEntityType() {
        return mEntityType;
    }

    /**
     * @return returns input details (if provided) for the entity this migration is migrating over
     */
    protected String getEntityName() {
        return mEntityName;
    }

    /**
     * @return returns the migration execution context
     */
    protected MigrationExecutionContext getExecutionContext() {
        return mExecutionContext;
    }

    /**
     * @return returns the main migration object being processed
     */
    protected MigrationObject getMigrationObject() {
        return mMigrationObject;
    }

    /**
     * Called at the end of the migration to make sure that anything pending gets closed/cleaned up.
     */
    protected abstract void cleanup();

    /**
     * Can be overridden to address the case where once a record fails, all processing should be stopped immediately.
     * Defaults to processing the next record.
     *
     * @return returns true if encountering a record migration error should stop all further processing; false
     * otherwise
     */
    protected boolean shouldStopProcessingOnRecordMigrationException() {
        return false;
    }

    /**
     * The resolved value of an action detail can contain multiple values separated by the special value '||END||'.
     * This method splits the value and assigns each part to the matching FIELD{index} variable.
     *
     * @param pActionDetailValue resolved value
     * @return if the value contains the separator, the first part is returned after all parts are assigned to
     *         FIELD{index}. Otherwise the value passed in is assigned to FIELD1 only and returned.
     */
    protected String applyResolvedActionDetailFieldValues(@Nullable final String pActionDetailValue) {

        final String methodName = "applyResolvedActionDetailFieldValues";
        String result;

        if (pActionDetailValue != null && pActionDetailValue.contains(FIELD_END_SEPARATOR)) {
            // The limit of -1 keeps trailing empty parts. Example: "A||END||B||END||" binds
            // FIELD1="A", FIELD2="B" and FIELD3="", and returns "A".
            final String[] parts =
                FIELD_END_SEPARATOR_PATTERN.split(pActionDetailValue, -1);
            for (int i = 0; i < parts.length; i++) {
                LOG.logFiner(methodName, "Setting {0} to {1}", "FIELD" + (i + 1), parts[i]);
                mGroovyBinding.setVariable("FIELD" + (i + 1), parts[i]);
            }
            result = parts[0];
        } else {
            // Without the separator, FIELD1 is set even when the value is null, and higher FIELD
            // slots keep whatever they already held.
            mGroovyBinding.setVariable("FIELD1", pActionDetailValue);
            result = pActionDetailValue;
        }

        return result;
    }

    /**
     * Extract the actual value for the current field on the current record this action detail would act upon. If it
     * has a dlTranslation, run that on the value.
     *
     * @param pCtx execution context associated to the current level and action detail being processed
     * @return returns the resolved value for the current action detail, null if the returned value from the
     * translation
     * is not expected.
     */
    protected String resolveActionValue(final ActionDetailContext pCtx) {

        final String methodName = "resolveActionValue";
        String fieldValue;

        // A constant value script, when present and used, produces the value directly
        if (FlexCommonUtils.isNotEmpty(pCtx.actionDetail().getConstantValue()) &&
                shouldUseConstantValueAsActionValue(pCtx)) {
            final Object result = runGroovy(pCtx.actionDetail().getConstantValue());
            // A constant value takes precedence over both FIELD and dlTranslation, and a null
            // script result becomes an empty string.
            return result != null ? result.toString() : "";
        }

        // Otherwise start from the raw FIELD value
        final Object rawFieldValue =
            mGroovyBinding.hasVariable("FIELD") ? mGroovyBinding.getVariable("FIELD") :
                    null;
        // This reads the raw FIELD binding, not FIELD1; a null value stays null.
        fieldValue = (rawFieldValue != null) ? rawFieldValue.toString() : null;

        if (!shouldRunDlTranslation(pCtx)) {
            return fieldValue;
        }

        // Run the translation; SQL translations return rows, other translations return a value
        final Object translateResult =
            runGroovy(pCtx.actionDetail().getDlTranslation());

        // A script naming cmExecuteSQL must yield at least one row, and the first value of the
        // first row is used. An empty or non-list result throws.
        if (pCtx.actionDetail().getDlTranslation().contains("cmExecuteSQL")) {
            if (translateResult instanceof List listResult && (listResult.size() >= 1) &&
                listResult.get(0) instanceof Map mapResult) {

                // When multiple rows are present, we always take the first value of the first row.
                final Collection mapValues = mapResult.values();
                // A row with no columns yields null.
                if (mapValues.isEmpty()) {
                    fieldValue = null;
                } else {
                    final Object rawValue = mapValues.iterator().next();
                    fieldValue = rawValue != null ? rawValue.toString() : null;
                }
            } else {
                throw new MigrationException("No Rows found for Translation SQL.");
            }
        } else {
            // Null becomes an empty string here, unlike the SQL branch, where a null column stays
            // null.
            fieldValue = translateResult != null ? translateResult.toString() : "";
        }

        return fieldValue;
    }

    /**
     * Indicates whether the action detail's constant value, when present, should be used to produce the action
     * detail value.
     *
     * @param pCtx execution context associated to the current level and action detail being processed
     * @return returns true if the constant value should be used; false, otherwise
     */
    protected boolean shouldUseConstantValueAsActionValue(final ActionDetailContext pCtx) {
        return true;
    }

    /**
     * Determines whether the action detail's dlTranslation should be run. It is not run when there is no
     * dlTranslation, or when all FIELD variables are null and the translation references numbered FIELD variables
     * without handling null values.
     *
     * @param pCtx execution context associated to the current level and action detail being processed
     * @return returns true if the translation should be run
     */
    protected boolean shouldRunDlTranslation(final ActionDetailContext pCtx) {

        final String methodName = "shouldRunDlTranslation";

        // If there is no dlTranslation, return false
        final String translationScript = pCtx.actionDetail().getDlTranslation();
        if (FlexCommonUtils.isEmpty(translationScript)) {
            LOG.logFiner(methodName, "No dlTranslation, return false");
            return false;
        }

        // If all the fields in the groovy bindings values are null
        final boolean allFieldsNull =
            mGroovyBinding.getVariables()
                          .entrySet()
                          .stream()
                          .filter(entry -> entry.getKey().startsWith("FIELD"))
                          .allMatch(entry -> entry.getValue() == null);
        // When no FIELD-prefixed variables are bound at all, this counts as all null, because
        // allMatch on an empty stream is true.
        if (allFieldsNull) {
            // But the FIELD substring IS present in the dlTranslation
            final String fieldSubstringPattern = ".*\\WFIELD[0-9]+.*";
            // The pattern needs a non-word character before FIELD and digits after it. Example:
            // "(FIELD1)" matches, but "XFIELD1" and a script starting with FIELD1 do not.
            if (translationScript.matches(fieldSubstringPattern)) {
                // Only run translations that handle null values
                String lowerScript = translationScript.toLowerCase();
                // Only scripts containing one of these lower-cased markers run when every FIELD
                // value is null.
                final boolean flag =
                    lowerScript.contains("nvl(?") ||
                        lowerScript.contains("common.decode") ||
                        lowerScript.contains("common.concatenate");
                LOG.logFiner(methodName, "All fields null, special FIELD usage. Flag = " + flag);
                return flag;
            } else {
                LOG.logFiner(methodName, "All fields null, return true");
                return true;
            }
        }
        LOG.logFiner(methodName, "return true");
        return true;
    }

    /**
     * Defines extra groovy bindings for the given action detail key for the current data record.
     * Note: when the action detail names a parent level, the field values are taken from the matching parent record
     * in the record path instead of the current record.
     *
     * @param pActionDetail ActionDetail being run
     * @param pRecord The record instance this level is migrating
     * @param pRecordPath Parent records path
     * @param pParentFieldOverrides Parent fields to override, usually from the {@code copytoparentfield} property
     */
    protected void applyActionDetailGroovyBinding(final ActionDetail pActionDetail,
                                                  final DataRecord pRecord,
                                                  final List<RecordTreeContext> pRecordPath,
                                                  final Map<String, String> pParentFieldOverrides) {

        // Set CURRENT_RECORD
        mGroovyBinding.setVariable("CURRENT_RECORD", pRecord);

        // Find applicable record field bindings
        DataRecord currentRecord = pRecord;
        if (FlexCommonUtils.isNotEmpty(pActionDetail.getParentLevel())) {
            // Field values come from the first record in the path, root first, whose step code
            // equals the detail's parent level; if none matches, MissingParentLevelException is
            // thrown. The path includes the current record, so naming its own step selects it.
            currentRecord = pRecordPath
                                .stream()
                                .filter(pr -> pr.record().getStep().getCode().equals(pActionDetail.getParentLevel()))
                                .findFirst()
                                .orElseThrow(() -> new MissingParentLevelException(pActionDetail.getParentLevel(),
                                                                                   pRecordPath))
                                .record();
        }

        // Field values come from the chosen record, but CURRENT_RECORD still refers to the record
        // being migrated.
        applyDataRecordBindings(currentRecord,
                                pActionDetail.getCSSFieldsList(),
                                mGroovyBinding::setVariable);

        // Load parent fields
        applyParentFieldBindings(pRecordPath, pParentFieldOverrides);
    }

    /**
     * Defines extra groovy bindings for the given level key by number.
     *
     * @param pLevel level being processed
     * @param pRecord The record instance this level is migrating
     * @param pRecordPath Parent records path
     */
    protected void applyLevelGroovyBinding(final MigrationLevel pLevel,
                                           final DataRecord pRecord,
                                           final List<RecordTreeContext> pRecordPath) {
        // Set CURRENT_RECORD
        mGroovyBinding.setVariable("CURRENT_RECORD", pRecord);

        // Find applicable record field bindings
        applyDataRecordBindings(pRecord,
                                pLevel.getCSSFieldsList(),
                                mGroovyBinding::setVariable);

        // Load parent fields
        applyParentFieldBindings(pRecordPath, null);
    }

    /**
     * Sets variables for PARENTFIELD slots resolving from the record line.
     * @param pRecordPath Parent records path
     * @param pParentFieldOverrides Parent fields to override, usually from the {@code copytoparentfield} property
     */
    protected void applyParentFieldBindings(final List<RecordTreeContext> pRecordPath,
                                            final Map<String, String> pParentFieldOverrides) {

        // Load parent fields
        final int[] parentFieldIndex = { 1 };
        // Names are collected into a list before removal so the binding's variable map is not
        // modified while it is streamed.
        final List<String> parentFieldVarsToRemove =
            mGroovyBinding
                .getVariables()
                .keySet()
                .stream()
                .filter(name -> PARENT_FIELD_SLOT_NAME.matcher(name).matches())
                .toList();
        // Stale PARENTFIELDn slots from an earlier record or path are removed first, so a shorter
        // chain never exposes values left over from a longer one.
        parentFieldVarsToRemove.forEach(mGroovyBinding::removeVariable);
        if (pParentFieldOverrides != null) {
            pParentFieldOverrides.forEach(mGroovyBinding::setVariable);
        }
        // Slots are numbered consecutively across the whole path, root first. Example: a root with
        // parent fields [10, 20] followed by a record with [30] binds PARENTFIELD1=10,
        // PARENTFIELD2=20 and PARENTFIELD3=30. For action details the path also includes the
        // current record.
        pRecordPath.forEach(treeNode -> {
            treeNode
                .parentFields()
                .forEach(parentField ->
                    {
                        // A one-element array acts as a mutable counter inside the lambda.
                        final int n = parentFieldIndex[0]++;
                        final String varName = String.format("PARENTFIELD%s", n);
                        // An override with the same slot name wins over the path value, but the
                        // slot number is still consumed.
                        if (pParentFieldOverrides == null || !pParentFieldOverrides.containsKey(varName)) {
                            mGroovyBinding.setVariable(varName, parentField);
                        }
                    });
        });
    }

    /**
     * Defines extra groovy bindings for the given level key by number.
     *
     * @param pRecord The record instance this level is migrating
     * @param pFieldBindings A list of field codes to bind, order is preserved in index bindings
     * @param pApplier The method by which the key-value pairs will be bound
     */
    protected void applyDataRecordBindings(final DataRecord pRecord,
                                           final List<String> pFieldBindings,
                                           final BiConsumer<String, Serializable> pApplier) {

        for (int i = 0; i < pFieldBindings.size(); i++) {

            final String cssFieldKey = pFieldBindings.get(i);

            // Grab matching record field (if found)
            final DataRecord.DataRecordField field =
                FlexCommonUtils.isEmpty(cssFieldKey) ? null : pRecord.getRecordField(cssFieldKey);

            // If the field wasn't found, assign null to the FIELD{i} variable
            Serializable value = (field != null) ? field.getTypedValue() : null;
            // AF modules return "NOT IN THIS VERSION" instead of null
            if (value instanceof String stringValue && stringValue.equals("NOT IN THIS VERSION")) {
                value = "";
            }
            // FIELDn is 1-based and follows the list order. An empty code, or a field missing from
            // the record, binds null.
            pApplier.accept(String.format("FIELD%s", i + 1), value);
        }
    }


    /**
     * This method will process action details concerning DFF values and build a variable map to store them using
     * the {@code COMMON.buildDFFValueMap} function.
     *
     * @param pAd action detail indicating that this is a DFF action
     */
    private void processForDFF(final ActionDetail pAd) {

        final String methodName = "processForDFF";
        LOG.logFinerEntering(methodName, pAd);

        // The new shell shares mGroovyBinding, so COMMON.buildDFFValueMap works on the same
        // variables as runGroovy.
        GroovyShell shell = new GroovyShell(mGroovyBinding);
        shell.evaluate("COMMON.buildDFFValueMap('" + pAd.getFlexfieldName() + "')");

        LOG.logFinerExiting(methodName, pAd);
    }

    /**
     * Resolves the unique per-execution output directory for this migration step. Delegates to
     * {@link MigrationStepOutputPaths#resolve} so the resulting path can be queried or deleted
     * independently of a concrete {@link MigrationStepType} instance.
     *
     * @return the resolved step output path
     */
    protected Path getStepOutputDirectory() {
        return MigrationStepOutputPaths.resolve(getExecutionContext(),
                                                getMigrationObject().getCoreModuleName(),
                                                getMigrationObject().getStepName(),
                                                getEntityName());
    }
}
