/*
 * Persists requests together with their child input, data-source and security rows, using only the
 * FlexTransaction passed to the constructor. Creation runs validateCreateRequest, which settles
 * the application type and builds the typed input list, then toRequestDataObject,
 * applyFirstSchedule and initializeRequestName. It then inserts the request row, attaches inputs
 * and data sources through ManageChildRows, and ends with manageRequestSecurityAndCheckLicense,
 * which reads those child rows back from the new row. resubmitRequest takes the same insert path
 * from a copy of an earlier request's inputs and sources. For non-administrators, the inherited
 * list and IN queries gain a request read-security clause; other public methods change a status,
 * list READY rows, or write a request's rows into a ZIP stream.
 */
package jaltenix.css.model.jdbc;

import com.fasterxml.jackson.core.JsonProcessingException;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.jdbc.internal.ManageChildRows;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.jdbc.UserPreferenceDBAccess;
import jaltenix.core.security.pojo.FlxUserPreferenceDataObject;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.css.core.common.PluginOperationEnum;
import jaltenix.css.core.common.StatusResult;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.pojo.CSSModule;
import jaltenix.css.core.metadata.pojo.CSSModuleSummary;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.enums.CSSRequestStatusEnum;
import jaltenix.css.model.enums.RequestInputEnum;
import jaltenix.css.model.enums.RequestTriggerTypeEnum;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.jdbc.entities.CssPlanMigrationDBRow;
import jaltenix.css.model.jdbc.entities.EnvironmentDBRow;
import jaltenix.css.model.jdbc.entities.ModuleDBRow;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionDBRow;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionScopeDBRow;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.model.jdbc.entities.RequestInputDBRow;
import jaltenix.css.model.jdbc.entities.RequestOutputDBRow;
import jaltenix.css.model.jdbc.entities.RequestSecurityDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;
import jaltenix.css.model.jdbc.generated.queries.plugin.PluginModulesQuery;
import jaltenix.css.model.jdbc.generated.queries.plugin.PluginModulesQueryResultRow;
import jaltenix.css.model.plan.PlanZIP;
import jaltenix.css.model.plan.PlanZipEntityRecordValidator;
import jaltenix.css.model.plan.TemporaryPlansFolder;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.AdhocRequestPojo;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.LicenseDetails;
import jaltenix.css.model.pojo.MigrationRequestPojo;
import jaltenix.css.model.pojo.PlanBasedRequestPojo;
import jaltenix.css.model.pojo.ProcessRequestPojo;
import jaltenix.css.model.pojo.RequestCreatePojo;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;
import jaltenix.css.model.pojo.RequestInputDataObject;
import jaltenix.css.model.pojo.RequestOutputDataObject;
import jaltenix.css.model.pojo.ResubmitRequestInput;
import jaltenix.css.model.pojo.ResubmitRequestStepBehavior;
import jaltenix.css.model.schedule.ScheduleCalculatorUtil;
import jaltenix.css.model.schedule.ScheduleProcessRequestInputPojo;
import jaltenix.css.model.schedule.ScheduleRunOptionResolver;
import jaltenix.css.model.security.CSSAccessChecker;
import jaltenix.css.model.security.CSSSecurityConstants;
import jaltenix.css.model.security.CSSSecurityManager;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.css.model.utils.CSSMetadataUtils;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.plugin.input.PluginStepMigrationInput;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.OutputDocumentType;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexDateTimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONObject;

/**
 * This is a custom CRUD handler for the Request object with dependent Input records.
 */
