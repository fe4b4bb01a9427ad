/*
 * Runs a migration level by calling an Oracle EBS PL/SQL API once per record, using an ordered map
 * of procedure parameters built from the record's action details. Plain details become standard
 * parameters; details that name a flexfield are expanded into several parameters by the
 * descriptive or key flexfield processors. Values marked copy-to-parent are stored per record
 * identifier from three sources: action details, collected parameters and API OUT values. Those
 * stored values are later pushed into the Groovy binding and the record path's positional parent
 * field slots when parent fields are bound. The per-record order is: clear the parameter map, run
 * the level's actions, persist, execute the API, then copy outputs; cleanup empties the persisted
 * store.
 */
package jaltenix.css.oracle.ebs.migration.impl.api;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.ActionDetailResponse;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.oracle.ebs.environment.OracleApiSessionContext;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.environment.ProcedureParameterValue;
import jaltenix.css.oracle.ebs.migration.impl.api.dff.EbsDffApiMetadataService;
import jaltenix.css.oracle.ebs.migration.impl.api.dff.EbsDffApiProcessor;
import jaltenix.css.oracle.ebs.migration.impl.api.dff.EbsDffApplicationResolver;
import jaltenix.css.oracle.ebs.migration.impl.api.flexfield.EbsFlexfieldDateConverter;
import jaltenix.css.oracle.ebs.migration.impl.api.flexfield.EbsFlexfieldScriptResultConverter;
import jaltenix.css.oracle.ebs.migration.impl.api.flexfield.EbsFlexfieldValueSetResolver;
import jaltenix.css.oracle.ebs.migration.impl.api.kff.EbsKffApiProcessor;
import jaltenix.css.oracle.ebs.migration.impl.playback.kff.EbsKffPlaybackMetadataService;
import jaltenix.css.plugin.PluginExecutionContextHolder;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * Per-record state lives in instance fields, so one record's actions, API call and output copy
 * must finish before the next processRecordLevel clears the parameter map.
 */
public class OracleEBSAPIMigration extends MigrationStepType
{
	private static final FlexLogger LOG = FlexLogger.getLogger(OracleEBSAPIMigration.class.getName());

	// Procedure parameter collection for current record.
	private final LinkedHashMap<String, ProcedureParameterValue> mCurrentRecordParameterValues = new LinkedHashMap<>();

	// Per-record persisted PARENTFIELD values captured from copy-to-parent action details, API parameters, and API OUT parameters.
	private final Map<String, Map<String, String>> mPersistedParentFieldsByRecordId = new HashMap<>();

	// Oracle API name configured for the current level action.
	private String mCurrentLevelAPIName = null;

	// Top level object step.
	private TopLevelBaseModuleStep mBaseTopLevelStep = null;

	// EBS flexfield API services
	private final EbsDffApiMetadataService mDffMetadataService;
	private final EbsDffApiProcessor mDffApiProcessor;
	private final EbsKffApiProcessor mKffApiProcessor;
	private final EbsFlexfieldDateConverter mDateConverter;
	private final EbsFlexfieldValueSetResolver mValueSetResolver;

	/**
	 * Matches DT_UPDATE or DT_DELETE only as whole words; underscore is a word character, so
	 * "MY_DT_UPDATE" or "DT_UPDATES" do not match.
	 */
	private static final Pattern DATETRACK_MODE_TOKEN_PATTERN = Pattern.compile("\\bDT_(UPDATE|DELETE)\\b");

	/**
	 * Binding variable names whose values are uppercased during resolution; keep in step with the
	 * alternatives in the pattern above.
	 */
	private static final List<String> DATETRACK_MODE_TOKENS = List.of("DT_UPDATE", "DT_DELETE");

