/*
 * Manages plan steps and their stored data. It inherits the generic create, read, update and
 * delete behaviour of AbstractCSSCrudAPI over PlanStepDBAccess, and adds methods that edit a
 * step's data records in the plan's file folder, submit load requests for steps, upload step data
 * from an Excel file, list the module-step entries of plan zips and stream a generated plan file
 * to a caller. Most public methods first read the plan inside a transaction and check the caller's
 * read or update access through PlanAPI, and only then touch plan files or create requests. The
 * step-level access checks at the end also resolve the owning plan and apply that plan's rules.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.tokens.MetadataTokens;
import jaltenix.css.core.util.MetadataUtils;
import jaltenix.css.model.cache.CSSEnvironmentCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.jdbc.PlanDBAccess;
import jaltenix.css.model.jdbc.PlanStepDBAccess;
import jaltenix.css.model.jdbc.RequestDBAccess;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.plan.PlanXMLWriter;
import jaltenix.css.model.plan.PlanZIP;
import jaltenix.css.model.plan.PlanZIPToDisplayDataRecordParser;
import jaltenix.css.model.plan.download.PlanDownloadGenerator;
import jaltenix.css.model.plan.download.PlanDownloadOption;
import jaltenix.css.model.plan.download.PlanOutputFactory;
import jaltenix.css.model.plugin.PluginIntegration;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.AdhocRequestPojo;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.DisplayDataRecord;
import jaltenix.css.model.pojo.PlanLoadRequestName;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.pojo.PlanStepRecordUpdatePojo;
import jaltenix.css.model.pojo.PlanZipEntryPojo;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;
import jaltenix.css.plan.excel.ExcelFileDataParserFactory;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * API for managing Plan Steps in the database and their step data
 */
public class PlanStepAPI extends AbstractCSSCrudAPI<PlanStepDataObject, PlanStepDBRow, Long, PlanStepDBAccess> {

    private static final FlexLogger LOG = FlexLogger.getLogger(PlanStepAPI.class.getName());

    /**
     * Builds a new PlanStepDBAccess bound to the given transaction on every call, so each lookup
     * or update made inside a transaction lambda runs on that same transaction.
     */
    @Override
    protected PlanStepDBAccess getDBAccess(FlexTransaction pTransaction) {
        return new PlanStepDBAccess(pTransaction);
    }

    /**
     * Reports that step rows carry no object-level security of their own; the access-check
     * overrides at the end of the class apply the owning plan's rules instead.
     */
    protected boolean isObjectLevelSecuritySupported() {
        return false;
    }

    /**
     * Returns null, which fits the false returned above: no security object type is tied to a
     * step.
     */
    @Override
    @Nullable
    protected FlexSecurityObjectType getFlexSecurityObjectType() {
        return null;
    }

    /**
     * This will update the plan step last loaded date to "now"
     *
     * @param pPlanStepId
     */
    public void updatePlanStepLoadedInfo(Long pPlanStepId) {
        String methodName = "updatePlanStepLoadedInfo";
        LOG.logInfoEntering(methodName);

        // The update and its commit run in one transaction. No plan or step lookup comes first, so
        // the id goes straight to the DB layer without an existence or access check here.
        consumeTransaction(methodName, transaction -> {
            this.getDBAccess(transaction).updatePlanLastLoaded(pPlanStepId);
            transaction.commit();
        });

        LOG.logInfoExiting(methodName);
    }

