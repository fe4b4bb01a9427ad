package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.model.cache.CSSEnvironmentCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.jdbc.entities.CssPlanMigrationDBRow;
import jaltenix.css.model.jdbc.entities.PlanMigrationStepDBRow;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.pojo.PlanBasedRequestPojo;
import jaltenix.css.model.pojo.PlanMigrationStepDataObject;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;
import jaltenix.css.model.utils.CSSMetadataUtils;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.OutputDocumentType;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.runoption.options.differences.DifferencesOptionType;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the steps, entities and run options for a plan-based run inside the caller's transaction,
 * so the row locks taken here last as long as that transaction.
 */
public final class PlanBasedRequestDBAccess extends AbstractCSSDBAccess {
  private static final FlexLogger LOG = FlexLogger.getLogger(PlanBasedRequestDBAccess.class.getName());

  /**
   * Shared by both step loaders.
   */
  private static final FlexPageInput ALL_RECORD_PAGE_INPUT = new FlexPageInput(-1, 0);

  public PlanBasedRequestDBAccess(FlexTransaction pTransaction) {
    super(pTransaction);
  }

  /**
   * The final inputs required to build a Run Request for use with a background process.
   */
  public record BuildPlanRequestInputs(
    List<PluginStepInput> runSteps,
    Map<String, List<ModuleEntity>> runEntities,
    Map<String, Serializable> runOptions
  ) {
  }

  /**
   * Fully populates {@code pPojo} so downstream explode methods can assume everything is set.
   * Defaulting rules:
   * <ul>
   *   <li>{@code applicationType} - defaults to the plan's {@code applicationType} column.</li>
   *   <li>{@code dataSources} - defaults to a single {@code PLAN} data source if none provided.</li>
   * </ul>
   * Also locks the plan row (and the migration row, if a migration id is supplied) for update so that concurrent
   * plan modifications can't race with the run.
   *
   * @param pPojo The Create Pojo for a Plan Based Request.
   * @return The locked Plan DbRow.
   * @throws SQLException Any SQLExceptions.
   */
  private CssPlanDBRow enrichCreatePojo(PlanBasedRequestPojo pPojo) throws SQLException {
    if (pPojo.getPlanId() == null) {
      throw new FlexMissingRequiredInputException("PlanId");
    }

    // Lock the plan so concurrent plan-modification calls block until we commit and therefore don't race with the run.
    CssPlanDBRow plan = CssPlanDBRow.getTableDef().selectByPrimaryKeyForUpdate(this.getTransaction(), pPojo.getPlanId());

    // Default the applicationType to what it was at the time of Plan creation
    if (pPojo.getApplicationType() == null) {
      // Enum.valueOf throws if the stored column does not name a CSSApplicationTypeEnum constant.
      pPojo.setApplicationType(CSSApplicationTypeEnum.valueOf(plan.getApplicationType()));
    }

    // If no data sources were provided, use the plan's own data source.
    if (FlexCommonUtils.isEmpty(pPojo.getDataSources())) {
      // The default source is the plan itself, with sort number 1 as the only source.
      RequestDataSourceDataObject planSource = new RequestDataSourceDataObject(pPojo.getPlanId(), PluginDataSourceTypeEnum.PLAN);
      planSource.setSortNumber(1);
      pPojo.setDataSources(List.of(planSource));
    }

    // Lock the migration and verify it is tied to the given plan.
    Long migrationId = pPojo.getPlanMigrationId();
    if (migrationId != null) {
      // The migration is locked after the plan and checked after locking, so the plan id it
      // reports cannot change before the transaction ends.
      CssPlanMigrationDBRow migration = CssPlanMigrationDBRow.getTableDef().selectByPrimaryKeyForUpdate(this.getTransaction(), migrationId);
      if (!pPojo.getPlanId().equals(migration.getPlanId())) {
        throw new FlexAPIException("CSSML-99999", "Plan id " + pPojo.getPlanId() + " does not match migration " + migrationId + " plan " + migration.getPlanId());
      }
    }

    return plan;
  }