	/**
	 * The environment is cast to OracleEBSEnvironment, so any other CSSEnvironment fails here; the
	 * date converter and value set resolver are shared through the descriptive flexfield
	 * processor.
	 */
	public OracleEBSAPIMigration(CSSEnvironment pEnvironment,
								 MigrationGroovyBinding pGroovyBinding,
								 MigrationObject pMigrationObject,
								 MigrationExecutionContext pExecutionContext,
								 List<IMigrationStepInstrumentation> pInstrumentation)
	{
		super(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, pInstrumentation);
		OracleEBSEnvironment ebsEnvironment = (OracleEBSEnvironment)pEnvironment;
		mDffMetadataService = new EbsDffApiMetadataService(ebsEnvironment);
		mDateConverter = new EbsFlexfieldDateConverter(ebsEnvironment);
		mValueSetResolver = new EbsFlexfieldValueSetResolver(ebsEnvironment, pExecutionContext.getReplacementTokens());
		mDffApiProcessor = new EbsDffApiProcessor(mDffMetadataService, mDateConverter, mValueSetResolver);
		mKffApiProcessor = new EbsKffApiProcessor(new EbsKffPlaybackMetadataService(ebsEnvironment));
	}

	@Override
	protected void beforeMetadataProcessing(MigrationStep pStep)
	{
		super.beforeMetadataProcessing(pStep);
		if (pStep.getModuleStep() != null)
		{
			mBaseTopLevelStep = pStep.getModuleStep().getBaseTopLevelStepObject();
		}
	}

	@Override
	protected String resolveActionValue(ActionDetailContext pCtx)
	{
		ActionDetail actionDetail = pCtx.actionDetail();
		boolean uppercaseDatetrackModes = false;
		if (FlexCommonUtils.isNotEmpty(actionDetail.getConstantValue()) && shouldUseConstantValueAsActionValue(pCtx))
		{
			uppercaseDatetrackModes = referencesDateTrackModeToken(actionDetail.getConstantValue());
		}
		else if (shouldRunDlTranslation(pCtx))
		{
			uppercaseDatetrackModes = referencesDateTrackModeToken(actionDetail.getDlTranslation());
		}

		if (!uppercaseDatetrackModes)
		{
			return super.resolveActionValue(pCtx);
		}

		// Snapshots only the tokens already defined in the binding, so the finally block restores
		// exactly those and adds no new variables.
		Map<String, Object> originals = new LinkedHashMap<>();
		for (String token : DATETRACK_MODE_TOKENS)
		{
			if (mGroovyBinding.hasVariable(token))
			{
				originals.put(token, mGroovyBinding.getVariable(token));
			}
		}

		try
		{
			// Null values are left as they are; a variable holding "dt_update" is seen by the
			// script as "DT_UPDATE" for this one resolution.
			originals.forEach((token, value) ->
			{
				if (value != null)
				{
					mGroovyBinding.setVariable(token, value.toString().toUpperCase(Locale.ROOT));
				}
			});
			return super.resolveActionValue(pCtx);
		}
		finally
		{
			// Restoring in finally keeps uppercased values from leaking into later scripts even if
			// resolution throws.
			originals.forEach(mGroovyBinding::setVariable);
		}
	}

	/**
	 * False for null or empty scripts; otherwise true on any whole-word occurrence, including
	 * inside string literals or script comments.
	 */
	static boolean referencesDateTrackModeToken(@Nullable String pScript)
	{
		if (FlexCommonUtils.isEmpty(pScript))
		{
			return false;
		}
		return DATETRACK_MODE_TOKEN_PATTERN.matcher(pScript).find();
	}

	protected ActionDetailResponse processActionDetail(ActionDetailContext pCtx, @Nullable String pActionDetailValue)
	{
		// Copy-to-parent is persisted for every detail before branching, so flexfield details and
		// details without an API direction are stored too, with a possibly null value.
		ActionDetail actionDetail = pCtx.actionDetail();
		persistCopyToParentField(pCtx.dataRecord(), actionDetail.getCopyToParentfield(), pActionDetailValue);

		// A flexfield name takes precedence over API direction; a detail with neither only
		// contributes its copy-to-parent value.
		if (FlexCommonUtils.isNotEmpty(actionDetail.getFlexfieldName()))
		{
			processFlexfieldActionDetail(pCtx, pActionDetailValue);
			return new ActionDetailResponse();
		}

		if (FlexCommonUtils.isNotEmpty(actionDetail.getApiInOut()))
		{
			addStandardApiParameter(actionDetail, pActionDetailValue);
		}
		return new ActionDetailResponse();
	}

