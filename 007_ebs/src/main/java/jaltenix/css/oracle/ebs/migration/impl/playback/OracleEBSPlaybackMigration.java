/*
 * Builds an Oracle EBS playback script, a .fld file in the step output directory, from migration
 * metadata, then hands it to PlaybackExecutionProcessor to run. beforeMetadataProcessing must run
 * first: it creates the shared MigrationPlaybackFile and may write an inventory-organization
 * command. Every later write goes through that same file. For each level, beforeLevelMigrate
 * collects pre and post commands keyed by sequence and step name, and runPreCommands and
 * runPostCommands write them. processActionDetail writes the field function, field value and key
 * or descriptive flexfield commands for each action detail. afterMetadataProcessing finalizes the
 * file and executes it unless no-execution mode is on.
 */
package jaltenix.css.oracle.ebs.migration.impl.playback;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.ActionDetailResponse;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.migration.EbsResponsibilityEntityService;
import jaltenix.css.oracle.ebs.migration.EbsResponsibilityEntityType;
import jaltenix.css.oracle.ebs.migration.impl.playback.dff.EbsDffPlaybackMetadataService;
import jaltenix.css.oracle.ebs.migration.impl.playback.dff.EbsDffPlaybackProcessor;
import jaltenix.css.oracle.ebs.migration.impl.playback.kff.EbsKffPlaybackMetadataService;
import jaltenix.css.oracle.ebs.migration.impl.playback.kff.EbsKffPlaybackProcessor;
import jaltenix.css.oracle.ebs.migration.impl.playback.kff.KffPlaybackContext;
import jaltenix.css.plugin.PluginExecutionContextHolder;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Oracle EBS Playback Migration
 */
public class OracleEBSPlaybackMigration extends MigrationStepType {

    private static final FlexLogger LOG = FlexLogger.getLogger(OracleEBSPlaybackMigration.class.getName());

    /**
     * Created in beforeMetadataProcessing and shared by every later write. It stays null until
     * that hook runs, so the write methods depend on that call order.
     */
    private MigrationPlaybackFile mPlaybackFile;

    private final EbsDffPlaybackMetadataService mDffMetadataService;

    private final EbsKffPlaybackMetadataService mKffMetadataService;

    private final EbsResponsibilityEntityService mResponsibilityEntityService;

    /**
     * Holds the raw post-last-record command text per level key; it is resolved through Groovy
     * only when runPostCommands writes it.
     */
    private final Map<String, String> mPostLastRecFldCommandByLevel = new HashMap<>();
    /**
     * Holds the pre-first-record command per level key, already resolved through Groovy when
     * beforeLevelMigrate stores it, so runPreCommands writes the stored string as is.
     */
    private final Map<String, String> mPreLastRecFldCommandByLevel = new HashMap<>();

    public OracleEBSPlaybackMigration(CSSEnvironment pEnvironment,
                                      MigrationGroovyBinding pGroovyBinding,
                                      MigrationObject pMigrationObject,
                                      MigrationExecutionContext pExecutionContext,
                                      List<IMigrationStepInstrumentation> pInstrumentation) {
        super(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, pInstrumentation);
        // The environment must be an OracleEBSEnvironment; any other type fails here with a
        // ClassCastException before any service is built.
        final var ebsEnvironment = (OracleEBSEnvironment) pEnvironment;
        this.mDffMetadataService = new EbsDffPlaybackMetadataService(ebsEnvironment);
        this.mKffMetadataService = new EbsKffPlaybackMetadataService(ebsEnvironment);
        // The responsibility service runs its lookups through this step's Groovy binding, so it
        // sees the same bound variables, such as RESPONSIBILITY_NAME.
        this.mResponsibilityEntityService = new EbsResponsibilityEntityService(this::runGroovy);
    }