public class RequestDBAccess
        extends
        FlexCrudDBAccess<RequestDataObject, RequestDBRow, Long>
{

    /**
     * Shared logger; every method logs under its own method name string, so log lines can be
     * traced back to the step that wrote them.
     */
    private static final FlexLogger LOG = FlexLogger.getLogger(RequestDBAccess.class.getName());
    /**
     * Second-precision stamp appended to generated request names; removeSuffixFromName recognises
     * exactly this shape so a reused name can be stamped again.
     */
    private static final String DATE_SUFFIX_FORMAT = "dd-MMM-yyyy HH:mm:ss";
    /**
     * Same stamp with milliseconds; because it ends in ".SSS", its last four characters are a dot
     * and three digits, which initializeRequestName appends when a name collides.
     */
    private static final String DATE_SUFFIX_WITH_MILLIS_FORMAT = "dd-MMM-yyyy HH:mm:ss.SSS";
    /**
     * Every query and insert in this class goes through getTransaction(), so all rows written by
     * one call share this transaction.
     */
    public RequestDBAccess(final FlexTransaction pFlexTransaction)
    {
        super(pFlexTransaction);
    }

    /**
     * Binds the inherited CRUD operations to the request table definition.
     */
    @Override
    protected FlexDBTable<RequestDBRow> getTableDef()
    {
        return RequestDBRow.getTableDef();
    }

    /**
     * The request id is the key the base class uses for get, update and delete by id.
     */
    @Override
    protected Long getId(RequestDataObject pDataObject)
    {
        return pDataObject.getRequestId();
    }

    /**
     * Index of the REQUESTID column, matching the Long key type of this accessor.
     */
    @Override
    protected int getPrimaryKeyAttributeIndex()
    {
        return RequestDBRow.REQUESTID_INDEX;
    }

    /**
     * Formats the current moment in the JVM default time zone and prefixes a single space, so the
     * result can be appended directly; callers here trim it and add it as its own name part
     * instead.
     */
    private String getRequestNameDateSuffix(boolean pWithMillis) {
        return " " + FlexDateTimeUtils.dateToString(
                new Date(),
                pWithMillis ? DATE_SUFFIX_WITH_MILLIS_FORMAT : DATE_SUFFIX_FORMAT,
                TimeZone.getDefault()
        );
    }

    /**
     * Returns the name without one trailing date stamp, or an empty string (never null) for null
     * or empty input, so callers can treat the result as a name part.
     */
    public static String removeSuffixFromName(String pName) {
        if (FlexCommonUtils.isNotEmpty(pName)) {
            // Regex to remove the date suffix pattern: " - yyyy-MM-dd HH:mm:ss.SSS"
            pName = pName.replaceAll("\\s-\\s\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2}\\.\\d{3}$", "");

            //Regex to remove the date suffix pattern: "dd-MMM-yyyy HH:mm:ss" with optional ".SSS"
            pName = pName.replaceAll("\\s\\d{2}-[A-Za-z]{3}-\\d{4}\\s\\d{2}:\\d{2}:\\d{2}(\\.\\d{3})?$", "");
            // A name made only of a stamp with its leading space comes back as an empty string.
            return pName;
        }

        // An empty result rather than null keeps the later join free of a null part.
        return "";
    }

    /**
     * Builds the final request name from ordered parts and writes it back onto pRequest. A
     * supplied name is reused without its old stamp; otherwise the base is the process definition
     * name, else the plan migration name, else the first step's module name plus "Configuration",
     * followed by environment names. A fresh stamp always ends the name. For example, parts
     * [module name, "Configuration", env name, stamp] join into one space-separated name; if an
     * equal name is already stored, ".SSS" is appended.
     */
    protected void initializeRequestName(
            RequestDataObject pRequest,
            List<RequestInputDataObject> pInputs,
            List<RequestDataSourceDataObject> pSources) throws SQLException
    {
        String methodName = "initializeRequestName";

        // This is the name from the caller; resubmitRequest passes either the original request's
        // name or the override name.
        String name = pRequest.getName();

        List<String> parts = new ArrayList<>();
        LOG.logInfo(methodName,"Request name {0}", name);
        // When a name is supplied, environment names are not added again, because the environment
        // step sits inside the else branch.
        if (FlexCommonUtils.isNotEmpty(name)) {
            // strip off any date suffix
            parts.add(removeSuffixFromName(name));
        } else {
            // Process definition is checked before plan migration, so a request carrying both ids
            // is named after the process definition.
            if (pRequest.getProcessDefinitionId() != null) {
                // Read with selectByPrimaryKeyForUpdate, so the definition row stays locked in
                // this transaction until it ends.
                ProcessDefinitionDBRow processRow = ProcessDefinitionDBRow
                        .getTableDef()
                        .selectByPrimaryKeyForUpdate(
                                getTransaction(),
                                pRequest.getProcessDefinitionId());
                parts.add(processRow.getName());
            } else if (pRequest.getPlanMigrationId() != null) {
                // Used only when there is no process definition id; the migration row's name
                // becomes the base part.
                CssPlanMigrationDBRow migRow = CssPlanMigrationDBRow
                        .getTableDef()
                        .selectByPrimaryKeyForUpdate(
                                getTransaction(),
                                pRequest.getPlanMigrationId());
                parts.add(migRow.getName());
            } else {
                // 1. Module Names
                try {
                    // Ad hoc and plan-based requests name themselves from their steps, so a
                    // missing RUN_STEPS input fails here with a missing-input error even though
                    // only the name needs it.
                    RequestInputDataObject stepsInputDataObject = pInputs.stream()
                            .filter(i -> i.getCode() == RequestInputEnum.RUN_STEPS).findFirst()
                            .orElseThrow(() -> new FlexMissingRequiredInputException("Steps"));
                    RequestInputJSONMapper mapper = new RequestInputJSONMapper();
                    // JSON parse errors raise JsonProcessingException, which the catch below turns
                    // into FlexFrameworkException.
                    List<PluginStepInput> steps = mapper.fromJSONPluginStepInputs(stepsInputDataObject.getInputData());
                    // Only the first step's module code is used; with an empty step list no module
                    // part is added, but "Configuration" still is.
                    if (FlexCommonUtils.isNotEmpty(steps)) {
                        String moduleCode = steps.get(0).getModuleCode();
                        // Module summaries come from the plugin metadata for the request's
                        // application type; if none has a matching code, no module name part is
                        // added.
                        List<CSSModuleSummary> cssModules = PluginIntegrationFactory
                                .getInstance(pRequest.getApplicationType())
                                .getMetadata()
                                .getModuleSummaries();
                        for (CSSModuleSummary summary : cssModules) {
                            if (moduleCode.equals(summary.getCode())) {
                                parts.add(summary.getName());
                                break;
                            }
                        }
                    }
                } catch (JsonProcessingException pE) {
                    // Wraps the checked JSON error so callers only see the framework exception
                    // type.
                    throw new FlexFrameworkException(pE);
                }

                // 2. Configuration
                parts.add("Configuration");
            }

            // 3. Environment
            if (pSources != null) {
            	// Sorts the caller's list in place by sort number, so environment parts appear in
            	// that order; validateCreateRequest has already replaced the pojo's list with a
            	// new ArrayList, and resubmitRequest passes the list it loaded, so the list is
            	// mutable here.
            	pSources.sort(Comparator.comparing(RequestDataSourceDataObject::getSortNumber));
                for (RequestDataSourceDataObject ds : pSources) {
                    // Only environment sources add a name part; baseline and other source types
                    // are skipped.
                    if (ds.getSourceType() == PluginDataSourceTypeEnum.ENVIRONMENT) {
                        // Each environment row is locked for update and its display name is
                        // appended in sort order.
                        EnvironmentDBRow env = EnvironmentDBRow.getTableDef()
                                .selectByPrimaryKeyForUpdate(getTransaction(), ds.getSourceId());
                        parts.add(env.getName());
                    }
                }
            }
        }

        // 4. Date/time stamp
        parts.add(getRequestNameDateSuffix(false).trim());

        // Joins all collected parts into one string with a space separator; the stamp added just
        // before is always the last part.
        name = FlexCommonUtils.toString(parts, " ", false);

        // Exact match on the full stamped name, so only a request created within the same second
        // with the same parts collides.
        FlexDBQueryCriteria crit = RequestDBRow.getTableDef().createQueryCriteria();
        crit.andEqual(RequestDBRow.NAME_INDEX, name);

        // If there exists another request with the same name, add more specific suffix (with millis)
        RequestDBRow existingRequest = RequestDBRow.getTableDef().selectOne(getTransaction(), crit);
        if (existingRequest != null) {
            // A new Date is formatted with milliseconds for the extra suffix.
            String dateSuffixWithMillis = getRequestNameDateSuffix(true).trim();

            // Takes the last four characters of the millisecond stamp, a dot and three digits, so
            // a name ending in "HH:mm:ss" ends in "HH:mm:ss.123" after this step when the millis
            // are 123.
            name = name.concat(dateSuffixWithMillis.substring(dateSuffixWithMillis.length() - 4)); // Add only three digits at the end
        }

        LOG.logInfo(methodName,"Adjusted request name {0}", name);

        // Trimmed before storing, so an empty leading part cannot leave a leading space.
        pRequest.setName(name.trim());
    }

    /**
     * Create a new request
     *
     * @param pPojo Object to create a Data Object from
     * @throws java.sql.SQLException if an underlying DB exception occurs
     */
    public RequestDataObject createRequest(RequestCreatePojo pPojo) throws SQLException
    {
        // Step order matters: validation sets the pojo's application type and data-source copy
        // that the next steps read, the schedule and name must be set before insert, and security
        // runs last because it reads child rows.
        String methodName = "createRequest";
        LOG.logFinerEntering(methodName, pPojo);

        // Returns the typed inputs built from the pojo; the same list is scheduled, used for
        // naming and then stored as child rows.
        List<RequestInputDataObject> inputs = validateCreateRequest(pPojo);
        // Reads the application type from the pojo after validateCreateRequest has replaced it
        // with the resolved type.
        RequestDataObject inputRequestDataObject = toRequestDataObject(pPojo);
        // May switch status to SCHEDULED and set the first run time before the row is inserted.
        applyFirstSchedule(inputs, inputRequestDataObject);
        // Needs the inputs (for RUN_STEPS) and the data sources (for environment names) before
        // anything is inserted.
        initializeRequestName(inputRequestDataObject, inputs, pPojo.getDataSources());

        // The request id is needed by the self-reference below, the child rows and the security
        // rows.
        RequestDBRow createdRequestRow = RequestDBRow.getTableDef().createNewRow(getTransaction());
        createdRequestRow.fromDataObject(inputRequestDataObject);
        createdRequestRow.insert(getTransaction());

        //Pending SCHEDULED request - first scheduled run. Set origin id to self.
        if (CSSRequestStatusEnum.SCHEDULED.name()
                .equals(createdRequestRow.getRequestStatus()) && createdRequestRow.getOriginRequestId() == null) {
            // The first scheduled run uses its own id as the origin, which only exists after
            // insert, so a second update is needed.
            createdRequestRow.setOriginRequestId(createdRequestRow.getRequestId());
            createdRequestRow.update(getTransaction());
        }

        // Attaches the inputs to the new parent row, using the input id column as the existence
        // check attribute.
        ManageChildRows<RequestDataObject, RequestInputDataObject, RequestDBRow, RequestInputDBRow> util =
                new ManageChildRows<>(createdRequestRow.getRequestInputJoinDef());
        util.setParentRow(createdRequestRow);
        util.setChildExistCheckAttributeIndex(RequestInputDBRow.REQUESTINPUTID_INDEX);
        util.setChildExistCheckAttributeName(RequestInputDBRow.REQUESTINPUTID_NAME);
        // Must run before the security step, which reads the run steps from getRequestInputDBRows
        // on this row.
        util.manageChildRows(getTransaction(), inputs, false);

        // Data sources are optional; with none, no data-source rows are written and the security
        // step finds no environments.
        if (pPojo.getDataSources() != null) {
            ManageChildRows<RequestDataObject, RequestDataSourceDataObject, RequestDBRow, RequestDataSourceDBRow> dsUtil =
                    new ManageChildRows<>(createdRequestRow.getRequestDataSourceJoinDef());
            dsUtil.setParentRow(createdRequestRow);
            dsUtil.setChildExistCheckAttributeIndex(RequestDataSourceDBRow.REQUESTDATASOURCEID_INDEX);
            dsUtil.setChildExistCheckAttributeName(RequestDataSourceDBRow.REQUESTDATASOURCEID_NAME);
            dsUtil.manageChildRows(getTransaction(), pPojo.getDataSources(), false);
        }

        // Fails the whole creation if the license is expired, a module is unlicensed, or the
        // current user lacks access.
        manageRequestSecurityAndCheckLicense(createdRequestRow);

        // The returned data object is built from the inserted row, so it carries the generated id
        // and the final name and status.
        RequestDataObject createdRequest = createdRequestRow.toDataObject();

        LOG.logFinerExiting(methodName, createdRequest);
        return createdRequest;
    }

    /**
     * Maps module code to module id for one application type. Collectors.toMap throws
     * IllegalStateException when two rows share a code and NullPointerException when a module id
     * is null.
     */
    private Map<String, Long> getModuleDetails(String pApplicationType) throws SQLException {
        String methodName = "getModuleDetails";
        LOG.logFinerEntering(methodName, pApplicationType);

        PluginModulesQuery q = new PluginModulesQuery();
        q.createQueryCriteria()
                .andEqual(PluginModulesQueryResultRow.APPLICATIONTYPE_INDEX, pApplicationType);
        // All rows for the application type are loaded with one query and turned into a map for
        // lookup by code.
        List<PluginModulesQueryResultRow> rows = q.selectAll(getTransaction(), -1);
        Map<String, Long> modules = rows.stream()
                .collect(Collectors.toMap(
                        PluginModulesQueryResultRow::getCode,
                        PluginModulesQueryResultRow::getModuleId
                        )
                );

        LOG.logFinerExiting(methodName, modules);
        return modules;
    }

    /**
     * Returns the display name for a module id: null for a null id or an unknown row, otherwise
     * the plugin metadata name, falling back to the stored code when the metadata has no such
     * module.
     */
    public String getModuleName(Long pModuleId, String pApplicationType) throws SQLException {
        //get the module
        if(pModuleId == null) {
            return null;
        }
        ModuleDBRow moduleRow = ModuleDBRow
                .getTableDef()
                .selectByPrimaryKey(getTransaction(), pModuleId);
        if (moduleRow == null) {
            return null;
        }
        //get the module from the plugin meta data cache
        CSSModule module = PluginIntegrationFactory.getInstance(CSSApplicationTypeEnum.valueOf(pApplicationType))
                .getMetadata().getModule(moduleRow.getCode());
        return module != null ? module.getName() : moduleRow.getCode();
    }

    /**
     * Runs after the request and its children are inserted. It checks the license expiry, checks
     * that every step module is licensed, gathers module and environment ids, checks access for
     * non-administrators and writes one security row per object. Finally it checks access to the
     * owning plan or process definition. Any thrown exception stops the operation before the
     * method returns.
     */
    protected void manageRequestSecurityAndCheckLicense(RequestDBRow createdRequestRow) throws SQLException {
        String methodName = "manageRequestSecurityAndCheckLicense";
        LOG.logInfoEntering(methodName);

        // First - check the expiration date
        LicenseDetails licenseDetails = LicenseCache.singleton().getLicense();
        // A null expiry date means no expiry check; otherwise any moment after the expiry date
        // rejects the request.
        if (licenseDetails.getExpiryDate() != null && new Date().after(licenseDetails.getExpiryDate())) {
            throw new FlexAPIException("CSSML-10016");
        }

        // Licensed module codes for the request's application type; each step's module code must
        // appear in this list.
        List<String> licensedModules = LicenseCache.singleton().getLicensedModules(
                CSSApplicationTypeEnum.valueOf(createdRequestRow.getApplicationType()));

        // Object type to id set; sets remove duplicates, so a module used by several steps gets
        // one security row.
        Map<CSSSecurityObjectType, Set<Long>> reqSecurity = new HashMap<>();

        Set<Long> moduleIds = new HashSet<>();
        reqSecurity.put(CSSSecurityObjectType.MODULE, moduleIds);

        //get modules
        RequestInputJSONMapper mapper = new RequestInputJSONMapper();
        // The step list comes from the input rows already stored for this request row.
        List<PluginStepInput> pluginStepInputs = mapper.getRunSteps(createdRequestRow.getRequestInputDBRows());
        Map<String, Long> modules = getModuleDetails(createdRequestRow.getApplicationType());
        // get the module id from input steps
        for (PluginStepInput si : pluginStepInputs) {
            LOG.logInfo(methodName, "Consider module {0} for security checks.", si.getModuleCode());
            Long modId = modules.get(si.getModuleCode());
            moduleIds.add(modId);

            // Checked per step, so the first unlicensed module code ends the loop with an error
            // naming that code.
            if (!licensedModules.contains(si.getModuleCode())) {
                throw new FlexAPIException("CSSML-10017", si.getModuleCode());
            }
        }

        Set<Long> envIds = new HashSet<>();
        reqSecurity.put(CSSSecurityObjectType.ENVIRONMENT, envIds);
        //get environment and baseline
        for (RequestDataSourceDBRow dsRow : createdRequestRow.getRequestDataSourceDBRows()) {
            // An environment source adds its own id.
            if (PluginDataSourceTypeEnum.ENVIRONMENT.name().equals(dsRow.getSourceType())) {
                LOG.logInfo(methodName, "Request Source contains environment {0}", dsRow.getSourceId());
                envIds.add(dsRow.getSourceId());
            } else if (PluginDataSourceTypeEnum.BASELINE_REQUEST.name().equals(dsRow.getSourceType())) {
                // Collect the environments recorded in the baseline request's security rows
                FlexDBQueryCriteria c = RequestSecurityDBRow.getTableDef().createQueryCriteria();
                c.andEqual(RequestSecurityDBRow.REQUESTID_INDEX, dsRow.getSourceId());
                c.andEqual(RequestSecurityDBRow.OBJECTTYPE_INDEX, CSSSecurityObjectType.ENVIRONMENT.name());
                List<RequestSecurityDBRow> baselineSecurityRows = RequestSecurityDBRow.getTableDef().selectAll(getTransaction(), c);
                for (RequestSecurityDBRow baselineSecurityRow : baselineSecurityRows) {
                    LOG.logInfo(methodName, "Request baseline source {0} contains environment {1}", dsRow.getSourceId(), baselineSecurityRow.getObjectId());
                    envIds.add(baselineSecurityRow.getObjectId());
                }
            }
        }

        // Access checks and row inserts happen together per object, so a failed check stops before
        // later objects are written.
        for (Map.Entry<CSSSecurityObjectType, Set<Long>> entry : reqSecurity.entrySet()) {
            for (Long objectId : entry.getValue()) {
                LOG.logInfo(methodName, "Request Security for {0} - Object {1}-{2}",
                        createdRequestRow.getRequestId(), entry.getKey().name(), objectId);
                // Administrators skip every check but still get security rows written below.
                if (!new CSSSecurityManager().isAdministrator()) {
                    if (CSSSecurityObjectType.ENVIRONMENT == entry.getKey()) {
                        // For environments, a MIGRATION run needs migrate access and any other run
                        // type needs report access.
                        if(CSSRunTypeEnum.MIGRATION.name().equals(createdRequestRow.getRunType())) {
                            // environment check for migrate access
                            CSSAccessChecker.checkMigrateAccess(entry.getKey().getFlexSecurityObjectType(),
                                    objectId);
                        } else {
                            CSSAccessChecker.checkReportAccess(entry.getKey().getFlexSecurityObjectType(),
                                    objectId);
                        }
                    } else if (CSSSecurityObjectType.MODULE == entry.getKey()) {
                        //throws an exception if fails
                        CSSAccessChecker.checkModuleReadAccess(objectId, getModuleName(objectId, createdRequestRow.getApplicationType()));
                    } else {
                        CSSAccessChecker.checkReadAccess(entry.getKey().getFlexSecurityObjectType(),
                                objectId);
                    }

                }

                // These rows are what updateRequestStatus checks again and what a later baseline
                // source reads its environment ids from.
                RequestSecurityDBRow secRow = RequestSecurityDBRow.getTableDef().createNewRow(getTransaction());
                secRow.setRequestId(createdRequestRow.getRequestId());
                secRow.setObjectType(entry.getKey().name());
                secRow.setObjectId(objectId);
                secRow.insert(getTransaction());
            }
        }

        // check access to plan or process definition.
        if (!new CSSSecurityManager().isAdministrator()) {
            // Only MIGRATION and PLAN run types check the plan; other run types check the process
            // definition when one is set, and otherwise check nothing here.
            if (CSSRunTypeEnum.MIGRATION.name().equals(createdRequestRow.getRunType()) || CSSRunTypeEnum.PLAN.name().equals(createdRequestRow.getRunType())) {
                CssPlanDBRow planRow = CssPlanDBRow
                        .getTableDef()
                        .selectByPrimaryKeyForUpdate(
                                getTransaction(),
                                createdRequestRow.getPlanId());
                // The current user's internal id is compared with the owner id on the locked plan
                // row.
                Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();

                // areNotEqual being false means the ids match, so the plan owner skips the plan
                // read check.
                if (!FlexCommonUtils.areNotEqual(currentUserId, planRow.getOwnerId())) {
                    // owner - skip access check
                } else {
                    CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN,
                            createdRequestRow.getPlanId());
                }
            } else if (createdRequestRow.getProcessDefinitionId() != null) {
                ProcessDefinitionDBRow processRow = ProcessDefinitionDBRow
                        .getTableDef()
                        .selectByPrimaryKeyForUpdate(
                                getTransaction(),
                                createdRequestRow.getProcessDefinitionId());
                Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();

                // Same owner rule as for plans: the owner of the process definition skips the read
                // check.
                if (!FlexCommonUtils.areNotEqual(currentUserId, processRow.getOwnerId() )) {
                    // owner - skip access check
                } else {
                    CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PROCESS_DEFINITION,
                            createdRequestRow.getProcessDefinitionId());
                }
            }
        }

        LOG.logInfoExiting(methodName);
    }

    /**
     * Creates a new READY, MANUAL request for the current user from an earlier one, copying plan
     * and process ids, inputs and data sources. The original's schedule is dropped, and migration
     * steps may be cut down to the ones not yet successful. The copy then gets a new name stamp,
     * its own child rows and fresh security and license checks.
     */
    public RequestDataObject resubmitRequest(ResubmitRequestInput pInput) throws SQLException {
        String methodName = "resubmitRequest";
        LOG.logInfoEntering(methodName, pInput);

        // Loads and locks the original; its run type and application type decide the later
        // branches.
        RequestDataObject originalRequest = this.getByIdForUpdate(pInput.getOriginalRequestId());
        RequestDataObject newRequest = new RequestDataObject();
        newRequest.setApplicationType(originalRequest.getApplicationType());
        newRequest.setRunType(originalRequest.getRunType());
        newRequest.setRequestedByUserId(getCurrentUserId());
        newRequest.setRequestedOn(getCurrentTimestamp());
        newRequest.setRequestStatus(CSSRequestStatusEnum.READY);
        newRequest.setTriggerType(RequestTriggerTypeEnum.MANUAL);
        newRequest.setProcessDefinitionId(originalRequest.getProcessDefinitionId());
        // The original name still carries its stamp; initializeRequestName strips it and adds a
        // new one.
        newRequest.setName(originalRequest.getName());
        newRequest.setPlanId(originalRequest.getPlanId());
        newRequest.setPlanMigrationId(originalRequest.getPlanMigrationId());

        // Inputs and data sources are carried over from the original request.

        List<RequestInputDataObject> inputs = new RequestInputDBAccess(getTransaction()).getRequestInputsByRequestId(pInput.getOriginalRequestId());

        // Only migration runs with a behavior other than ALL are trimmed; ALL resubmits every
        // step.
        if (pInput.getResubmitStepBehavior() != ResubmitRequestStepBehavior.ALL
                && originalRequest.getRunType() == CSSRunTypeEnum.MIGRATION) {
            // Runs before the ids are cleared below, because
            // removeSuccessfulMigrationStepsFromInput reads outputs by the input's request id.
            inputs.stream()
                    .filter(i -> i.getCode() == RequestInputEnum.MIGRATION_STEPS)
                    .findFirst()
                    .ifPresent(requestInput -> removeSuccessfulMigrationStepsFromInput(requestInput, pInput.getResubmitStepBehavior()));
        }
        // Without a SCHEDULE input the copy is never scheduled; applyFirstSchedule is not called
        // on this path anyway.
        inputs.removeIf(i -> i.getCode() == RequestInputEnum.SCHEDULE); // Remove SCHEDULE input from original request
        inputs.forEach(input -> {
            // Clearing both ids makes the child helper treat each input as new for the new
            // request.
            input.setRequestId(null);
            input.setRequestInputId(null);
            if (RequestInputEnum.RUN_OPTIONS == input.getCode()) {
                // Stored run options are sanitized against the current defaults and valid codes
                // for the application type, so codes no longer valid are dropped.
                input.setInputData(getSanitizedRunOptionInputData(input.getInputData(), 
                                                                  originalRequest.getApplicationType()));
            }
        });

        List<RequestDataSourceDataObject> dataSources = new RequestDataSourceDBAccess(getTransaction())
                .getRequestDataSourcesByRequestId(pInput.getOriginalRequestId());
        // Data-source ids are cleared for the same reason as input ids.
        dataSources.forEach(dataSource -> {
            dataSource.setRequestId(null);
            dataSource.setRequestDataSourceId(null);
        });

        // A supplied override name replaces the original's; it is stamped the same way.
        if (FlexCommonUtils.isNotEmpty(pInput.getRequestName())) {
            newRequest.setName(pInput.getRequestName());
        }

        // Because the name is never empty here, the environment names are not added again.
        initializeRequestName(newRequest, inputs, dataSources);

        // The insert path matches createRequest, except no SCHEDULED origin update is needed since
        // the status stays READY.
        RequestDBRow createdRequestRow = RequestDBRow.getTableDef().createNewRow(getTransaction());
        createdRequestRow.fromDataObject(newRequest);
        createdRequestRow.insert(getTransaction());

        ManageChildRows<RequestDataObject, RequestInputDataObject, RequestDBRow, RequestInputDBRow> util =
                new ManageChildRows<>(createdRequestRow.getRequestInputJoinDef());
        util.setParentRow(createdRequestRow);
        util.setChildExistCheckAttributeIndex(RequestInputDBRow.REQUESTINPUTID_INDEX);
        util.setChildExistCheckAttributeName(RequestInputDBRow.REQUESTINPUTID_NAME);
        util.manageChildRows(getTransaction(), inputs, false);

        ManageChildRows<RequestDataObject, RequestDataSourceDataObject, RequestDBRow, RequestDataSourceDBRow> dsUtil =
                new ManageChildRows<>(createdRequestRow.getRequestDataSourceJoinDef());
        dsUtil.setParentRow(createdRequestRow);
        dsUtil.setChildExistCheckAttributeIndex(RequestDataSourceDBRow.REQUESTDATASOURCEID_INDEX);
        dsUtil.setChildExistCheckAttributeName(RequestDataSourceDBRow.REQUESTDATASOURCEID_NAME);
        // Data sources are always attached here; an original with none gives an empty list.
        dsUtil.manageChildRows(getTransaction(), dataSources, false);

        // Checks run for the current user, not the original requester, so a user without access
        // cannot resubmit another user's request.
        manageRequestSecurityAndCheckLicense(createdRequestRow);

        RequestDataObject createdRequest = createdRequestRow.toDataObject();

        LOG.logInfoExiting(methodName);
        return createdRequest;
    }

    /**
     * Replaces the MIGRATION_STEPS input data with only the steps the behavior selects. It reads
     * the original request's STEP_STATUS output, a JSON object keyed by each step's
     * MigrationStepResultKey string. A step with no result entry is always kept; otherwise
     * pStepBehavior.evaluate decides. If there is no STEP_STATUS output, the input is left
     * unchanged.
     */
    private void removeSuccessfulMigrationStepsFromInput(RequestInputDataObject pStepsInput,
                                                         ResubmitRequestStepBehavior pStepBehavior) {
        String methodName = "removeSuccessfulMigrationStepsFromInput";
        LOG.logFinestEntering(methodName, pStepBehavior);
        RequestInputJSONMapper mapper = new RequestInputJSONMapper();

        try {
            // Outputs are looked up by the input's request id, which still holds the original
            // request's id at this point.
            PaginatedResponse<RequestOutputDataObject> originalRequestOutputs = new RequestOutputDBAccess(
                    getTransaction())
                    .getDataObjectsByQueryAndOrderCriteria(
                            RequestOutputDBRow.getTableDef()
                                    .createQueryCriteria()
                                    .andEqual(RequestOutputDBRow.REQUESTID_INDEX, pStepsInput.getRequestId()),
                            null, null);

            // Only the first output with code STEP_STATUS is used.
            Optional<RequestOutputDataObject> migrationStatuses = originalRequestOutputs.getItems()
                    .stream()
                    .filter(o -> o.getCode().equals("STEP_STATUS"))
                    .findFirst();

            if (migrationStatuses.isPresent()) {
                JSONObject statusJson = new JSONObject(migrationStatuses.get().getOutputData());
                List<PluginStepMigrationInput> inputMigrationSteps = mapper
                        .fromJSONMigrationInputs(pStepsInput.getInputData());
                List<PluginStepMigrationInput> unsuccessfulSteps = inputMigrationSteps.stream()
                        .filter(s -> {
                            String statusKey = new StatusResult.MigrationStepResultKey(
                                    s.getModuleCode(),
                                    s.getModuleStepCode(),
                                    s.getEntityName())
                                    .toString();
                            // optJSONObject returns null when the key is absent or its value is
                            // not a JSON object, which makes the step count as not yet run.
                            JSONObject result = statusJson.optJSONObject(statusKey);
                            if (result == null) {
                                return true;
                            }
                            return pStepBehavior.evaluate(result);
                        })
                        .toList();

                LOG.logInfo(methodName, "Found {0} unsuccessful steps from the {1} total steps",
                            unsuccessfulSteps.size(), inputMigrationSteps.size());

                // If every step is filtered out there is nothing to resubmit, so a validation
                // error naming the behavior is thrown instead of creating an empty request.
                if (FlexCommonUtils.isEmpty(unsuccessfulSteps)) {
                    throw new FlexValidationException("CSSML-00214",
                            pStepBehavior.getDisplayName());
                }

                // The input object is changed in place, so the caller's inputs list picks up the
                // trimmed steps.
                pStepsInput.setInputData(mapper.toJsonMigrationSteps(unsuccessfulSteps));
            }
        } catch (FlexValidationException e) {
            // Validation errors pass through unwrapped so their code reaches the caller; anything
            // else, including JSON and SQL errors, becomes a RuntimeException.
            throw e;
        } catch (Exception pE) {
            throw new RuntimeException(pE);
        }

        LOG.logFinestExiting(methodName);
    }

    /**
     * Builds the typed input list for one request subtype. Ad hoc requests supply steps, options,
     * entities and an optional schedule directly. Process requests copy the definition's scope
     * rows. Migration and plan-based requests are delegated to their own builders. Any other
     * subtype gets an empty list.
     */
    private List<RequestInputDataObject> getInputsFromCreatePojo(RequestCreatePojo pInput)
            throws SQLException {
        String methodName = "getInputsFromCreatePojo";
        LOG.logFinerEntering(methodName, pInput);

        List<RequestInputDataObject> inputs = new ArrayList<>();

        if (pInput instanceof AdhocRequestPojo adhocRequest) {
            try {
                RequestInputJSONMapper mapper = new RequestInputJSONMapper();

                RequestInputDataObject stepsInput = new RequestInputDataObject();
                stepsInput.setCode(RequestInputEnum.RUN_STEPS);
                String json = mapper.toJsonPluginStepInputs(adhocRequest.getSteps());
                // Steps are required: an empty JSON result from the steps list raises a
                // missing-input error.
                if (!FlexCommonUtils.isNotEmpty(json)) {
                    throw new FlexMissingRequiredInputException("Steps");
                }
                stepsInput.setInputData(json);
                inputs.add(stepsInput);

                RequestInputDataObject optionsInput = new RequestInputDataObject();
                optionsInput.setCode(RequestInputEnum.RUN_OPTIONS);
                // Options are sanitized first, so codes that are not valid are dropped before
                // serialisation.
                json = mapper.toJsonRunOptions(getSanitizedRunOptions(adhocRequest.getRunOptions(),
                                                                      pInput.getApplicationType()));
                // Options and entities are added only when their JSON is non-empty; steps are the
                // only required input.
                if (FlexCommonUtils.isNotEmpty(json)) {
                    optionsInput.setInputData(json);
                    inputs.add(optionsInput);
                }

                RequestInputDataObject entitiesInput = new RequestInputDataObject();
                entitiesInput.setCode(RequestInputEnum.RUN_ENTITIES);
                json = mapper.toJsonEntities(adhocRequest.getEntities());
                if (FlexCommonUtils.isNotEmpty(json)) {
                    entitiesInput.setInputData(json);
                    inputs.add(entitiesInput);
                }

                // A schedule input is written only when the ad hoc pojo carries one.
                if (adhocRequest.getProcessSchedule() != null) {
                    RequestInputDataObject scheduleInput = new RequestInputDataObject();
                    scheduleInput.setCode(RequestInputEnum.SCHEDULE);
                    scheduleInput.setInputData(mapper.toJsonSchedule(adhocRequest.getProcessSchedule()));
                    inputs.add(scheduleInput);
                }
            } catch (JsonProcessingException pE) {
                throw new FlexFrameworkException(pE);
            }
        } else if (pInput instanceof ProcessRequestPojo processRequestPojo) {
            Long processDefinitionId = processRequestPojo.getProcessDefinitionId();

                // Each scope row of the locked definition becomes one input;
                // RequestInputEnum.valueOf throws IllegalArgumentException for a scope code with
                // no matching constant.
                ProcessDefinitionDBRow defRow = ProcessDefinitionDBRow
                        .getTableDef()
                        .selectByPrimaryKeyForUpdate(getTransaction(), processDefinitionId);
                for (ProcessDefinitionScopeDBRow scope : defRow.getProcessDefinitionScopeDBRows()) {
                    RequestInputEnum inputType = RequestInputEnum.valueOf(scope.getCode());
                    RequestInputDataObject input = new RequestInputDataObject();
                    input.setCode(inputType);

                    if (RequestInputEnum.RUN_STEPS == inputType) {
                        // An empty RUN_STEPS scope fails; otherwise its data is copied by the last
                        // branch.
                        if (FlexCommonUtils.isEmpty(scope.getScopeData())) {
                            throw new FlexMissingRequiredInputException("Steps");
                        }
                    }

                    // Run options are not copied verbatim; they are merged with runtime options
                    // and user preferences, then sanitized.
                    if (RequestInputEnum.RUN_OPTIONS == inputType) {
                        //this is a special case
                        input.setInputData(getRunOptionDataForProcessDefinitionRequest(scope.getScopeData(), processRequestPojo.getRunOptions(),
                                                                                       pInput.getApplicationType()));
                    } else if (RequestInputEnum.SCHEDULE == inputType) {
                        // An empty schedule scope adds no SCHEDULE input, so the request is not
                        // scheduled from the definition.
                        if (FlexCommonUtils.isEmpty(scope.getScopeData())) {
                            continue;
                        } else {
                            input.setInputData(scope.getScopeData());
                        }
                    } else {
                        input.setInputData(scope.getScopeData());
                    }

                    // Use JSON data as stored in the process definition scope
                    inputs.add(input);
                }

            // Set schedule specification
            if (processRequestPojo.getProcessSchedule() != null) {
                // A runtime schedule replaces any schedule taken from the definition, so at most
                // one SCHEDULE input remains.
                RequestInputJSONMapper mapper = new RequestInputJSONMapper();
                // Overwrite definition scope's schedule
                inputs.removeIf(i -> i.getCode() == RequestInputEnum.SCHEDULE);

                RequestInputDataObject scheduleFromPojo = new RequestInputDataObject();
                scheduleFromPojo.setCode(RequestInputEnum.SCHEDULE);
                scheduleFromPojo.setInputData(mapper.toJsonSchedule(processRequestPojo.getProcessSchedule()));
                inputs.add(scheduleFromPojo);
            }
        } else if (pInput instanceof MigrationRequestPojo migrationRequest) {
            // Replaces the empty list with the migration builder's result.
            inputs = getInputsFromMigrationRequestPojo(migrationRequest);

        } else if (pInput instanceof PlanBasedRequestPojo planBasedRequest) {
            // Replaces the empty list with the plan-based builder's result.
            inputs = getInputsFromPlanBasedRequestPojo(planBasedRequest);
        }

        LOG.logFinerExiting(methodName, inputs);
        return inputs;
    }

    /**
     * Plan-based requests get their steps, options and entities from
     * PlanBasedRequestDBAccess.buildPlanRequest, then follow the ad hoc input rules without a
     * schedule input.
     */
    private List<RequestInputDataObject> getInputsFromPlanBasedRequestPojo(PlanBasedRequestPojo pInput)
            throws SQLException {
        PlanBasedRequestDBAccess builder = new PlanBasedRequestDBAccess(getTransaction());
        PlanBasedRequestDBAccess.BuildPlanRequestInputs built = builder.buildPlanRequest(pInput);

        List<RequestInputDataObject> inputs = new ArrayList<>();
        try {
            RequestInputJSONMapper mapper = new RequestInputJSONMapper();

            RequestInputDataObject stepsInput = new RequestInputDataObject();
            stepsInput.setCode(RequestInputEnum.RUN_STEPS);
            String json = mapper.toJsonPluginStepInputs(built.runSteps());
            // As for ad hoc requests, an empty steps JSON is a missing-input error.
            if (!FlexCommonUtils.isNotEmpty(json)) {
                throw new FlexMissingRequiredInputException("Steps");
            }
            stepsInput.setInputData(json);
            inputs.add(stepsInput);

            RequestInputDataObject optionsInput = new RequestInputDataObject();
            optionsInput.setCode(RequestInputEnum.RUN_OPTIONS);
            // Built run options are sanitized the same way as ad hoc ones.
            json = mapper.toJsonRunOptions(getSanitizedRunOptions(built.runOptions(),
                                                                  pInput.getApplicationType()));
            if (FlexCommonUtils.isNotEmpty(json)) {
                optionsInput.setInputData(json);
                inputs.add(optionsInput);
            }

            RequestInputDataObject entitiesInput = new RequestInputDataObject();
            entitiesInput.setCode(RequestInputEnum.RUN_ENTITIES);
            json = mapper.toJsonEntities(built.runEntities());
            if (FlexCommonUtils.isNotEmpty(json)) {
                entitiesInput.setInputData(json);
                inputs.add(entitiesInput);
            }

        } catch (JsonProcessingException pE) {
            throw new FlexFrameworkException(pE);
        }

        return inputs;
    }

    /**
     * Builds migration inputs: required MIGRATION_STEPS, optional MIGRATION_PROPERTIES and
     * RUN_OPTIONS. The plan's ZIP is checked for each step before any input is built.
     */
    private List<RequestInputDataObject> getInputsFromMigrationRequestPojo(MigrationRequestPojo migrationRequest)
            throws SQLException
    {
        List<RequestInputDataObject> inputs = new ArrayList<>();

        try {
            RequestInputJSONMapper mapper = new RequestInputJSONMapper();
            // Empty steps are rejected before any artifact or metadata lookup.
            if (FlexCommonUtils.isEmpty(migrationRequest.getSteps())) {
                throw new FlexMissingRequiredInputException("Steps");
            }


            // Throws if a step's XML or entity data is missing from the plan files.
            validatePlanDataExists(migrationRequest);

            RequestInputDataObject migrationStepsInput = new RequestInputDataObject();
            migrationStepsInput.setCode(RequestInputEnum.MIGRATION_STEPS);
            migrationStepsInput.setInputData(mapper.toJsonMigrationSteps(migrationRequest.getSteps()));
            inputs.add(migrationStepsInput);

            if (FlexCommonUtils.isNotEmpty(migrationRequest.getProperties())) {
                RequestInputDataObject migrationPropertiesInput = new RequestInputDataObject();
                migrationPropertiesInput.setCode(RequestInputEnum.MIGRATION_PROPERTIES);
                migrationPropertiesInput
                        .setInputData(mapper.toJsonMigrationProperties(migrationRequest.getProperties()));
                inputs.add(migrationPropertiesInput);
            }

            // The plan row is locked; its application type and language drive the run options.
            CssPlanDBRow planRow = CssPlanDBRow.getTableDef()
                    .selectByPrimaryKeyForUpdate(getTransaction(), migrationRequest.getPlanId());

            RequestInputDataObject optionsInput = new RequestInputDataObject();
            optionsInput.setCode(RequestInputEnum.RUN_OPTIONS);
            Map<String, Serializable> planOptions = new HashMap<>();
            // Apply the default run options for the plan's application type
            planOptions.putAll(getSanitizedRunOptions(Map.of(), CSSApplicationTypeEnum.valueOf(planRow.getApplicationType())));
            // Load language
            planOptions.put(RunOptionEnum.LANGUAGE.name(), planRow.getLanguage());
            // LANGUAGE is added after sanitization, so it is kept whether or not it is a listed
            // run option code.
            optionsInput.setInputData(mapper.toJsonRunOptions(planOptions));
            inputs.add(optionsInput);
        } catch (JsonProcessingException pE) {
            throw new FlexFrameworkException(pE);
        }

        return inputs;
    }

    /**
     * Ensure the Plan zip file exists for the request, and if the Migration steps include an
     * Entity Details, it exists in the file too.
     *
     * @param migrationRequest migration request data
     * @throws SQLException
     */
    public void validatePlanDataExists(MigrationRequestPojo migrationRequest) throws SQLException {
        String methodName = "validatePlanDataExists";
        LOG.logFinerEntering(methodName, migrationRequest);

        List<PluginStepMigrationInput> steps = migrationRequest.getSteps();
        // Repeated here because this method is public and may be called without the builder's
        // check.
        if (FlexCommonUtils.isEmpty(steps)) {
            throw new FlexMissingRequiredInputException("Steps");
        }

        File planDir = ArtifactRepositoryIntegrationFactory.singleton()
                .getDefault()
                .getInteraction(ArtifactRepositoryInteractionType.PLAN_FILES)
                .getFolder(migrationRequest.getPlanId());

        PlanZIP planZIP = new PlanZIP(planDir);

        CssPlanDataObject planData = new PlanDBAccess(getTransaction()).getByIdForUpdate(migrationRequest.getPlanId());

        MetadataCache metadataCache = PluginIntegrationFactory.getInstance(planData.getApplicationType()).getMetadata();

        assertEachStepXmlListedInPlanZip(planZIP, steps, metadataCache);
        assertEntitySlicesPresentInPlanZip(planZIP, planData, steps, metadataCache);

        LOG.logFinerExiting(methodName, migrationRequest);
    }

    /**
     * Each step needs a ZIP entry named from its codes, for example module "M1" and step "S2" need
     * "M1-S2.xml". All missing steps are collected and reported together by their module and step
     * display names.
     */
    private void assertEachStepXmlListedInPlanZip(PlanZIP planZIP, List<PluginStepMigrationInput> steps, MetadataCache metadataCache) {
        String methodName = "assertEachStepXmlListedInPlanZip";
        LOG.logFinerEntering(methodName, planZIP, steps, metadataCache);

        // The ZIP entry list is read once and reused for every step.
        List<String> zipEntryNames = planZIP.list();

        List<String> missingSteps = new ArrayList<>();
        for (PluginStepMigrationInput step : steps) {
            String entryName = String.format("%s-%s.xml", step.getModuleCode(), step.getModuleStepCode());
            if (!zipEntryNames.contains(entryName)) {
                CSSModule module = metadataCache.getModule(step.getModuleCode());
                ModuleStep moduleStep = metadataCache.getModuleStep(step.getModuleCode(), step.getModuleStepCode());

                missingSteps.add(String.format("%s-%s", module.getName(), moduleStep.getName()));
            }
        }

        if (FlexCommonUtils.isNotEmpty(missingSteps)) {
            throw new FlexAPIException("CSSML-32801", String.join(", ", missingSteps));
        }

        LOG.logFinerExiting(methodName);
    }

    /**
     * Groups entity names by module and step and asks the validator once per group which entities
     * have no data in the plan. For example, steps (M1,S1,E1), (M1,S1,E2) and (M2,S1,no entity)
     * make one group M1/S1 with [E1, E2]. Missing entities from all groups are reported in one
     * error.
     */
    private void assertEntitySlicesPresentInPlanZip(PlanZIP planZIP, CssPlanDataObject planData, List<PluginStepMigrationInput> steps, MetadataCache metadataCache) {
        String methodName = "assertEntitySlicesPresentInPlanZip";
        LOG.logFinerEntering(methodName, planZIP, steps, metadataCache);

        PlanZipEntityRecordValidator parser = new PlanZipEntityRecordValidator(planZIP,
                planData.getApplicationType(),
                metadataCache);

        List<String> missingSteps = new ArrayList<>();

        // Group the entity names to look for by module code + step code.
        Map<Pair<String,String>, List<String>> stepsByModuleStep = new LinkedHashMap<>();
        for (PluginStepMigrationInput step : steps) {
            String entityName = step.getEntityName();
            if(FlexCommonUtils.isEmpty(entityName)) {
                continue; // Steps without an entity are covered by the step XML check.
            }
            stepsByModuleStep.computeIfAbsent(Pair.of(step.getModuleCode(), step.getModuleStepCode()), k-> new ArrayList<>()).add(entityName);
        }

        TemporaryPlansFolder planStepXmlFolder = null;
        try {
            // The temporary folder is created only when at least one step names an entity.
            if(FlexCommonUtils.isNotEmpty(stepsByModuleStep)) {
                planStepXmlFolder = new TemporaryPlansFolder();
                for (Map.Entry<Pair<String, String>, List<String>> byStep : stepsByModuleStep.entrySet()) {
                    Pair<String, String> moduleStep = byStep.getKey();
                    List<String> entityNames = byStep.getValue();
                    try {
                        // Returns the entity names from the list that were not found; any
                        // exception it throws becomes FlexAPIException with a fixed code, keeping
                        // the cause.
                        List<String> tempMissingEntities = parser.hasEntityDataInPlan(moduleStep.getLeft(), moduleStep.getRight(), entityNames, planStepXmlFolder);
                        if (FlexCommonUtils.isNotEmpty(tempMissingEntities)) {
                            CSSModule module = metadataCache.getModule(moduleStep.getLeft());
                            ModuleStep moduleStepMeta = metadataCache.getModuleStep(moduleStep.getLeft(), moduleStep.getRight());
                            for (String missingEntity : tempMissingEntities) {
                                // Each missing entity is reported as "module - step : entity"
                                // using display names.
                                missingSteps.add(String.format("%s-%s : %s", module.getName(), moduleStepMeta.getName(), missingEntity));
                            }
                        }
                    } catch (Exception pE) {
                        throw new FlexAPIException(pE, "CSSML-32802");
                    }
                }
            }
        } finally {
            // Cleaned in finally, so the temporary folder is removed even when validation throws.
            if(planStepXmlFolder != null) {
                planStepXmlFolder.clean();
            }
        }

        // Reported only after the folder is cleaned, with the same error code as the step XML
        // check.
        if (FlexCommonUtils.isNotEmpty(missingSteps)) {
            throw new FlexAPIException("CSSML-32801", String.join(", ", missingSteps));
        }

        LOG.logFinerExiting(methodName);
    }

    /**
     * Combines the run options of the process definition scope with the runtime run options and the
     * user default preferences that are not run options.
     * @param pProcessRunOptionScopeData Run Option Scope data from the Process Definition
     * @param pRuntimeRunOptions Run Option overrides from the runtime
     * @param pApplicationType CSS Application Type
     * @return Sanitized run option data as JSON
     * @throws SQLException
     */
    private String getRunOptionDataForProcessDefinitionRequest(final String pProcessRunOptionScopeData,
                                                               final Map<String, Serializable> pRuntimeRunOptions,
                                                               CSSApplicationTypeEnum pApplicationType) throws SQLException {
        // Merge order, later wins: definition scope options, then runtime options, then user
        // default preferences whose codes are not run options. Defaults then fill in, and
        // sanitization drops invalid codes. For example, scope OUTPUT_FORMAT=A with runtime
        // OUTPUT_FORMAT=B gives B; a preference for a run option code is ignored.
        String methodName = "getRunOptionDataForProcessDefinitionRequest";
        LOG.logFinerEntering(methodName, pProcessRunOptionScopeData, pApplicationType);

        String refinedRunOptionData = "";

        try {
            RequestInputJSONMapper mapper = new RequestInputJSONMapper();
            
            //get run options defined in process definition
            Map<String, Serializable> definedRunOptionsMap = mapper.fromJSONRunOptions(pProcessRunOptionScopeData);
            
            //get run options that were defined at runtime
            if (FlexCommonUtils.isNotEmpty(pRuntimeRunOptions)) {
                definedRunOptionsMap.putAll(pRuntimeRunOptions);
            }

            //get the user default preferences
            FlxUserPreferenceDataObject userPreferenceObj = new UserPreferenceDBAccess(getTransaction())
                    .getUserPreferenceByKey(String.format("css.%s.Defaults", pApplicationType.name()),
                                            ApplicationOwnerEnum.CSS.name());

            // Without a stored preference value, only scope and runtime options are merged.
            if (userPreferenceObj != null && FlexCommonUtils.isNotEmpty(userPreferenceObj.getFdUserPrefValue())) {
                //skip preferences whose code is a run option code
                Set<String>runOptionCodes = getValidRunOptionCodes(pApplicationType);
                String preferenceValueJson = userPreferenceObj.getFdUserPrefValue();
                Map<String, Serializable>preferenceMap = mapper.fromJSONRunOptions(preferenceValueJson);
                preferenceMap.forEach((prefCode, prefValue) -> {
                    // Preferences may not override run options; they only add codes outside the
                    // run option set.
                    if (!runOptionCodes.contains(prefCode)) {
                        definedRunOptionsMap.put(prefCode, prefValue);
                    }
                });
            }
            
            // Set missing/null run options to defaults and filter out invalid run options
            Map<String, Serializable> sanitizedRunOptionsMap = getSanitizedRunOptions(definedRunOptionsMap,
                                                                                      pApplicationType);
            //finally convert map to json string
            refinedRunOptionData = mapper.toJsonRunOptions(sanitizedRunOptionsMap);

        } catch (JsonProcessingException jpe) {
            throw new FlexFrameworkException(jpe);
        }

        LOG.logFinerExiting(methodName, refinedRunOptionData);
        return refinedRunOptionData;
    }
    
    /**
     * Accepts run option codes and user preference codes; used to filter incoming options.
     */
    private Set<String> getValidRunOptionAndPreferenceCodes(CSSApplicationTypeEnum pApplicationType) {
        return new HashSet<>(CSSMetadataUtils.getRunOptionAndUserPreferenceCodes(pApplicationType).keySet());
    }
    
    /**
     * Run option codes only; used to stop preferences from overriding run options.
     */
    private Set<String> getValidRunOptionCodes(CSSApplicationTypeEnum pApplicationType) {
        return new HashSet<>(CSSMetadataUtils.getRunOptionCodes(pApplicationType).keySet());
    }
    
    /**
     * Sanitize the RunOption map to venture against any invalid codes or null/blanks codes
     * by eliminating them and replacing with default values.
     * @param pRunOptions Run Options
     * @param pApplicationType Application the run option corresponds to
     */
    private Map<String, Serializable> getSanitizedRunOptions(
            final Map<String, Serializable> pRunOptions, final CSSApplicationTypeEnum pApplicationType) {
        //set default values
        Map<String, Serializable> sanitizedRunOptions = 
                CSSMetadataUtils.getUserPluginPreferences(pApplicationType);

        // Null or empty input returns the defaults unchanged.
        if (FlexCommonUtils.isNotEmpty(pRunOptions)) {
            Set<String> validRunOptions = getValidRunOptionAndPreferenceCodes(pApplicationType);

            for (Map.Entry<String, Serializable> entry : pRunOptions.entrySet()) {
                // Accept all CONFIG_ prefixed run options.
                if (validRunOptions.contains(entry.getKey()) || entry.getKey().startsWith("CONFIG_")) {
                    // Accepted entries overwrite the default for the same key, including with a
                    // null value.
                    sanitizedRunOptions.put(entry.getKey(), entry.getValue());
                }
            }
        }

        return sanitizedRunOptions;
    }
    
    /**
     * Sanitize the RunOption Data String to venture against any invalid codes or null/blanks codes
     * by eliminating them and replacing with default values
     * @param pOriginalInputData Run Option Data string
     * @param pApplicationType Application the run option corresponds to
     */
    private String getSanitizedRunOptionInputData(String pOriginalInputData,
                                                  CSSApplicationTypeEnum pApplicationType) {

        try {

            // Round trip: parse the stored JSON, sanitize for the application type, serialise
            // again; JSON errors become FlexFrameworkException.
            RequestInputJSONMapper mapper = new RequestInputJSONMapper();
            Map<String, Serializable> sanitizedRunOptions = getSanitizedRunOptions(mapper.fromJSONRunOptions(pOriginalInputData),
                                                                                   pApplicationType);
            return mapper.toJsonRunOptions(sanitizedRunOptions);
        } catch (JsonProcessingException pE) {
            throw new FlexFrameworkException(pE);
        }
    }

    /**
     * Copies the common pojo fields and sets READY and MANUAL; applyFirstSchedule may later switch
     * to SCHEDULED. Process requests set only the definition id, ad hoc requests only the plan id,
     * and migration and plan-based requests set both the plan and plan migration ids.
     */
    private RequestDataObject toRequestDataObject(RequestCreatePojo pPojo) {
        RequestDataObject dobj = new RequestDataObject();
        dobj.setApplicationType(pPojo.getApplicationType());
        dobj.setRunType(pPojo.getRunType());
        dobj.setRequestedByUserId(getCurrentUserId());
        dobj.setRequestedOn(getCurrentTimestamp());
        dobj.setRequestStatus(CSSRequestStatusEnum.READY);
        dobj.setTriggerType(RequestTriggerTypeEnum.MANUAL);
        dobj.setName(pPojo.getName());

        if (pPojo instanceof ProcessRequestPojo processRequestPojo) {
            dobj.setProcessDefinitionId(processRequestPojo.getProcessDefinitionId());
        } else if(pPojo instanceof AdhocRequestPojo adhocRequestPojo) {
            dobj.setPlanId(adhocRequestPojo.getPlanId());
        } else if(pPojo instanceof MigrationRequestPojo migRequestPojo) {
            dobj.setPlanId(migRequestPojo.getPlanId());
            dobj.setPlanMigrationId(migRequestPojo.getPlanMigrationId());
        } else if (pPojo instanceof PlanBasedRequestPojo planBasedRequestPojo) {
            dobj.setPlanId(planBasedRequestPojo.getPlanId());
            dobj.setPlanMigrationId(planBasedRequestPojo.getPlanMigrationId());
        }

        return dobj;
    }

    /**
     * Resolves the application type, builds the inputs, checks the run type and output format and
     * checks the migration plugin. It then copies the data sources and checks environment types.
     * It returns the inputs for createRequest to store.
     */
    private List<RequestInputDataObject> validateCreateRequest(RequestCreatePojo pPojo)
            throws SQLException
    {
        String methodName = "validateCreateRequest";
        LOG.logFinerEntering(methodName, pPojo);

        if (pPojo == null ) {
            throw new FlexMissingRequiredInputException("Request");
        }

        // Resolve the authoritative application type from the most specific source for this request flow.
        // A process definition, when present, always wins. Otherwise a plan or migration plan can provide
        // the application type for plan-based requests. When none of those exist, fall back to the value
        // carried on the request pojo itself.
        CSSApplicationTypeEnum expectedApplicationType = null;
        String applicationTypeSourceLabel = null;

        // A process request without a definition id falls to the else branch, where
        // getRequestPlanId returns null for it and the pojo's own type is used.
        if (pPojo instanceof ProcessRequestPojo processRequest && processRequest.getProcessDefinitionId() != null) {
            ProcessDefinitionDBRow process = ProcessDefinitionDBRow.getTableDef()
                    .selectByPrimaryKeyForUpdate(getTransaction(), processRequest.getProcessDefinitionId());
            expectedApplicationType = CSSApplicationTypeEnum.valueOf(process.getApplicationType());
            applicationTypeSourceLabel = "process";
        } else {
            Long planId = getRequestPlanId(pPojo);
            if (planId != null) {
                // The plan row is locked; its type outranks whatever type the pojo carries.
                CssPlanDBRow plan = CssPlanDBRow.getTableDef()
                        .selectByPrimaryKeyForUpdate(getTransaction(), planId);
                expectedApplicationType = CSSApplicationTypeEnum.valueOf(plan.getApplicationType());
                // The label names the type's source in the environment mismatch error.
                applicationTypeSourceLabel = pPojo instanceof MigrationRequestPojo ? "plan migration" : "plan";
            } else if (pPojo.getApplicationType() != null) {
                expectedApplicationType = pPojo.getApplicationType();
                applicationTypeSourceLabel = "request";
            }
        }

        // Propagate authoritative type to the pojo so output formats and plugin resolution use it.
        if (expectedApplicationType != null) {
            // Written back before building inputs, so run option sanitization and defaults use the
            // resolved type.
            pPojo.setApplicationType(expectedApplicationType);
        }

        // Inputs are built before the run type check, so input errors are reported ahead of a
        // missing run type.
        List<RequestInputDataObject> inputs = getInputsFromCreatePojo(pPojo);

        if (pPojo.getRunType() == null) {
            throw new FlexMissingRequiredInputException("RunType");
        }

        // BASELINE, PLAN and MIGRATION skip the output format check; every other run type must
        // have run options with an OUTPUT_FORMAT.
        if (pPojo.getRunType() == CSSRunTypeEnum.BASELINE
                || pPojo.getRunType() == CSSRunTypeEnum.PLAN
                || pPojo.getRunType() == CSSRunTypeEnum.MIGRATION) {
            // these run types are not checked for an output format
        } else {
            RequestInputDataObject runOptionsInputDataObject = inputs.stream().filter(
                    input -> input.getCode() == RequestInputEnum.RUN_OPTIONS)
                    .findFirst().orElseThrow(() -> new FlexMissingRequiredInputException("Run Options"));

            // optString returns an empty string when OUTPUT_FORMAT is absent, which gives the
            // missing-input error below.
            JSONObject jo = new JSONObject(runOptionsInputDataObject.getInputData());
            String outputformatString = jo.optString("OUTPUT_FORMAT");
            if (FlexCommonUtils.isEmpty(outputformatString)) {
                throw new FlexMissingRequiredInputException("Output Format");
            }
            // valueOf throws IllegalArgumentException for a format name with no matching document
            // type; a known type must still be accepted by the run type.
            OutputDocumentType outputType = OutputDocumentType.valueOf(outputformatString);
            pPojo.getRunType().verifyAcceptableOutputFormat(outputType);
        }

        if (pPojo.getRunType() == CSSRunTypeEnum.MIGRATION) {
            // Migration needs an active plugin for the application type that has a MIGRATION
            // implementation class.
            PluginDBAccess accessor = new PluginDBAccess(getTransaction());

            if (accessor.getActivePluginDetails(pPojo.getApplicationType())
                    .getPluginImplClassName(PluginOperationEnum.MIGRATION) == null) {
                throw new FlexAPIException("CSSML-01012",
                                           PluginOperationEnum.MIGRATION.getDisplayName(),
                                           pPojo.getApplicationType().getDisplayName());
            }
        }

        // Environment check for Request Data Sources.
        // Datasources may be absent, so guard against null.
        pPojo.setDataSources(pPojo.getDataSources() == null ? null : new ArrayList<>(pPojo.getDataSources()));
        // The environment type check is skipped when no type could be resolved from process, plan
        // or pojo.
        if (expectedApplicationType != null) {
            validateEnvironmentApplicationTypes(pPojo.getDataSources(), expectedApplicationType,
                    applicationTypeSourceLabel);
        }

        LOG.logFinerExiting(methodName);
        return inputs;
    }

    /**
     * Update Request Status
     *
     * @param pRequestId request id
     * @param pRequestStatusEnum request status
     * @return the updated DataObject
     * @throws SQLException if an underlying DB exception occurs
     */
    public RequestDataObject updateRequestStatus(final Long pRequestId, final CSSRequestStatusEnum pRequestStatusEnum)
            throws SQLException {
        // Locks the request row, checks access for non-administrators, and stores the new status.
        // Each stored security row is checked with migrate access for MIGRATION runs and report
        // access otherwise, so a user who lost access to any linked object cannot change the
        // status.
        String methodName = "updateRequestStatus";
        LOG.logFinerEntering(methodName, pRequestId, pRequestStatusEnum);

        RequestDBRow row = RequestDBRow.getTableDef()
                .selectByPrimaryKeyForUpdate(getTransaction(), pRequestId);

        if (!new CSSSecurityManager().isAdministrator()) {
            // Row-level read access is checked before the per-object checks.
            row.checkReadAccess(getTransaction());
            row.getRequestSecurityDBRows().forEach(requestSecurityRow -> {
                if (CSSRunTypeEnum.MIGRATION.name().equals(row.getRunType())) {
                    // check access for migrate
                    CSSAccessChecker.checkMigrateAccess(
                            CSSSecurityObjectType.valueOf(requestSecurityRow.getObjectType())
                                    .getFlexSecurityObjectType(),
                            requestSecurityRow.getObjectId());
                } else {
                    CSSAccessChecker.checkReportAccess(
                            CSSSecurityObjectType.valueOf(requestSecurityRow.getObjectType())
                                    .getFlexSecurityObjectType(),
                            requestSecurityRow.getObjectId());
                }
            });
        }

        // The enum name is stored as the status string, matching how the READY and SCHEDULED
        // comparisons read it.
        row.setRequestStatus(pRequestStatusEnum.name());
        row.update(getTransaction());
        RequestDataObject dataObject = row.toDataObject();

        LOG.logFinerExiting(methodName);
        return dataObject;
    }

    /**
     * When a request is created with schedule specification, register the first run time.
     *
     * @param pInputs List of input data objects
     * @param pRequestDobj Request data object to save should be set to SCHEDULED if schedule
     *             specification input exists.
     */
    private void applyFirstSchedule(List<RequestInputDataObject> pInputs, RequestDataObject pRequestDobj) {
        // Only the first SCHEDULE input counts, and only if its data is non-empty. The zone comes
        // from the RUN_OPTIONS JSON, with null passed when there are no run options. The first
        // fire time is stored as an instant-based Timestamp and the status becomes SCHEDULED;
        // without a schedule the data object is left unchanged.
        String methodName = "applyFirstSchedule";
        LOG.logFinerEntering(methodName, pInputs, pRequestDobj);

        ScheduleProcessRequestInputPojo spec = pInputs.stream()
                .filter(i -> i.getCode() == RequestInputEnum.SCHEDULE)
                .findFirst()
                .filter(i -> !FlexCommonUtils.isEmpty(i.getInputData()))
                .map(i -> new RequestInputJSONMapper().getProcessSchedule(i.getInputData()))
                .orElse(null);

        if (spec != null) {
            // Capture zone from matching RUN_OPTIONS input, if present.
            RequestInputDataObject runOptions = pInputs.stream()
                    .filter(i -> i.getCode() == RequestInputEnum.RUN_OPTIONS)
                    .findFirst()
                    .orElse(null);
            // The zone affects how the schedule is evaluated; the stored Timestamp itself is an
            // instant.
            ZoneId scheduleZone = ScheduleRunOptionResolver
                    .getScheduleZoneFromRunOptionsJson(runOptions == null ? null : runOptions.getInputData());

            // Calculate first scheduled fire time
            ZonedDateTime firstFire = ScheduleCalculatorUtil.firstScheduledFire(spec, scheduleZone);

            pRequestDobj.setRequestStatus(CSSRequestStatusEnum.SCHEDULED);
            pRequestDobj.setScheduleRunTime(Timestamp.from(firstFire.toInstant()));
            pRequestDobj.setTriggerType(RequestTriggerTypeEnum.MANUAL);
        }

        LOG.logFinerExiting(methodName);
    }

    /**
     * Get list of requests ready for processing.
     *
     * @return list of requests row entities
     * @throws java.sql.SQLException if an underlying DB exception occurs
     */
    public List<RequestDBRow> getReadyRequestRows() throws SQLException {
        // Returns every READY row, with no read-security clause added.
        String methodName = "getReadyRequestRows";
        LOG.logFinerEntering(methodName);

        FlexDBQueryCriteria criteria = RequestDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(RequestDBRow.REQUESTSTATUS_INDEX, CSSRequestStatusEnum.READY.name());

        List<RequestDBRow> rows = RequestDBRow.getTableDef().selectAll(getTransaction(), criteria, -1);
        LOG.logFinerExiting(methodName, rows);
        return rows;
    }

    @Override
    public PaginatedResponse<RequestDataObject> getDataObjectsByQueryAndOrderCriteria(
            FlexDBQueryCriteria pQueryCriteria,
            FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput)
            throws SQLException
    {
        // Non-administrators always get the read-security clause; a null criteria is replaced with
        // a new one so the clause can be added.
        if (!new CSSSecurityManager().isAdministrator()) { 
            if (pQueryCriteria == null) {
                pQueryCriteria = getTableDef().createQueryCriteria();
            }

            ((CSSDBQueryCriteria) pQueryCriteria).addRequestReadSecurityClause();
        }

        return super.getDataObjectsByQueryAndOrderCriteria(pQueryCriteria, pOrderByCriteria, pPageInput);
    }

    @Override
    public List<RequestDataObject> getDataObjectsIN(List<Long> pKeys, @Nullable FlexDBQueryCriteria pAdditionalCriteria)
            throws SQLException
    {
        // Same rule as the list query: IN lookups by key are filtered for non-administrators too.
        if (!new CSSSecurityManager().isAdministrator()) {
            if (pAdditionalCriteria == null) {
                pAdditionalCriteria = getTableDef().createQueryCriteria();
            }

            ((CSSDBQueryCriteria) pAdditionalCriteria).addRequestReadSecurityClause();
        }
        return super.getDataObjectsIN(pKeys, pAdditionalCriteria);
    }

    /**
     * Maps output code to output data for one request; a null id returns an empty map, and for
     * duplicate codes the last row read wins.
     */
    public Map<String, String> getRequestOutputsByRequestId(Long pRequestId) throws SQLException{
        String methodName = "getRequestOutputsByRequestId";
        LOG.logFinerEntering(methodName, pRequestId);
        Map<String, String>outputs = new HashMap<>();
        if (pRequestId != null) {
            FlexDBQueryCriteria criteria = RequestOutputDBRow.getTableDef()
                    .createQueryCriteria();
            criteria.andEqual(RequestOutputDBRow.REQUESTID_INDEX, pRequestId);
            List<RequestOutputDBRow>outputRows = RequestOutputDBRow.getTableDef()
                    .selectAll(getTransaction(), criteria);
            for (RequestOutputDBRow row : outputRows) {
                outputs.put(row.getCode(), row.getOutputData());
            }
        }
        LOG.logFinerExiting(methodName, outputs);
        return outputs;
    }

    /**
     * Writes a request into an open ZIP stream as separate JSON entries, for example id 42 gives
     * Request-42.json, Request-42-sources.json, Request-42-<input code>.json and
     * Request-42-OUTPUT_<code>.json. Each entry is opened and closed here; the stream itself is
     * left open for the caller. getBytes uses the platform default charset.
     */
    public void writeRequestRowDataToZip(
            final ZipOutputStream pZipOutputStream,
            final RequestDBRow pRequestDBRow
    ) throws IOException, SQLException {
        String methodName = "writeRequestRowDataToZip";

        LOG.logInfoEntering(methodName);

        ZipEntry entry = new ZipEntry("Request-" + pRequestDBRow.getRequestId() + ".json");
        pZipOutputStream.putNextEntry(entry);
        pZipOutputStream.write(new LogsDownloadJSONMapper().rowToJSON(pRequestDBRow).getBytes());
        pZipOutputStream.closeEntry();

        entry = new ZipEntry("Request-" + pRequestDBRow.getRequestId() + "-sources.json");
        pZipOutputStream.putNextEntry(entry);
        pZipOutputStream.write(new LogsDownloadJSONMapper().rowsToJSON(pRequestDBRow.getRequestDataSourceDBRows()).getBytes());
        pZipOutputStream.closeEntry();

        // One pretty-printed entry per stored input row, named by its input code.
        for (RequestInputDBRow inputRow : pRequestDBRow.getRequestInputDBRows()) {
            entry = new ZipEntry("Request-" + pRequestDBRow.getRequestId() + "-" + inputRow.getInputCode() + ".json");
            pZipOutputStream.putNextEntry(entry);
            pZipOutputStream.write(new LogsDownloadJSONMapper().prettyPrintJson(inputRow.getInputValue()).getBytes());
            pZipOutputStream.closeEntry();
        }

        // Outputs are read by query rather than from the row, then written one entry per code.
        Map<String, String> outputs = getRequestOutputsByRequestId(pRequestDBRow.getRequestId());
        for (Map.Entry<String, String> outputEntry : outputs.entrySet()) {
            entry = new ZipEntry("Request-" + pRequestDBRow.getRequestId() + "-OUTPUT_" + outputEntry.getKey() + ".json");
            pZipOutputStream.putNextEntry(entry);
            pZipOutputStream.write(new LogsDownloadJSONMapper().prettyPrintJson(outputEntry.getValue()).getBytes());
            pZipOutputStream.closeEntry();
        }

        LOG.logInfoExiting(methodName);
    }

    /**
     * Plan id for the plan-carrying subtypes; null for other subtypes, which makes
     * validateCreateRequest fall back to the pojo's own type.
     */
    @Nullable
    private static Long getRequestPlanId(RequestCreatePojo pPojo) {
        if (pPojo instanceof MigrationRequestPojo migrationRequest) {
            return migrationRequest.getPlanId();
        } else if (pPojo instanceof PlanBasedRequestPojo planBasedRequest) {
            return planBasedRequest.getPlanId();
        } else if (pPojo instanceof AdhocRequestPojo adhocRequest) {
            return adhocRequest.getPlanId();
        }
        return null; // ProcessRequestPojo derives its type from the process definition
    }

    /**
     * Each ENVIRONMENT data source must belong to the resolved application type. Null or empty
     * lists and non-environment sources pass. A mismatch throws a validation error with the
     * environment name, its type, the source label and the expected type; for example, label
     * "plan" with a plan of one type and an environment of another fails.
     */
    private void validateEnvironmentApplicationTypes(List<RequestDataSourceDataObject> pDataSources,
                                                     CSSApplicationTypeEnum pExpectedApplicationType,
                                                     String pApplicationTypeSourceLabel)
            throws SQLException {
        if (FlexCommonUtils.isEmpty(pDataSources)) {
            return;
        }

        for (RequestDataSourceDataObject dataSource : pDataSources) {
            if (dataSource.getSourceType() != PluginDataSourceTypeEnum.ENVIRONMENT) {
                continue;
            }

            // The environment row is locked and its type string is turned into an enum; valueOf
            // throws IllegalArgumentException for an unknown string.
            EnvironmentDBRow environment = EnvironmentDBRow.getTableDef()
                    .selectByPrimaryKeyForUpdate(getTransaction(), dataSource.getSourceId());
            CSSApplicationTypeEnum environmentType =
                    CSSApplicationTypeEnum.valueOf(environment.getApplicationType());

            if (environmentType != pExpectedApplicationType) {
                throw new FlexValidationException("CSSML-00213", environment.getName(),
                        environmentType.getDisplayName(), pApplicationTypeSourceLabel,
                        pExpectedApplicationType.getDisplayName());
            }
        }
    }
}