	private void processFlexfieldActionDetail(ActionDetailContext pCtx, @Nullable String pActionDetailValue)
	{
		ActionDetail actionDetail = pCtx.actionDetail();
		// The flexfield name may itself be a script or literal; a non-String result fails this
		// cast.
		String flexFieldName = (String)runGroovyOrLiteral(actionDetail.getFlexfieldName());
		// Flexfield processors always receive a non-null value; a null action value becomes an
		// empty string.
		String fieldValue = pActionDetailValue != null ? pActionDetailValue : "";
		try
		{
			// An empty KFF behaviour selects the descriptive flexfield path; any value selects the
			// key flexfield path.
			if (FlexCommonUtils.isEmpty(actionDetail.getKffBehaviour()))
			{
				String applicationShortName = new EbsDffApplicationResolver(mBaseTopLevelStep).resolve(actionDetail, flexFieldName);
				Map<String, ProcedureParameterValue> dffParameters = mDffApiProcessor.processDescriptiveFlexfield(pCtx,
																														flexFieldName,
																														applicationShortName,
																														fieldValue,
																														this::resolveFlexfieldScript);
				// putAll replaces parameters of the same name, so later details win while the
				// ordered map keeps the key's first position.
				mCurrentRecordParameterValues.putAll(dffParameters);
			}
			else
			{
				Map<String, ProcedureParameterValue> kffParameters = mKffApiProcessor.processKeyFlexfield(pCtx,
																										 flexFieldName,
																										 fieldValue,
																										 this::resolveKffStructureValue);
				mCurrentRecordParameterValues.putAll(kffParameters);
			}
		}
		catch (EnvironmentConnectionException | EnvironmentFetchingException e)
		{
			// Checked environment failures become unchecked, tagged with flexfield name and
			// sequence so the failing detail can be found.
			throw new RuntimeException(String.format("Failed to resolve flexfield API parameters for [%s] sequence [%s]",
													   flexFieldName,
													   actionDetail.getSequenceNo()), e);
		}
	}

	private void addStandardApiParameter(ActionDetail pActionDetail, @Nullable String pActionDetailValue)
	{
		// Keyed by API field name; a repeated name replaces the value but keeps its original
		// position. The copy-to-parent target travels with the parameter so IN and OUT values can
		// be persisted later.
		mCurrentRecordParameterValues.put(pActionDetail.getApiFieldName(),
										 new ProcedureParameterValue(pActionDetailValue,
																	 pActionDetail.getApiFieldType(),
																	 pActionDetail.getApiInOut(),
																	 pActionDetail.getCopyToParentfield()));
	}

	private String resolveFlexfieldScript(String pScript)
	{
		// Reduces whatever the script returns to a single scalar string via the converter.
		return EbsFlexfieldScriptResultConverter.toScalarString(runGroovyOrLiteral(pScript));
	}

	private String resolveKffStructureValue(String pKffStructure)
	{
		// Empty structure yields "" without running anything.
		if (FlexCommonUtils.isEmpty(pKffStructure))
		{
			return "";
		}
		Object result = runGroovyOrLiteral(pKffStructure);
		// A query result such as [{ID=101}] yields "101" from the first column of the first row;
		// an empty list or a non-map or empty first row falls through to toString, so an empty
		// list gives "[]", and a null result gives "".
		if (result instanceof List<?> listResult && !listResult.isEmpty())
		{
			Object firstRow = listResult.get(0);
			if (firstRow instanceof Map<?, ?> mapResult && !mapResult.isEmpty())
			{
				Object value = mapResult.values().iterator().next();
				return value != null ? value.toString() : "";
			}
		}
		return result != null ? result.toString() : "";
	}