    @Override
    protected void beforeMetadataProcessing(MigrationStep pStep) {
        try {
            // The file name comes from getPlaybackScriptFileName, for example
            // CM_PB_INV_Items_U.fld for module INV and step Items.
            final Path outputPath = getStepOutputDirectory().resolve(getPlaybackScriptFileName());
            this.mPlaybackFile = new MigrationPlaybackFile(outputPath);

            final Map<String, Serializable> additionalProperties = pStep.getModuleStep()
                .getBaseTopLevelStepObject()
                .getAdditionalPropertyValuesMap();
            // A missing property gives null, which equalsIgnoreCase treats as false, so both flags
            // default to off.
            final boolean ignoreOrg = "true".equalsIgnoreCase((String) additionalProperties.get("playbackIgnoreOrg"));
            final boolean useDefaultOrg = "true".equalsIgnoreCase((String) additionalProperties
                .get("playbackUseDefaultOrg"));
            final boolean isInventoryOrgEntity = FlexCommonUtils.areEqual("InventoryOrganization", getEntityType());
            final boolean multiOrgAccess = mResponsibilityEntityService
                .isEntitySelectionRequired(EbsResponsibilityEntityType.InventoryOrganization);
            // An organization command is written only when orgs are not ignored, the
            // responsibility needs an inventory organization chosen, and either this entity is an
            // InventoryOrganization or the default org is requested.
            if (!ignoreOrg && multiOrgAccess && (isInventoryOrgEntity || useDefaultOrg)) {
                // For an InventoryOrganization entity the lookup always goes by the entity's own
                // name, even when playbackUseDefaultOrg is true; only other entity types use the
                // responsibility default.
                final InventoryOrganizationInfo inventoryOrganization =
                        getInventoryOrganization(useDefaultOrg && !isInventoryOrgEntity);
                // No matching organization row means no command is written and the script carries
                // on without one.
                if (inventoryOrganization != null) {
                    this.mPlaybackFile.writeInventoryOrgCommand(inventoryOrganization.organizationCode(),
                                                                inventoryOrganization.organizationName());
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to initialize playback script file", e);
        }
    }

    @Override
    protected void beforeLevelMigrate(MigrationLevel pLevel) {
        super.beforeLevelMigrate(pLevel);
        final var levelKey = buildLevelCommandKey(pLevel);
        // When several actions in a level carry the same kind of command, each put overwrites the
        // last, so the last action with a non-empty command wins for that level.
        pLevel.getLevelActions().forEach(action -> {
            if (FlexCommonUtils.isNotEmpty(action.getPreFirstRecFldCommnd())) {
                mPreLastRecFldCommandByLevel.put(levelKey, (String) runGroovyOrLiteral(action.getPreFirstRecFldCommnd()));
            }
            if (FlexCommonUtils.isNotEmpty(action.getPostLastRecFldCommnd())) {
                this.mPostLastRecFldCommandByLevel.put(levelKey, action.getPostLastRecFldCommnd());
            }
        });
    }

    /**
     * Writes whatever was stored for this level's key; a level with no pre command passes null to
     * the playback file.
     */
    protected void runPreCommands(MigrationLevel pLevel) {
        final String levelKey = buildLevelCommandKey(pLevel);
        try {
            this.mPlaybackFile.writePreFirstRecCommand(this.mPreLastRecFldCommandByLevel.get(levelKey));
        } catch (IOException e) {
            throw new RuntimeException(String.format("Failed to write pre first record command [%s] - [%s]",
                                                     levelKey, this.mPreLastRecFldCommandByLevel.get(levelKey)), e);
        }
    }

    /**
     * The steps run in a fixed order: field function, then field value syntax, then flexfield.
     * Each step writes only when its metadata is present, so one action detail can add several
     * commands. IOExceptions are rethrown unchecked, naming the level and sequence number.
     */
    protected ActionDetailResponse processActionDetail(ActionDetailContext pCtx, String pActionDetailValue) {
        final var response = new ActionDetailResponse();
        try {
            final ActionDetail actionDetail = pCtx.actionDetail();
            final String sequenceNo = actionDetail.getSequenceNo().toString();
            final String levelName = pCtx.level().getStepName();

            // Handle field function
            final String fldFunction = actionDetail.getFldFunction();
            if (fldFunction != null) {
                final String resolvedFldFunction = (String) runGroovyOrLiteral(fldFunction);
                // NO_MORE_ACTION_DETAILS and GO_TO_NEXT_RECORD are marker functions; nothing is written for them
                if (FlexCommonUtils.areEqual("NO_MORE_ACTION_DETAILS", resolvedFldFunction) ||
                    FlexCommonUtils.areEqual("GO_TO_NEXT_RECORD", resolvedFldFunction)) {
                    // Returning here also skips the value syntax and flexfield handling for this
                    // detail, and the caller gets an empty default response.
                    return response;
                }
                this.mPlaybackFile.writeFieldFunctionCommand(sequenceNo, levelName, resolvedFldFunction);
            }

            // Handle field value syntax
            final String fldValueSyntax = actionDetail.getFldValueSyntax();
            if (fldValueSyntax != null) {
                final String resolvedFldValueSyntax = (String) runGroovyOrLiteral(fldValueSyntax);
                this.mPlaybackFile.writeFieldValueCommand(sequenceNo,
                                                          levelName,
                                                          resolvedFldValueSyntax,
                                                          pActionDetailValue);
            }

            // Handle flexfield
            final String flexFieldName = actionDetail.getFlexfieldName();
            // A flexfield name with a KFF behaviour is a key flexfield; with no behaviour it is
            // handled as a descriptive flexfield.
            if (FlexCommonUtils.isNotEmpty(flexFieldName)) {
                final String kffBehavior = actionDetail.getKffBehaviour();
                // Handle KFF Structure
                if (FlexCommonUtils.isNotEmpty(kffBehavior)) {
                    final String kffStructure = actionDetail.getKffStructure();
                    // A KFF behaviour without a structure writes nothing for the flexfield, and it
                    // also does not fall through to the DFF branch.
                    if (FlexCommonUtils.isNotEmpty(kffStructure)) {
                        final String resolvedFlexfieldName = (String) runGroovyOrLiteral(flexFieldName);
                        String highValue = null;
                        String extraValue = null;
                        // Only behaviour "L" gathers sibling values; for any other behaviour,
                        // highValue and extraValue stay null in the context.
                        if ("L".equals(kffBehavior)) {
                            // HIGH ("H") and EXTRA ("E") values come from the adjacent sibling action detail rows
                            highValue = resolveAdjacentKffSiblingValue(pCtx, "H");
                            extraValue = resolveAdjacentKffSiblingValue(pCtx, "E");
                        }
                        final var kffContext = new KffPlaybackContext(resolvedFlexfieldName,
                                                                      kffBehavior,
                                                                      kffStructure,
                                                                      pActionDetailValue,
                                                                      highValue,
                                                                      extraValue,
                                                                      sequenceNo,
                                                                      levelName);
                        final var kffProcessor = new EbsKffPlaybackProcessor(this.mPlaybackFile,
                                                                             this.mKffMetadataService);
                        // The structure resolver is passed as a callback, so the processor decides
                        // when, and whether, to run the structure function.
                        kffProcessor.writeKeyFlexfield(kffContext,
                                                       levelName,
                                                       pCtx.dataRecord(),
                                                       pCtx.parentRecords(),
                                                       this::resolveKffStructureValue);
                    }
                } else {
                    // Handle DFF
                    final String resolvedFlexfieldName = (String) runGroovyOrLiteral(flexFieldName);
                    final var dffProcessor = new EbsDffPlaybackProcessor(this.mPlaybackFile, this.mDffMetadataService);
                    dffProcessor.writeDescriptiveFlexfield(resolvedFlexfieldName,
                                                           sequenceNo,
                                                           levelName,
                                                           pActionDetailValue);
                }
            }
            return response;
        } catch (IOException e) {
            throw new RuntimeException(String.format("Failed to write action detail to playback script for [%s]-[Sequence %s]",
                                                     pCtx.level().getStepName(), pCtx.actionDetail().getSequenceNo()),
                                       e);
        }
    }

    @Override
    protected ActionDetailHandling getActionDetailSpecialHandling(@Nullable String pActionDetailValue,
                                                                  ActionDetailContext pCtx) {
        // The superclass decides special handling from the resolved field function, not from the
        // action detail value; pActionDetailValue is not used here.
        final String fldFunction = (String) runGroovyOrLiteral(pCtx.actionDetail().getFldFunction());
        return super.getActionDetailSpecialHandling(fldFunction, pCtx);
    }

    @Override
    protected boolean checkMatchCriteria(@Nonnull String pFieldFunction, ActionDetailContext pCtx) {
        // A non-null result means the function was CHECK_IF_ENTITY_NAME_TO_BE_ENTERED and has been
        // answered here. Any other function falls through to the default match logic.
        final Boolean checkEntityToBeEnteredResult = handleEntityToBeEntered(pFieldFunction);
        if (checkEntityToBeEnteredResult != null) {
            return checkEntityToBeEnteredResult;
        }
        return super.checkMatchCriteria(pFieldFunction, pCtx);
    }

    protected void runPostCommands(MigrationLevel pLevel) {
        final String levelKey = buildLevelCommandKey(pLevel);
        // The stored text is resolved only now, so it sees the Groovy bindings as they stand after
        // the level's records were processed.
        final String postLastRecCommand = (String) runGroovyOrLiteral(
                this.mPostLastRecFldCommandByLevel.get(levelKey));
        try {
            this.mPlaybackFile.writePostLastRecCommand(postLastRecCommand);
        } catch (IOException e) {
            throw new RuntimeException(String.format("Failed to write post last record command [%s] - [%s]",
                                                     levelKey, postLastRecCommand), e);
        }
    }

    /**
     * For example, sequence 10 and step name Header give the key "10|Header". Including the
     * sequence keeps two levels with the same step name apart.
     */
    static String buildLevelCommandKey(MigrationLevel pLevel) {
        return pLevel.getSequenceNo() + "|" + pLevel.getStepName();
    }

    protected void cleanup() {
        //No Op
    }

    protected Boolean getNoOutputFlag(ActionDetail pActionDetail) {
        // Output is suppressed when either flag is set.
        return (pActionDetail.getNoFldOutputFlag() || pActionDetail.getNoOutputFlag());
    }

    @Override
    protected void afterMetadataProcessing(MigrationStep pStep) {
        // The superclass hook runs before the file is finalized, and the file is finalized before
        // it is executed.
        super.afterMetadataProcessing(pStep);
        if (this.mPlaybackFile != null) {
            this.mPlaybackFile.finalizeFile();
        }

        final PluginExecutionContextHolder contextHolder = PluginExecutionContextHolder.getInstance();
        // In no-execution mode the finalized script stays on disk but is not run.
        if (contextHolder.isNoExecutionMode()) {
            LOG.logInfo("afterMetadataProcessing",
                        "Skipping playback script execution for request [{0}] (No Execution mode).",
                        new Object[]{getExecutionContext().getRequestName()});
            return;
        }

        // The responsibility and function names are read from the Groovy binding at execution time
        // rather than from step metadata.
        new PlaybackExecutionProcessor(this.mPlaybackFile,
                                       (OracleEBSEnvironment) getEnvironment(),
                                       getExecutionContext(),
                                       pStep,
                                       (String) runGroovy("RESPONSIBILITY_NAME"),
                                       (String) runGroovy("FUNCTION_NAME"),
                                       getStepOutputDirectory()).process();
    }

    /**
     * Resolves the KFF structure value by running the structure function via the Groovy binding.
     * For a query result, the first column value of the first row is used.
     */
    private String resolveKffStructureValue(String pKffStructure) {
        if (FlexCommonUtils.isEmpty(pKffStructure)) {
            // A blank structure resolves to an empty string, not null, so callers can always use
            // the result as text.
            return "";
        }
        final Object result = runGroovyOrLiteral(pKffStructure);
        // For example, a query returning [{SEGMENT: 101}] yields "101". A list whose first row is
        // not a non-empty map falls through to the toString of the whole result.
        if (result instanceof List<?> listResult && !listResult.isEmpty()) {
            final Object firstRow = listResult.get(0);
            if (firstRow instanceof Map<?, ?> mapResult && !mapResult.isEmpty()) {
                final Object value = mapResult.values().iterator().next();
                return value != null ? value.toString() : "";
            }
        }
        return result != null ? result.toString() : "";
    }

    /**
     * Locates the sibling ActionDetail adjacent to the current one whose kffBehaviour matches
     * {@code pBehaviour} (e.g. "H" or "E") and returns its resolved value. Returns null when no
     * such sibling exists or it is not to be processed.
     */
    @Nullable
    private String resolveAdjacentKffSiblingValue(ActionDetailContext pCtx, String pBehaviour) {
        final var siblingDetail = EbsKffPlaybackProcessor.findAdjacentKffSibling(
                pCtx.action().getActionDetails(), pCtx.actionDetail(), pBehaviour);
        if (siblingDetail == null) {
            return null;
        }

        // The sibling context copies everything from the current one except the action detail, so
        // the sibling is evaluated against the same record, action and level.
        final var siblingCtx = new ActionDetailContext(siblingDetail,
                                                      pCtx.dataRecord(),
                                                      pCtx.allDataRecords(),
                                                      pCtx.matchCriteriaResult(),
                                                      pCtx.action(),
                                                      pCtx.level(),
                                                      pCtx.parentRecords(),
                                                      pCtx.runGroovy());
        // A sibling that would not be processed on its own contributes no value, so the KFF
        // context gets null for it.
        if (!shouldProcessActionDetail(siblingCtx)) {
            return null;
        }
        // The FIELD bindings are shared with the parent loop. Snapshot the current binding values,
        // rebind for the sibling, resolve, and then restore so the parent loop continues unperturbed.
        final Map<String, Object> savedBindings = snapshotFieldBindings();
        try {
            // The finally block restores the saved values even if resolving the sibling throws.
            applyActionDetailGroovyBinding(siblingDetail, pCtx.dataRecord(), pCtx.parentRecords(), null);
            return resolveActionValue(siblingCtx);
        } finally {
            restoreFieldBindings(savedBindings);
        }
    }

    /**
     * Captures FIELD1 to FIELD11 and FIELD, but only the names currently defined in the binding.
     */
    private Map<String, Object> snapshotFieldBindings() {
        final var bindings = new HashMap<String, Object>();
        for (int i = 1; i <= 11; i++) {
            final String name = "FIELD" + i;
            if (this.mGroovyBinding.hasVariable(name)) {
                bindings.put(name, this.mGroovyBinding.getVariable(name));
            }
        }
        if (this.mGroovyBinding.hasVariable("FIELD")) {
            bindings.put("FIELD", this.mGroovyBinding.getVariable("FIELD"));
        }
        return bindings;
    }

    /**
     * Only names captured by the snapshot are written back. A FIELD variable that was undefined
     * before the sibling binding keeps whatever value the sibling set.
     */
    private void restoreFieldBindings(Map<String, Object> pBindings) {
        for (int i = 1; i <= 11; i++) {
            final String name = "FIELD" + i;
            if (pBindings.containsKey(name)) {
                this.mGroovyBinding.setVariable(name, pBindings.get(name));
            }
        }
        if (pBindings.containsKey("FIELD")) {
            this.mGroovyBinding.setVariable("FIELD", pBindings.get("FIELD"));
        }
    }

    private String getPlaybackScriptFileName() {
        final var migObj = getMigrationObject();
        // The module and step names are inserted as they are, so the file name changes whenever
        // either name changes.
        return String.format("CM_PB_%s_%s_U.fld", migObj.getCoreModuleName(), migObj.getStepName());
    }

    @Nullable
    private InventoryOrganizationInfo getInventoryOrganization(boolean pUseDefaultOrganization) {
        InventoryOrganizationInfo result = null;
        // The default path asks the database for organizations tied to the responsibility; the
        // other path looks up the code for this entity's own name.
        if (pUseDefaultOrganization) {
            //Get the default organization code for the responsibility
            final List<LinkedHashMap<String, Object>> organizationRows =
                    (List<LinkedHashMap<String, Object>>) runGroovy(String.format(
                            "COMMON.cmExecuteSQL(\"%s\", RESPONSIBILITY_NAME)", getDefaultOrganizationCodeSql()));
            if (FlexCommonUtils.isNotEmpty(organizationRows)) {
                // When several organizations qualify, only the first returned row is used, with
                // its code and its name.
                final LinkedHashMap<String, Object> firstRow = organizationRows.get(0);
                result = new InventoryOrganizationInfo((String) firstRow.get("ORGANIZATION_CODE"),
                                                       (String) firstRow.get("NAME"));
            }
        } else {
            // Look up the organization code in mtl_parameters by the organization name
            final var orgCodeQuery =
                    String.format("SELECT mp.organization_code FROM mtl_parameters mp, hr_all_organization_units hou WHERE hou.name = '%s' and mp.organization_id = hou.organization_id",
                                  CoreUtils.escapeSqlParameter(getEntityName()));

            final List<LinkedHashMap<String, Object>> organizationRows =
                    (List<LinkedHashMap<String, Object>>) runGroovy(String.format("COMMON.cmExecuteSQL(\"%s\")",
                                                                                  escapeForGroovyDoubleQuotedString(
                                                                                          orgCodeQuery)));
            if (FlexCommonUtils.isNotEmpty(organizationRows)) {
                // The stored name is the entity name itself, since this query returns only the
                // code.
                result = new InventoryOrganizationInfo((String) organizationRows.get(0).get("ORGANIZATION_CODE"),
                                                       getEntityName());
            }
        }
        return result;
    }

    private record InventoryOrganizationInfo(String organizationCode, String organizationName) {}

    private static String getDefaultOrganizationCodeSql() {
        // The first branch returns organizations granted through ORG_ACCESS to the named active
        // responsibility. The UNION adds active inventory organizations that have no ORG_ACCESS
        // rows. Whitespace is collapsed to single spaces so the query stays on one line inside the
        // Groovy double-quoted string literal.
        return """
                SELECT mp.organization_code
                ,      hou.name
                FROM  hr_all_organization_units hou
                ,     mtl_parameters       mp
                ,     ORG_ACCESS                oa
                ,     fnd_responsibility_vl     fr
                WHERE fr.responsibility_name = ?
                AND   nvl(fr.end_date,sysdate + 1) >= trunc(sysdate)
                AND   oa.resp_application_id = fr.application_id
                AND   oa.responsibility_id = fr.responsibility_id
                AND   mp.organization_id = oa.organization_id
                AND   hou.organization_id = mp.organization_id
                UNION
                SELECT mp.organization_code
                ,      hou.name
                FROM   mtl_parameters       mp
                ,      hr_organization_information  hoi
                ,      hr_all_organization_units hou
                WHERE  nvl(hou.date_to,sysdate + 1) > trunc(sysdate)
                AND    hoi.organization_id = hou.organization_id
                AND    hoi.org_information_context = 'CLASS'
                AND    hoi.org_information1 = 'INV'
                AND    hoi.org_information2 = 'Y'
                AND    mp.organization_id = hou.organization_id
                AND NOT EXISTS (SELECT 'y'
                                FROM   org_access
                                WHERE  organization_id = hou.organization_id)
                """.replaceAll("\\s+", " ").trim();
    }

    private static String escapeForGroovyDoubleQuotedString(String pValue) {
        // Backslashes are doubled first, so the backslashes added for $ and quotes are not doubled
        // again. For example, a"b$c becomes a\"b\$c, and Groovy does not treat $c as
        // interpolation.
        return pValue.replace("\\", "\\\\")
                     .replace("$", "\\$")
                     .replace("\"", "\\\"");
    }

    private Boolean handleEntityToBeEntered(final String pFieldFunction) {
        if (FlexCommonUtils.areNotEqual("CHECK_IF_ENTITY_NAME_TO_BE_ENTERED", pFieldFunction)) {
            return null;
        }
        final EbsResponsibilityEntityType entityType;
        try {
            // The entity type must match an EbsResponsibilityEntityType constant name exactly. A
            // null type, or one that matches no constant, counts as needing the entity name
            // entered.
            entityType = EbsResponsibilityEntityType.valueOf(getEntityType());
        } catch (IllegalArgumentException e) {
            //Treat this as true
            return true;
        }
        // For a known type, the result depends on whether the responsibility requires that entity
        // to be selected.
        return this.mResponsibilityEntityService.isEntitySelectionRequired(entityType);
    }

    protected boolean shouldAssumeInsertWithParent() {
        return true;
    }
}