  /**
   * @param pPojo The CREATE POJO.
   * @return The constructed Maps for a PlanBased Request.
   * @throws SQLException Any SQLExceptions.
   */
  public BuildPlanRequestInputs buildPlanRequest(PlanBasedRequestPojo pPojo) throws SQLException {
    final String methodName = "buildPlanRequest";
    LOG.logFinerEntering(methodName, pPojo);

    // Lock the plan/migration for the duration of the run and default/validate the POJO fields.
    CssPlanDBRow plan = this.enrichCreatePojo(pPojo);
    Long planId = pPojo.getPlanId();

    // Load all plan steps - these are also needed to resolve migration steps.
    List<PlanStepDataObject> planSteps = this.loadPlanSteps(planId);

    final List<PluginStepInput> runSteps;
    final Map<String, List<ModuleEntity>> runEntities;

    if (pPojo.getPlanMigrationId() == null) {
      // No migration, use all plan steps and entities from the plan defaults
      if (FlexCommonUtils.isEmpty(planSteps)) {
        throw new FlexMissingRequiredInputException("Steps");
      }
      runSteps = this.buildPlanWideSteps(planSteps);
      runEntities = this.buildRunEntitiesFromPlan(plan);
    } else {
      // With migration, use only the specified steps and their entities
      List<PlanMigrationStepDataObject> migSteps = this.loadMigrationSteps(pPojo.getPlanMigrationId());
      // A migration with no steps is rejected even when the plan has steps. It never falls back to
      // the whole plan.
      if (FlexCommonUtils.isEmpty(migSteps)) {
        throw new FlexMissingRequiredInputException("Steps");
      }
      // Metadata comes from the request's application type, which may have been defaulted from the
      // plan. Run options instead always use the plan's stored application type.
      MetadataCache metadataCache = PluginIntegrationFactory.getInstance(pPojo.getApplicationType()).getMetadata();
      // Steps are built from every migration step, while entities come only from steps that carry
      // an entity name.
      runSteps = this.buildMigrationSteps(migSteps, planSteps);
      runEntities = this.buildMigrationRunEntities(migSteps, planSteps, metadataCache);
    }

    Map<String, Serializable> runOptions = this.buildRunOptions(pPojo, plan);
    BuildPlanRequestInputs built = new BuildPlanRequestInputs(runSteps, runEntities, runOptions);
    LOG.logFinerExiting(methodName, built);
    return built;
  }

  private List<PlanStepDataObject> loadPlanSteps(Long pPlanId) throws SQLException {
    return new ArrayList<>(
      new PlanStepDBAccess(this.getTransaction()).getDataObjectsByQueryAndOrderCriteria(
        PlanStepDBRow.getTableDef().createQueryCriteria()
          .andEqual(PlanStepDBRow.PLANID_INDEX, pPlanId),
        PlanStepDBRow.getTableDef().createOrderByCriteria()
          .ascending(PlanStepDBRow.SEQUENCENUM_INDEX),
        ALL_RECORD_PAGE_INPUT
      ).getItems()
    );
  }

  private List<PlanMigrationStepDataObject> loadMigrationSteps(long pMigrationId) throws SQLException {
    return new PlanMigrationStepDBAccess(this.getTransaction()).getDataObjectsByQueryAndOrderCriteria(
      PlanMigrationStepDBRow.getTableDef().createQueryCriteria()
        .andEqual(PlanMigrationStepDBRow.PLANMIGRATIONID_INDEX, pMigrationId),
      PlanMigrationStepDBRow.getTableDef().createOrderByCriteria()
        .ascending(PlanMigrationStepDBRow.SEQUENCENUM_INDEX),
      ALL_RECORD_PAGE_INPUT
    ).getItems();
  }

  /**
   * Run steps keep the order of the plan steps, which are loaded by ascending sequence number.
   */
  private List<PluginStepInput> buildPlanWideSteps(List<PlanStepDataObject> pPlanSteps) {
    List<PluginStepInput> steps = new ArrayList<>();
    for (PlanStepDataObject ps : pPlanSteps) {
      PluginStepInput input = new PluginStepInput(ps.getModuleCode(), ps.getStepCode());
      input.setStandardFilters(ps.getFilters());
      steps.add(input);
    }
    return steps;
  }