	@Override
	protected ActionDetailHandling processRecordLevel(DataRecord pRecord,
													  List<DataRecord> pAllRecords,
													  LevelAction pLevelAction,
													  MigrationLevel pLevel,
													  List<RecordTreeContext> pRecordPath,
													  boolean pPostProcess)
													  {
		// Set the active API for the current migration level
		mCurrentLevelAPIName = pLevelAction.getOracleApiName();
		// Clear parameter values for current record
		mCurrentRecordParameterValues.clear();

		// Run all the actions for the level.
		ActionDetailHandling resultHandling = super.processRecordLevel(pRecord, pAllRecords, pLevelAction, pLevel, pRecordPath, pPostProcess);
		// Runs after all actions so IN values are final; OUT values copied afterwards overwrite
		// persisted entries with the same parent field name.
		persistCopyToParentFieldsFromApiParameters(pRecord);
		// The API is called only when at least one parameter was collected; with no API name
		// configured the call returns an empty map and nothing is copied.
		if (FlexCommonUtils.isNotEmpty(mCurrentRecordParameterValues))
		{
			Map<String, String> outputParamValues = executeAPIProcedure();
			copyApiOutputValuesToParentFields(pRecord, outputParamValues);
		}

		return resultHandling;
	}

	private void persistCopyToParentField(DataRecord pRecord, @Nullable String pParentFieldName, @Nullable String pParentFieldValue)
	{
		// An empty field name is ignored; otherwise the value, null included, replaces any earlier
		// value for the same field on the same record.
		if (FlexCommonUtils.isEmpty(pParentFieldName))
		{
			return;
		}
		LOG.logFine("persistCopyToParentField", "Persisting parent field {0} to {1} from copyToParentfield for record {2}",
			new Object[]{pParentFieldName, pParentFieldValue, pRecord.getRecordIdentifier()});
		mPersistedParentFieldsByRecordId
			.computeIfAbsent(pRecord.getRecordIdentifier(), id -> new LinkedHashMap<>())
			.put(pParentFieldName, pParentFieldValue);
	}

	private void persistCopyToParentFieldsFromApiParameters(DataRecord pRecord)
	{
		for (ProcedureParameterValue parameter : mCurrentRecordParameterValues.values())
		{
			persistCopyToParentField(pRecord, parameter.copyToParentField(), parameter.value());
		}
	}

	/**
	 * Copy from oracle procedure parameter name to target parent field name
	 * and set it in groovy for potential further logic.
	 */
	protected void copyApiOutputValuesToParentFields(DataRecord pRecord, Map<String, String> pOutputParamValues)
	{
		final String methodName = "copyApiOutputValuesToParentFields";
		// Output keys are matched back to collected parameter names; entries with no matching
		// parameter, no copy target or an empty value are skipped, leaving any earlier persisted
		// value in place.
		if (FlexCommonUtils.isEmpty(pOutputParamValues))
		{
			return;
		}
		for (Map.Entry<String, String> entry : pOutputParamValues.entrySet())
		{
			String paramCode = entry.getKey();
			String paramValue = entry.getValue();
			ProcedureParameterValue procedureParameter = mCurrentRecordParameterValues.get(paramCode);
			if (procedureParameter == null || FlexCommonUtils.isEmpty(procedureParameter.copyToParentField()) || FlexCommonUtils.isEmpty(paramValue))
			{
				continue;
			}
			String parentFieldName = procedureParameter.copyToParentField();
			LOG.logFine(methodName,"Setting parent field {0} to {1} from API OUT parameter {2} for record {3}",new Object[]{parentFieldName, paramValue, paramCode, pRecord.getRecordIdentifier()});

			// Set newly resolved parent field in groovy for any further potential logic.
			setGroovyVariable(parentFieldName, paramValue);

			// Persist resolved parent field for downstream pathing.
			mPersistedParentFieldsByRecordId
					.computeIfAbsent(pRecord.getRecordIdentifier(), id -> new LinkedHashMap<>())
					.put(parentFieldName, paramValue);
		}
	}

	@Override
	protected void applyParentFieldBindings(List<RecordTreeContext> pRecordPath, Map<String, String> pParentFieldOverrides)
	{
		// Positional slots are widened with persisted values before the base class binds them.
		List<RecordTreeContext> pathWithPersistedSlots = expandRecordPathParentFields(pRecordPath, mPersistedParentFieldsByRecordId);
		super.applyParentFieldBindings(pathWithPersistedSlots, pParentFieldOverrides);
		// Named persisted fields are then set directly in the binding, walking the path in order
		// so a later node overwrites an earlier node's same-named field, unless an override exists
		// for that name; null overrides mean every field is set.
		pRecordPath.forEach(treeNode ->
		{
			Map<String, String> persistedParentFields = mPersistedParentFieldsByRecordId.get(treeNode.record().getRecordIdentifier());
			if (persistedParentFields == null)
			{
				return;
			}
			persistedParentFields.forEach((fieldName, value) ->
			{
				if (pParentFieldOverrides == null || !pParentFieldOverrides.containsKey(fieldName))
				{
					mGroovyBinding.setVariable(fieldName, value);
				}
			});
		});
	}