    /**
     * This will update the plan step xml data file with the provided "user entered/modified" data.
     *
     * @param pPlanStepId         The plan step id
     * @param pPlanStepRecordData Updated plan step record data
     */
    public PlanStepDataObject updatePlanStepRecordData(Long pPlanStepId, List<PlanStepRecordUpdatePojo> pPlanStepRecordData) {
        String methodName = "updatePlanStepRecordData";
        LOG.logInfoEntering(methodName, pPlanStepId);

        // This short transaction only reads the step and its plan and checks update access on the
        // plan. It commits nothing, and all file reading and writing below happens after it has
        // finished.
        Pair<CssPlanDataObject, PlanStepDataObject> pair = this.useTransaction(methodName, transaction -> {
            final PlanStepDataObject step = getDBAccess(transaction).getById(pPlanStepId);
            // A missing step fails here, before any metadata lookup or access to the plan folder.
            if (step == null) {
                throw new FlexRowNotFoundException(pPlanStepId, "Plan Step");
            }
            final CssPlanDataObject plan = new PlanDBAccess(transaction).getById(step.getPlanId());
            new PlanAPI().doPostUpdateAccessCheck(plan);
            return Pair.of(plan, step);
        });
        final CssPlanDataObject plan = pair.getLeft();
        final PlanStepDataObject planStep = pair.getRight();

        // A null or empty update list skips all file work, and the step is returned as read.
        if (FlexCommonUtils.isNotEmpty(pPlanStepRecordData)) {
            // The module step metadata is needed only by PlanXMLWriter when the records are
            // written back.
            final ModuleStep moduleStep = PluginIntegrationFactory.getInstance(plan.getApplicationType()).getMetadata().getModuleStep(planStep.getModuleCode(), planStep.getStepCode());
            final File planDir = ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES).getFolder(planStep.getPlanId());
            // Loads every record of this step from the plan zip, grouped by entity name, so that
            // edits can be applied in memory and the whole set written back at once.
            final Map<String, List<DataRecord>> recordsByEntity = new PlanZIPToDisplayDataRecordParser(new PlanZIP(planDir), plan.getApplicationType()).getDataRecords(planStep.getModuleCode(), planStep.getStepCode());
            boolean recordsModified = false;
            for (PlanStepRecordUpdatePojo recordData : pPlanStepRecordData) {
                if (FlexCommonUtils.isNotEmpty(recordData.getUpdatedFieldValues())) {
                    // Updates without an entity name are matched to the "General" group. Names are
                    // trimmed before lookup, so an entity name of " ORG1 " finds the group "ORG1".
                    String key = "General";
                    if (FlexCommonUtils.isNotEmpty(recordData.getEntityName())) {
                        key = recordData.getEntityName().trim();
                    }
                    List<DataRecord> records = recordsByEntity.get(key);
                    if (FlexCommonUtils.isNotEmpty(records)) {
                        // The update runs on its own line before being combined. Writing
                        // recordsModified || updatePlanStepFieldValues(...) would short-circuit
                        // and skip every later update once one record had changed.
                        boolean valuesUpdated = this.updatePlanStepFieldValues(recordData, records);
                        recordsModified = recordsModified || valuesUpdated;
                    } else {
                        // An entity with no loaded records is only logged at finer level; its
                        // updates are dropped without an error.
                        LOG.logFiner(methodName, "Plan step {0}-{1} records not found for entity {2}", planStep.getModuleCode(), planStep.getStepCode(), key);
                    }
                }
            }

            // The XML is rewritten only when at least one field value was applied. It then
            // includes every entity group from the map, changed or not, together with the step's
            // own filters.
            if (recordsModified) {
                new PlanXMLWriter(plan, moduleStep, planStep.getFilters(), recordsByEntity).write();
            } else {
                LOG.logInfo(methodName, "No plan step records were updated.");
            }
        }

        LOG.logInfoExiting(methodName, planStep);