  private List<PluginStepInput> buildMigrationSteps(List<PlanMigrationStepDataObject> pMigSteps, List<PlanStepDataObject> pPlanSteps) {
    List<PluginStepInput> steps = new ArrayList<>();
    for (PlanMigrationStepDataObject ms : pMigSteps) {
      // Every migration step must match a plan step by id, or the whole build fails. Each lookup
      // scans the plan steps, so the cost grows with migration steps times plan steps.
      PlanStepDataObject ps = this.findPlanMigrationStep(ms, pPlanSteps);
      PluginStepInput input = new PluginStepInput(ps.getModuleCode(), ps.getStepCode());
      input.setStandardFilters(ps.getFilters());
      steps.add(input);
    }
    return steps;
  }

  /**
   * Builds a fresh {@code Map<String, List<ModuleEntity>>} from a {@link PlanMigrationStepDataObject} set, mapping
   * each entity to its entity type (via metadata) while deduplicating per entity type.
   *
   * @param pMigSteps    The migration steps.
   * @param pPlanSteps   The plan steps.
   * @param pMetadata    The metadata.
   * @return The created map.
   */
  private Map<String, List<ModuleEntity>> buildMigrationRunEntities(List<PlanMigrationStepDataObject> pMigSteps, List<PlanStepDataObject> pPlanSteps, MetadataCache pMetadata) {
    // A LinkedHashMap keeps entity types in the order first met, which follows the migration
    // steps' sequence order.
    Map<String, List<ModuleEntity>> runEntities = new LinkedHashMap<>();
    Map<String, Set<String>> seenNames = new HashMap<>();
    for (PlanMigrationStepDataObject ms : pMigSteps) {
      String entityName = ms.getEntity();
      // A migration step with no entity still adds a run step but no run entity.
      if (FlexCommonUtils.isNotEmpty(entityName)) {
        PlanStepDataObject ps = this.findPlanMigrationStep(ms, pPlanSteps);
        ModuleStep moduleStep = pMetadata.getModuleStep(ps.getModuleCode(), ps.getStepCode());
        String entityType = moduleStep.getEntityType();
        // Set.add returns false for a name already seen under this entity type, so repeats are
        // dropped but the same name under another type is kept. For example, migration entities A,
        // A, B of type T give T -> [A, B].
        if (seenNames.computeIfAbsent(entityType, k -> new HashSet<>()).add(entityName)) {
          runEntities.computeIfAbsent(entityType, k -> new ArrayList<>()).add(new ModuleEntity("", entityName));
        }
      }
    }
    return runEntities;
  }

  private Map<String, Serializable> buildRunOptions(PlanBasedRequestPojo pPojo, CssPlanDBRow pPlan) {
    // The preferences are copied into a new map, so the compare defaults and language option below
    // never write into the map the preferences call returned.
    Map<String, Serializable> planOptions = new HashMap<>(CSSMetadataUtils.getUserPluginPreferences(CSSApplicationTypeEnum.valueOf(pPlan.getApplicationType())));
    if (pPojo.getRunType() == CSSRunTypeEnum.COMPARE_ENVIRONMENT) {
      // Compare defaults are applied after the user preferences, so they override any preference
      // with the same key.
      this.applyCompareEnvironmentDefaultRunOptions(planOptions);
    }

    // Only a non-empty language adds the LANGUAGE option, and it replaces any LANGUAGE value set
    // above.
    if (FlexCommonUtils.isNotEmpty(pPlan.getLanguage())) {
      try {
        // The display name is looked up against the plan's own environment, not one taken from the
        // request.
        CSSEnvironmentCache.singleton().runWithEnvironmentDelegate(pPlan.getEnvironmentId(), cssEnvironment -> {
          try {
            String nlsLanguage = cssEnvironment.getLanguageDisplayName(pPlan.getLanguage());

            HashMap<String, String> languageOption = new HashMap<>();
            languageOption.put("Language", pPlan.getLanguage());
            languageOption.put("NLSLanguage", nlsLanguage);
            planOptions.put(RunOptionEnum.LANGUAGE.name(), languageOption);
          } catch (EnvironmentConnectionException | EnvironmentFetchingException pE1) {
            // Environment failures are rethrown unchecked. The outer catch then turns any failure,
            // including this one, into a FlexAPIException naming the language.
            throw new FlexRuntimeException(pE1);
          }
        });
      } catch (Exception e) {
        throw new FlexAPIException(e,"CSSML-99999","Failed to retrieve NLSLanguage for " + pPlan.getLanguage());
      }
    }
    return planOptions;
  }