	/**
	 * Widens each node's {@code parentFields} list with the PARENTFIELDn values persisted for that node's record,
	 * so {@link MigrationStepType#applyParentFieldBindings} can bind every slot (PARENTFIELD1, … up to max n).
	 */
	static List<RecordTreeContext> expandRecordPathParentFields(List<RecordTreeContext> pRecordPath,
			Map<String, Map<String, String>> pPersistedParentFieldsByRecordId)
	{
		// Null or empty paths are returned as given.
		if (FlexCommonUtils.isEmpty(pRecordPath))
		{
			return pRecordPath;
		}
		// Slot numbers run from 1 across the whole path; each node's start advances by its
		// expanded size, e.g. a first node with two slots covers 1-2 and the next node starts at
		// 3.
		int startIndex = 1;
		List<RecordTreeContext> expandedPath = new ArrayList<>(pRecordPath.size());
		for (RecordTreeContext node : pRecordPath)
		{
			// A null record or null store means no persisted values, so the node keeps its own
			// parent fields.
			Map<String, String> persistedParentFields = node.record() != null && pPersistedParentFieldsByRecordId != null
					? pPersistedParentFieldsByRecordId.get(node.record().getRecordIdentifier())
					: null;
			List<String> expandedFields = expandNodeParentFields(node.parentFields(), persistedParentFields, startIndex);
			// Nodes are rebuilt into a new list; the caller's path is not modified.
			expandedPath.add(new RecordTreeContext(node.record(), node.action(), expandedFields, node.migrationLevel()));
			startIndex += expandedFields.size();
		}
		return expandedPath;
	}

	/**
	 * Expands a node's parent fields to cover the highest persisted PARENTFIELD number. Slot count uses
	 * {@code max(CRE slots, maxPersisted - slotStart + 1)} so gaps in names are preserved and positional
	 * binding works when this step does not start at PARENTFIELD1. Persisted values take precedence over
	 * CRE values in the same slot.
	 */
	static List<String> expandNodeParentFields(List<String> pCreParentFields,
			Map<String, String> pPersistedParentFields,
			int pStartIndex)
	{
		// Example: start 3, CRE [a], persisted PARENTFIELD5=x gives max 5, relative 3, three
		// slots: a from CRE, null for 4, x for 5, i.e. [a, null, x].
		List<String> creParentFields = pCreParentFields == null ? List.of() : pCreParentFields;
		int maxPersistedGlobal = 0;
		if (pPersistedParentFields != null)
		{
			for (String fieldName : pPersistedParentFields.keySet())
			{
				Integer parentFieldNumber = parseParentFieldNumber(fieldName);
				if (parentFieldNumber != null)
				{
					maxPersistedGlobal = Math.max(maxPersistedGlobal, parentFieldNumber);
				}
			}
		}

		// Persisted numbers below the start index belong to earlier nodes and add no slots here.
		int relativeFromPersist = maxPersistedGlobal >= pStartIndex
				? maxPersistedGlobal - pStartIndex + 1
				: 0;
		int occupiedSlots = Math.max(creParentFields.size(), relativeFromPersist);
		// When persisted numbers do not reach past the CRE list, the CRE list is returned as is.
		if (occupiedSlots == creParentFields.size())
		{
			return creParentFields;
		}

		List<String> expandedFields = new ArrayList<>(occupiedSlots);
		for (int i = 0; i < occupiedSlots; i++)
		{
			String persistName = String.format("PARENTFIELD%s", pStartIndex + i);
			if (pPersistedParentFields != null && pPersistedParentFields.containsKey(persistName))
			{
				expandedFields.add(pPersistedParentFields.get(persistName));
			}
			else if (i < creParentFields.size())
			{
				expandedFields.add(creParentFields.get(i));
			}
			else
			{
				expandedFields.add(null);
			}
		}
		return expandedFields;
	}