        // Returns the step object read at the start; this method does not change the step's
        // database row.
        return planStep;
    }

    /**
     * Applies one update to the first record whose identifier matches and returns true only if at
     * least one field value was set or added.
     */
    private boolean updatePlanStepFieldValues(PlanStepRecordUpdatePojo pRecordData, List<DataRecord> pRecords) {
        boolean recordModified = false;

        // When several records share an identifier, findFirst picks the first in list order and
        // the rest stay unchanged. No match yields null, and the method returns false.
        final DataRecord associatedRecord = pRecords.stream()
                .filter(r -> r.getRecordIdentifier().equals(pRecordData.getRecordIdentifier()))
                .findFirst()
                .orElse(null);

        if (associatedRecord != null && FlexCommonUtils.isNotEmpty(pRecordData.getUpdatedFieldValues())) {
            for (Map.Entry<String, Serializable> updatedFieldValue : pRecordData.getUpdatedFieldValues().entrySet()) {
                String fieldCode = updatedFieldValue.getKey();
                Serializable newFieldValue = updatedFieldValue.getValue();
                // Null values, and values whose string form is empty, are skipped, so this path
                // cannot blank out a field. For example, {"NAME": "", "CODE": "X"} applies only
                // CODE and returns true.
                if (newFieldValue != null && FlexCommonUtils.isNotEmpty(newFieldValue.toString())) {
                    DataRecord.DataRecordField field = associatedRecord.getRecordField(fieldCode);
                    if (field != null) {
                        field.setRawValue(newFieldValue);
                    } else {
                        // A field code the record does not yet have is added to it rather than
                        // ignored.
                        associatedRecord.addRecordField(fieldCode, newFieldValue);
                    }
                    recordModified = true;
                }
            }
        }

        return recordModified;
    }

    /**
     * Submits requests for loading one or more plan steps for a single data source
     *
     * @param pPlanId      the plan id
     * @param pSourceId    the data source id
     * @param pSourceType  the data source type
     * @param pSteps       the steps to extract
     * @param pRunOptions  optional input options
     * @param pEntities    key-value pair of entity types and entity name inputs
     * @return CSS Requests to load the steps
     */
    public List<RequestDataObject> submitStepLoadRequest(
            final Long pPlanId,
            final Long pSourceId,
            final PluginDataSourceTypeEnum pSourceType,
            final List<PlanStepDataObject> pSteps,
            final @Nonnull Map<String, Serializable> pRunOptions,
            final @Nullable Map<String, List<String>> pEntities
    ) {
        String methodName = "submitStepLoadRequest";
        LOG.logInfoEntering(methodName, pPlanId, pSourceId, pSteps, pRunOptions, pEntities);

        // A single transaction reads the plan, checks update access and creates one request per
        // step. The commit is reached only after every step's request has been created.
        final List<RequestDataObject> requests = useTransaction(methodName, transaction -> {
            CssPlanDataObject plan = new PlanDBAccess(transaction).getByIdForUpdate(pPlanId);
            new PlanAPI().doPostUpdateAccessCheck(plan);
            // Only environment data sources get the language option, because the display name of
            // the plan language has to be fetched from that environment.
            if (PluginDataSourceTypeEnum.ENVIRONMENT == pSourceType) {
                final String language = plan.getLanguage();
                String nlsLanguage;
                try {
                    // The delegate lambda cannot throw the environment's checked exceptions, so
                    // they are wrapped in FlexRuntimeException and rethrown unchanged by the outer
                    // catch.
                    nlsLanguage = CSSEnvironmentCache.singleton().callWithEnvironmentDelegate(pSourceId, cssEnvironment -> {
                        try {
                            return cssEnvironment.getLanguageDisplayName(plan.getLanguage());
                        } catch (EnvironmentConnectionException | EnvironmentFetchingException pE) {
                            throw new FlexRuntimeException("Unable to get nlsLanguage information for plan request", pE);
                        }
                    });
                } catch (FlexRuntimeException pE) {
                    throw pE;
                }
                // A LANGUAGE option the caller has already given is kept. Otherwise one is added
                // to the caller's own map, which must therefore be mutable, with title set to the
                // display name and value set to the plan's language code. The same map is then
                // shared by every request created below.
                if (!pRunOptions.containsKey(RunOptionEnum.LANGUAGE.name())) {
                    final HashMap<String, String> options = new HashMap<>();
                    options.put("subtitle", null);
                    options.put("title", nlsLanguage);
                    options.put("value", language);
                    pRunOptions.put(RunOptionEnum.LANGUAGE.name(), options);
                }
            }
            List<RequestDataObject> responses = new ArrayList<>();
            // Entities are resolved per step, because each step's metadata decides which entity
            // type, if any, it needs.
            for (PlanStepDataObject step : pSteps) {
                AdhocRequestPojo reqInput = createPlanDataRequest(plan, step, pSourceId, pSourceType, pRunOptions, getRequestEntities(plan.getApplicationType(), pSourceId, pSourceType, step, pEntities));
                responses.add(new RequestDBAccess(transaction).createRequest(reqInput));
            }

            transaction.commit();
            return responses;
        });

        LOG.logInfoExiting(methodName, requests);
        return requests;
    }

    /**
     * Builds the entity input for one step request: an empty map when the step has no entity type,
     * otherwise the step's entity type mapped to its resolved ModuleEntity list.
     */
    private Map<String, List<ModuleEntity>> getRequestEntities(final CSSApplicationTypeEnum pApplicationType, final Long pSourceId, final PluginDataSourceTypeEnum pSourceType, final PlanStepDataObject pStep, final @Nullable Map<String, List<String>> pEntities) {
        final PluginIntegration plugin = PluginIntegrationFactory.getInstance(pApplicationType);
        final ModuleStep step = plugin.getMetadata().getModuleStep(pStep.getModuleCode(), pStep.getStepCode());
        final Map<String, List<ModuleEntity>> reqEntities = new HashMap<>();

        // Steps without an entity type ignore pEntities completely, even when it is null.
        if (step.getEntityType() == null) {
            return reqEntities;
        }

        reqEntities.put(step.getEntityType(), new ArrayList<>());

        // A step with an entity type needs at least one name of that type. For example, a step
        // typed LEDGER with pEntities {"ORG": ["A"]} throws here.
        if (pEntities == null || FlexCommonUtils.isEmpty(pEntities.get(step.getEntityType()))) {
            throw new IllegalArgumentException(String.format("At least one entity of type %s must be passed.", step.getEntityType()));
        }

        List<String> inputEntityNames = pEntities.get(step.getEntityType());

        // Resolve the entity names to ModuleEntity objects
        if (PluginDataSourceTypeEnum.ENVIRONMENT == pSourceType) {
            final List<ModuleEntity> envEntities = this.getEnvironmentModuleEntities(pSourceId, step);

            // The merge function keeps the first entity when the environment returns two with the
            // same name; without it, Collectors.toMap would throw IllegalStateException on the
            // duplicate key.
            final Map<String, ModuleEntity> envEntitiesByName = envEntities.stream()
                    .collect(Collectors.toMap(ModuleEntity::getName, Function.identity(), (existing, duplicate) -> existing));

            // Names keep their input order and input duplicates stay. A name the environment does
            // not know still becomes a ModuleEntity with an empty first argument and that name, so
            // the request is created instead of failing.
            List<ModuleEntity> resolvedEntities = inputEntityNames.stream()
                            .map(name -> envEntitiesByName.getOrDefault(name, new ModuleEntity("", name)))
                            .toList();

            reqEntities.get(step.getEntityType()).addAll(resolvedEntities);

        } else {
            // Other source types have no entity lookup, so each name is wrapped the same way as an
            // unknown environment name above.
            reqEntities.get(step.getEntityType()).addAll(
                    inputEntityNames.stream()
                            .map(e -> new ModuleEntity("", e))
                            .toList()
            );
        }

        return reqEntities;
    }

    /**
     * Fetches all entities of the step's entity type from the environment, using the replacement
     * tokens of a new MetadataTokens. Checked environment exceptions are wrapped because the
     * delegate lambda cannot throw them.
     */
    private List<ModuleEntity> getEnvironmentModuleEntities(Long pEnvironmentId, ModuleStep step) {
        List<ModuleEntity> reqEntities;
        reqEntities = CSSEnvironmentCache.singleton().callWithEnvironmentDelegate(pEnvironmentId, envDelegate -> {
            try {
                return envDelegate.getEntities(step.getEntityTypeObject(), new MetadataTokens().getReplacementTokens());
            } catch (EnvironmentConnectionException | EnvironmentFetchingException pE) {
                throw new FlexRuntimeException("Unable to get entity information for plan request", pE);
            }
        });
        return reqEntities;
    }

    /**
     * Gets plan step data records for the specified step
     *
     * @param pPlanId   the plan id
     * @param pPlanStepId  the plan step instance
     * @param pEntityName the entity name
     * @return the plan step data records requested
     */
    public List<DisplayDataRecord> getPlanStepData(final Long pPlanId, final Long pPlanStepId, final @Nullable String pEntityName) {
        String methodName = "getPlanStepData";
        LOG.logInfoEntering(methodName, pPlanId, pPlanStepId);

        // The plan is read by pPlanId and the step by pPlanStepId. The read access check on the
        // plan runs inside the transaction, before the null checks below.
        final Pair<CssPlanDataObject, PlanStepDataObject> planAndStep = useTransaction(methodName, tran -> {
            final PlanStepDataObject planStep = getDBAccess(tran).getById(pPlanStepId);
            final CssPlanDataObject plan = new PlanDBAccess(tran).getById(pPlanId);
            new PlanAPI().doPostReadAccessCheck(plan);
            return Pair.of(plan, planStep);
        });

        final CssPlanDataObject plan = planAndStep.getLeft();
        final PlanStepDataObject planStep = planAndStep.getRight();

        if (plan == null) {
            throw new FlexRowNotFoundException(pPlanId, "Plan");
        }

        if (planStep == null) {
            throw new FlexRowNotFoundException(pPlanStepId, "Plan Step");
        }

        List<DisplayDataRecord> output;
        // The plan folder is taken from pPlanId, and the step supplies only the module and step
        // codes used to pick records from the zip.
        File planDir = ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES).getFolder(pPlanId);
        try {
            // A null entity name is passed to the parser unchanged.
            output = new PlanZIPToDisplayDataRecordParser(new PlanZIP(planDir), plan.getApplicationType()).getDisplayDataRecords(planStep.getModuleCode(), planStep.getStepCode(), pEntityName);
        } catch (Exception io) {
            throw this.handleException(io);
        }

        LOG.logInfoExiting(methodName);
        return output;
    }

    /**
     * Uploads and parses an Excel Plan file for the given plan and step
     *
     * @param pPlanId        The plan id
     * @param pPlanSteps     The plan step data info, including module-step codes and filters. Note that multiple steps can be uploaded with one file so long as the steps parsed have the same headers.
     * @param pExcelFile     The Excel Plan Data to parse.
     * @return               The count of step records uploaded and written to the plan step XML
     */
    public int uploadPlanStepDataExcelFile(
            final Long pPlanId,
            final List<PlanStepDataObject> pPlanSteps,
            final File pExcelFile
    ) {
        String methodName = "uploadPlanStepDataExcelFile";
        LOG.logInfoEntering(methodName, pPlanId, pPlanSteps, pExcelFile);
        // The first transaction only checks that the plan exists and that the caller may update
        // it. The second one reads the plan again for the upload itself.
        this.useTransaction(methodName, transaction -> {
            CssPlanDataObject plan = new PlanDBAccess(transaction).getById(pPlanId);
            if (plan == null) {
                throw new FlexRowNotFoundException(pPlanId + "", "Plan");
            }
            new PlanAPI().doPostUpdateAccessCheck(plan);
            return null;
        });

        int recordsUploaded = this.useTransaction(methodName, transaction -> {
            CssPlanDataObject plan = new PlanDBAccess(transaction).getById(pPlanId);
            if (plan == null) {
                throw new FlexRowNotFoundException(pPlanId + "", "Plan");
            }
            // The metadata cache comes from the plan's application type, so the module and step
            // codes are looked up in that plugin's metadata.
            MetadataCache cache = PluginIntegrationFactory.getInstance(plan.getApplicationType()).getMetadata();
            // each ModuleStep record will have a different number of records uploaded
            int total = 0;
            // Steps with recursive structure cannot be uploaded from Excel. All steps are checked
            // before any step's plan file is written.
            for (PlanStepDataObject selectedStep : pPlanSteps) {
                ModuleStep step = cache.getModuleStep(selectedStep.getModuleCode(), selectedStep.getStepCode());
                if (MetadataUtils.hasRecursiveStep(step.getBaseTopLevelStepObject())) {
                    throw new FlexValidationException("CSSML-00300", step.getName());
                }
            }
            for (PlanStepDataObject selectedStep : pPlanSteps) {
                ModuleStep step = cache.getModuleStep(selectedStep.getModuleCode(), selectedStep.getStepCode());
                int recordsWritten = this.parseWriteAndMarkStep(transaction, plan, step, selectedStep.getFilters(), pExcelFile);
                // Negative results from a failed write are counted as zero. For example, results
                // of 5, -1 and 3 give a total of 8.
                total += Math.max(recordsWritten, 0);
            }

            // The commit covers the entity registrations and last-loaded updates made for every
            // step. It is reached only if no step threw.
            transaction.commit();

            return total;
        });
        LOG.logInfoExiting(methodName, recordsUploaded);
        return recordsUploaded;
    }

    /**
     * Parses the Excel file for one step, registers new entity names on the plan, writes the step
     * XML and marks the step as loaded. It returns the count reported by the writer, 0 when
     * nothing was parsed, or a negative value when the write failed.
     */
    private int parseWriteAndMarkStep(final FlexTransaction pTransaction, final CssPlanDataObject pPlan, final ModuleStep pStep, List<StepFieldFilterValue> pStepFieldFilters, final File pExcelFile) {
        String methodName = "parseWriteAndMarkStep";
        try {
            LOG.logInfo(methodName, "Reading data for plan {0} step {1}-{2} from file: {3}", pPlan.getName(), pStep.getModuleCode(), pStep.getCode(), pExcelFile);
            // The factory picks a parser for this file and step. The result maps entity name to
            // records, and those keys are reused as entity names during registration.
            Map<String, List<DataRecord>> uploadedRecords = new ExcelFileDataParserFactory(pExcelFile, pStep).get().parse();
            int parsedRecordCount = uploadedRecords.values().stream().mapToInt(List::size).sum();
            // With no parsed records the existing plan data is left untouched, and nothing is
            // registered or marked as loaded.
            if (parsedRecordCount == 0) {
                LOG.logWarning(methodName, "No records were parsed for step {0}-{1}, so not updating the plan data.", pStep.getModuleCode(), pStep.getCode());
                return 0;
            }

            LOG.logInfo(methodName, "Parsed {0} records. Generating XML plan file...", parsedRecordCount);

            // Register any new entity names from the uploaded data before writing the XML
            this.registerNewPlanEntitiesFromUpload(pTransaction, pPlan, pStep, uploadedRecords);

            PlanXMLWriter writer = new PlanXMLWriter(pPlan, pStep, pStepFieldFilters, uploadedRecords);
            // The writer's return value decides the branch below: zero or more means success, and
            // a negative value means the upload failed.
            int recordsWritten = writer.write();

            if (recordsWritten >= 0) {
                // The step id is looked up from the plan and the step codes. If no such step row
                // exists, the file is still written and its count returned, but no last-loaded
                // date is set.
                final Long planStepId = getDBAccess(pTransaction).getPlanStepIdFromModuleAndStepCode(pPlan.getPlanId(), pStep.getModuleCode(), pStep.getCode());
                if (planStepId != null) {
                    getDBAccess(pTransaction).updatePlanLastLoaded(planStepId);
                    LOG.logFiner(methodName, "Successfully uploaded data for plan step {0}-{1}", pStep.getModuleCode(), pStep.getCode());
                }
            } else {
                LOG.logWarning(methodName, "Uploading data for plan step {0}-{1} was unsuccessful.", pStep.getModuleCode(), pStep.getCode());
            }

            return recordsWritten;
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception pE) {
            throw new FlexRuntimeException(pE);
        }
    }

    /**
     * This will return a list of lists, where each inner list contains the plan xml zip file information for loaded steps associated with the plan.
     *
     * @param pPlanIds List of plan ids.
     * @return         List of plan zip entry lists, one per plan that has loaded steps
     */
    public List<List<PlanZipEntryPojo>> getPlanZipEntriesIN(List<Long> pPlanIds) {
        final List<List<PlanZipEntryPojo>> result = new ArrayList<>();
        // A null or empty id list returns an empty list without opening a transaction.
        if (FlexCommonUtils.isEmpty(pPlanIds)) {
            return result;
        }

        String methodName = "getPlanZipEntriesIN";

        // Every plan is checked for existence and read access before any folder is read, so one
        // missing or denied plan fails the whole call.
        this.useTransaction(methodName, transaction -> {
            for (Long planId : pPlanIds) {
                CssPlanDataObject plan = new PlanDBAccess(transaction).getById(planId);
                if (plan == null) {
                    throw new FlexRowNotFoundException(planId, "Plan");
                }
                new PlanAPI().doPostReadAccessCheck(plan);
            }
            return null;
        });

        for (Long planId : pPlanIds) {
            File planDir = ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES).getFolder(planId);
            PlanZIP planZIP = new PlanZIP(planDir);
            // List the module.step pairs from the plan zip
            List<Pair<String, String>> planModuleSteps = planZIP.listModuleSteps();
            final List<PlanZipEntryPojo> planEntries = new ArrayList<>();
            // A plan whose zip lists no steps adds no inner list, so result positions need not
            // match input positions. For example, ids [10, 11, 12] with plan 11 empty give two
            // lists, for plans 10 and 12.
            if (FlexCommonUtils.isNotEmpty(planModuleSteps)) {
                for (Pair<String, String> moduleStep : planModuleSteps) {
                    PlanZipEntryPojo entry = new PlanZipEntryPojo();
                    entry.setPlanId(planId);
                    entry.setModuleCode(moduleStep.getLeft());
                    entry.setStepCode(moduleStep.getRight());
                    planEntries.add(entry);
                }
                result.add(planEntries);
            }
        }

        return result;
    }

    /**
     * Downloads a Plan file to the given OutputStream reference
     *
     * @param pStream        output stream reference
     * @param pFileName      file name to use
     * @param pPlanId        the plan instance
     * @param pPlanSteps     the plan step instances to load
     * @param pFormat        the plan format requested
     */
    public void downloadPlanStepDataFile(final OutputStream pStream, final String pFileName, final Long pPlanId, final List<PlanStepDataObject> pPlanSteps, final PlanDownloadOption pFormat) {
        String methodName = "downloadPlanStepDataFile";
        LOG.logInfoEntering(methodName, pFileName, pPlanId, pPlanSteps, pFormat);

        // This transaction only reads the plan; the read access check follows separately.
        CssPlanDataObject plan = this.useTransaction(methodName, transaction -> {
            return new PlanDBAccess(transaction).getById(pPlanId);
        });

        if (plan == null) {
            throw new FlexRowNotFoundException(pPlanId + "", "Plan");
        }

        // doPostReadAccessCheck reads the plan through FlexTransaction.getCurrent(), so it has to
        // run inside a transaction. It uses only the step's plan id, which is why a new step with
        // just that id set is enough.
        this.useTransaction(methodName, transaction -> {
            PlanStepDataObject planStep = new PlanStepDataObject();
            planStep.setPlanId(pPlanId);
            this.doPostReadAccessCheck(planStep);
            return null;
        });

        PlanDownloadGenerator generator = PlanOutputFactory.get(pFormat, plan, pPlanSteps);
        BufferedOutputStream outputStream = null;
        FileInputStream fis = null;
        try {
            // The generator is validated before any file is produced, so bad input fails before
            // generation work starts.
            generator.validate();
            File excelFile = generator.generate();

            outputStream = new BufferedOutputStream(pStream);
            fis = new FileInputStream(excelFile);
            IOUtils.copy(fis, outputStream);

        } catch (Exception pE) {
            // Any failure from validation, generation or copying is wrapped in an unchecked
            // RuntimeException.
            throw new RuntimeException(pE);
        } finally {
            // Cleanup runs on success and on failure. The buffered wrapper is closed ahead of the
            // caller's stream, so a BufferedOutputStream close can flush its remaining bytes into
            // pStream before pStream itself is closed. The caller's stream is closed here, and the
            // generator's cleanup runs last.
            FlexCommonUtils.close(outputStream);
            FlexCommonUtils.close(fis);
            FlexCommonUtils.close(pStream);
            generator.cleanup();
        }

        LOG.logInfoExiting(methodName);
    }

    /**
     * Parses the uploaded records for entity names and per the step entity type.
     * If any entity names do not already exist in the plan, they will be added.
     *
     * @param transaction     The transaction connection.
     * @param plan            The parent plan.
     * @param step            The step to save records for.
     * @param uploadedRecords The records to parse.
     * @throws SQLException If there are issues updating the plan.
     */
    private void registerNewPlanEntitiesFromUpload(final FlexTransaction transaction, final CssPlanDataObject plan, final ModuleStep step, final Map<String, List<DataRecord>> uploadedRecords) throws SQLException {
        // Nothing is registered when the step has no entity type or no records were uploaded.
        if (FlexCommonUtils.isEmpty(step.getEntityType()) || FlexCommonUtils.isEmpty(uploadedRecords)) {
            return;
        }

        final String entityType = step.getEntityType();
        // The plan's own entity map is changed in place when it exists. A new map is created only
        // when the plan has none.
        Map<String, List<String>> planEntities = plan.getEntities();
        if (planEntities == null) {
            planEntities = new HashMap<>();
        }
        // computeIfAbsent returns the list held in the map, so names added to registeredNames also
        // appear in planEntities.
        List<String> registeredNames = planEntities.computeIfAbsent(entityType, k -> new ArrayList<>());

        boolean updated = false;

        // Upload keys act as entity names. Empty keys are skipped, and the contains check prevents
        // duplicates; for example, registered [A] with keys {A, B, ""} adds only B.
        for (String entityName : uploadedRecords.keySet()) {
            if (FlexCommonUtils.isNotEmpty(entityName) && !registeredNames.contains(entityName)) {
                registeredNames.add(entityName);
                updated = true;
                LOG.logInfo("registerNewPlanEntitiesFromUpload", "Registered new plan entity {0} of type {1} for plan {2}", entityName, entityType, plan.getPlanId());
            }
        }

        // The plan row is written only when a name was added. The map is set on the plan because
        // it may be newly created, then the row is reselected for update, filled from the plan and
        // updated within the caller's transaction.
        if (updated) {
            plan.setEntities(planEntities);
            CssPlanDBRow planRow = CssPlanDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction, plan.getPlanId());
            planRow.fromDataObject(plan);
            planRow.update(transaction);
        }
    }

    /**
     * Create a data object to request a plan step by itself
     *
     * @param pPlan      the plan
     * @param pPlanStep  the plan step to request
     * @param pSourceId  the id of the data source
     * @param pSourceType the data source type
     * @param pRunOptions any input options
     * @param pEntities  the input entities
     * @return the request object created
     */
    private AdhocRequestPojo createPlanDataRequest(final CssPlanDataObject pPlan, final PlanStepDataObject pPlanStep, final Long pSourceId, final PluginDataSourceTypeEnum pSourceType, final @Nullable Map<String, Serializable> pRunOptions, final @Nullable Map<String, List<ModuleEntity>> pEntities) {
        // Builds a PLAN run request for exactly one step and one data source. The source gets sort
        // number 1, the step's filters become standard filters, and the request name is derived
        // from the module and step codes.
        AdhocRequestPojo request = new AdhocRequestPojo();
        request.setPlanId(pPlan.getPlanId());
        request.setRunType(CSSRunTypeEnum.PLAN);
        request.setApplicationType(pPlan.getApplicationType());
        PluginStepInput pluginStep = new PluginStepInput(pPlanStep.getModuleCode(), pPlanStep.getStepCode());
        pluginStep.setStandardFilters(pPlanStep.getFilters());
        request.setSteps(List.of(pluginStep));
        RequestDataSourceDataObject dataSource = new RequestDataSourceDataObject(pSourceId, pSourceType);
        dataSource.setSortNumber(1);
        request.setDataSources(List.of(dataSource));
        request.setName(new PlanLoadRequestName(pPlanStep.getModuleCode(), pPlanStep.getStepCode()).getRequestName());
        request.setEntities(pEntities);
        request.setRunOptions(pRunOptions);
        return request;
    }

    /**
     * A null step passes without any check. Otherwise the owning plan is read in the current
     * transaction and PlanAPI's read check decides access.
     */
    @Override
    protected void doPostReadAccessCheck(final PlanStepDataObject pDataObject) {
        if (pDataObject != null) {
            try {
                CssPlanDataObject plan = new PlanDBAccess(FlexTransaction.getCurrent()).getById(pDataObject.getPlanId());
                new PlanAPI().doPostReadAccessCheck(plan);
            } catch (SQLException pE) {
                throw this.handleException(pE);
            }
        }
    }

    /**
     * The caller needs update access on the owning plan; the plan is read in the current
     * transaction, so this must be called inside one.
     */
    @Override
    protected void doPostUpdateAccessCheck(final PlanStepDataObject pDataObject) {
        try {
            CssPlanDataObject plan = new PlanDBAccess(FlexTransaction.getCurrent()).getById(pDataObject.getPlanId());
            new PlanAPI().doPostUpdateAccessCheck(plan);
        } catch (SQLException pE) {
            throw this.handleException(pE);
        }
    }

    /**
     * Deleting a step uses the plan's update check, so removing a step needs the same rights as
     * changing the plan.
     */
    @Override
    protected void doPostDeleteAccessCheck(final PlanStepDataObject pDataObject) {
        try {
            CssPlanDataObject plan = new PlanDBAccess(FlexTransaction.getCurrent()).getById(pDataObject.getPlanId());
            new PlanAPI().doPostUpdateAccessCheck(plan);
        } catch (SQLException pE) {
            throw this.handleException(pE);
        }
    }
}