  private void applyCompareEnvironmentDefaultRunOptions(Map<String, Serializable> pRunOptions) {
    // Default run options for environment comparisons
    pRunOptions.put(RunOptionEnum.SHOW_DEFAULT_MENU_PATH.name(), true);
    pRunOptions.put(RunOptionEnum.INDENT_CHILD_LEVELS.name(), true);
    pRunOptions.put(RunOptionEnum.DIFFERENCE_OPTION.name(), DifferencesOptionType.SHOW_ALL_FIELDS.name());
    pRunOptions.put(RunOptionEnum.EXCLUDE_DATA_IN_SECOND_SOURCE_ONLY.name(), true);
    pRunOptions.put(RunOptionEnum.SHOW_HISTORY_FIELDS.name(), true);
    pRunOptions.put(RunOptionEnum.SHOW_FIELDS_WITH_NO_VALUES.name(), true);
    pRunOptions.put(RunOptionEnum.SHOW_FIELDS_NOT_IMPLEMENTED.name(), true);
    pRunOptions.put("OUTPUT_FORMAT", OutputDocumentType.HTML.name());
    pRunOptions.put(RunOptionEnum.SINGLE_ROW_FORMAT.name(), true);
  }

  /**
   * Resolves the {@link PlanStepDataObject} corresponding to the given {@link PlanMigrationStepDataObject}.
   */
  private PlanStepDataObject findPlanMigrationStep(PlanMigrationStepDataObject pMigStep, List<PlanStepDataObject> pPlanSteps) {
    // If plan step ids repeat, the first match in sequence order wins.
    return pPlanSteps.stream()
      .filter(ps -> ps.getPlanStepId().equals(pMigStep.getPlanStepId()))
      .findFirst()
      .orElseThrow(() -> new FlexAPIException("CSSML-99999", "Plan step not found for migration step planStepId=" + pMigStep.getPlanStepId()));
  }

  /**
   * Builds a {@code Map<String, List<ModuleEntity>>} from all entity lists stored on the plan.
   * Entity names are deduplicated per entity type to prevent double-running the same record.
   */
  private Map<String, List<ModuleEntity>> buildRunEntitiesFromPlan(CssPlanDBRow pPlan) {
    Map<String, List<String>> planEntities = pPlan.toDataObject().getEntities();
    Map<String, List<ModuleEntity>> runEntities = new LinkedHashMap<>();
    Map<String, Set<String>> seenNames = new HashMap<>();
    // Entity types with an empty key or an empty name list are skipped, as are empty names, so a
    // plan with no entities yields an empty map rather than an error.
    if (FlexCommonUtils.isNotEmpty(planEntities)) {
      for (String entityType : planEntities.keySet()) {
        List<String> entityNames = planEntities.get(entityType);
        if (FlexCommonUtils.isNotEmpty(entityType) && FlexCommonUtils.isNotEmpty(entityNames)) {
          for (String entityName : entityNames) {
            if (FlexCommonUtils.isNotEmpty(entityName)) {
              // The same per-type dedup as for migration entities, so a name listed twice for one
              // type runs once.
              if (seenNames.computeIfAbsent(entityType, k -> new HashSet<>()).add(entityName)) {
                runEntities.computeIfAbsent(entityType, k -> new ArrayList<>()).add(new ModuleEntity("", entityName));
              }
            }
          }
        }
      }
    }
    return runEntities;
  }
}