	static Integer parseParentFieldNumber(String pFieldName)
	{
		// Prefix check is case-sensitive; "PARENTFIELD12" gives 12, while "PARENTFIELD",
		// "PARENTFIELD0", "PARENTFIELD-1" and "PARENTFIELDX" give null.
		if (pFieldName == null || !pFieldName.startsWith("PARENTFIELD"))
		{
			return null;
		}
		String suffix = pFieldName.substring("PARENTFIELD".length());
		if (suffix.isEmpty())
		{
			return null;
		}
		try
		{
			int number = Integer.parseInt(suffix);
			return number > 0 ? Integer.valueOf(number) : null;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * Builds session context for Oracle API execution from migration execution variables.
	 *
	 * @return session context for the API callable
	 */
	private OracleApiSessionContext buildApiSessionContext()
	{
		final String methodName = "buildApiSessionContext";
		// The user is evaluated as a script; a non-String result fails the cast, and a missing or
		// empty value stops the API call.
		String ebsUserName = (String)runGroovy("EBS_USER");
		if (FlexCommonUtils.isEmpty(ebsUserName))
		{
			throw new RuntimeException("EBS Application user is required for Oracle API Migrations. EBS_USER missing from execution variables.");
		}

		// Responsibility may be null and is passed through unchecked.
		String responsibilityName = (String)runGroovy("RESPONSIBILITY_NAME");
		String coreModuleName = getMigrationObject().getCoreModuleName();
		LOG.logFiner(methodName, "Built API session context for user {0}, responsibility {1}, module {2}", new Object[]{ebsUserName, responsibilityName, coreModuleName});
		return new OracleApiSessionContext(ebsUserName, responsibilityName, coreModuleName);
	}

	/**
	 * Execute Oracle plsql API procedure with all procedure parameter values resolved for current record.
	 */
	protected Map<String, String> executeAPIProcedure()
	{
		final String methodName = "executeAPIProcedure";
		LOG.logFinerEntering(methodName, new Object[]{mCurrentLevelAPIName});
		// With no API name configured, an empty immutable map is returned and no session is built.
		if (FlexCommonUtils.isEmpty(mCurrentLevelAPIName))
		{
			LOG.logFiner(methodName, "Skipping API execution; no oracleApiName configured for level action");
			LOG.logInfoExiting(methodName, 0);
			return Map.of();
		}

		OracleEBSEnvironment environment = (OracleEBSEnvironment)getEnvironment();
		Map<String, String> outputValues;
		try
		{
			// The session is rebuilt for every call, so EBS_USER is re-evaluated per record; its
			// RuntimeException is not caught below and propagates unchanged.
			OracleApiSessionContext sessionContext = buildApiSessionContext();
			// Parameter values are logged only in debug mode.
			if (PluginExecutionContextHolder.getInstance().isDebugMode())
			{
				LOG.logFiner(methodName, "Executing API procedure {0} with parameters {1}", new Object[]{mCurrentLevelAPIName, mCurrentRecordParameterValues});
			}
			// The whole ordered parameter map is handed over with session and replacement tokens;
			// the returned map is keyed by parameter name for the output copy.
			outputValues = environment.executeCallableStatement(mCurrentLevelAPIName,
														 mCurrentRecordParameterValues,
														 sessionContext,
														 getExecutionContext().getReplacementTokens());
			LOG.logFinerExiting(methodName, outputValues.size());
			return outputValues;
		}
		catch (EnvironmentConnectionException | EnvironmentFetchingException e)
		{
			LOG.logSevere(methodName, e, "Failed to execute API procedure {0} with parameters {1}", new Object[]{mCurrentLevelAPIName, mCurrentRecordParameterValues});
			// Connection and fetch failures are logged with the API name and parameters, then
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	protected void cleanup()
	{
		// Persisted parent fields accumulate across records until this runs; the parameter map is
		// not cleared here because each record clears it.
		mPersistedParentFieldsByRecordId.clear();
	}
}
