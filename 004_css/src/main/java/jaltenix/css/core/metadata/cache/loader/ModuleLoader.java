/*
 * Loads the module list from one JSON file at start-up, keyed by module code, and later fills each
 * module with its steps and step groups read from a separate JSON file for that module. populate
 * does that work only for a module that has neither steps nor groups yet. It reads the module's
 * steps file and checks that both lists are present. It stamps each step with the module code and
 * a migration-metadata flag, indexes the steps by code and resolves their entity types from the
 * cache. It then replaces each group's step entries with the indexed step definitions and stores
 * both lists on the module.
 */
package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.exception.MetadataDuplicateObjectException;
import jaltenix.css.core.metadata.exception.MetadataMissingAttributesException;
import jaltenix.css.core.metadata.exception.MetadataMissingChildException;
import jaltenix.css.core.metadata.pojo.CSSModule;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepGroup;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import static jaltenix.ff.common.core.utils.FlexCommonUtils.isEmpty;
import static jaltenix.ff.common.core.utils.FlexCommonUtils.isNotEmpty;

public class ModuleLoader extends OnInitializationMetadataLoader<CSSModule> implements IMetadataPopulator<CSSModule> {
  private static final FlexLogger LOG = FlexLogger.getLogger(ModuleLoader.class.getName());

  //region Constructor

  public ModuleLoader(final MetadataReader pReader) {
    super(pReader);
  }

  //endregion Constructor

  //region IMetadataLoader

  @Override
  public Class<? extends Serializable> getType() {
    return CSSModule.class;
  }

  @Override
  public String getFileName() {
    return "Modules.json";
  }

  @Override
  public Map<String, CSSModule> load(final Map<Class<? extends Serializable>, Map<String, ? extends Serializable>> pCache) {
    final var methodName = "load";
    LOG.logFinestEntering(methodName);

    // The module code becomes the map key for each module read from Modules.json.
    final var moduleMap = loadObjectMapForFile(CSSModule::getCode, null);

    LOG.logFinestExiting(methodName);
    return moduleMap;
  }
  //endregion IMetadataLoader

  //region IMetadataPopulator
  @Override
  public void populate(final MetadataCache pCache, final CSSModule pModule) {
    final var methodName = "populate";
    LOG.logFinestEntering(methodName, new Object[]{pModule});

    // Having neither steps nor groups marks a module as not yet populated, so a module that
    // already holds either list is left unchanged; a null module is ignored.
    if (pModule != null && isEmpty(pModule.getModuleStepGroups()) && isEmpty(pModule.getModuleSteps())) {
      loadAndPopulateModuleStepsAndStepGroups(pModule, pCache);
    }

    LOG.logFinestExiting(methodName);
  }
  //endregion IMetadataPopulator

  //region Internal Logic
  private void loadAndPopulateModuleStepsAndStepGroups(final CSSModule pModule, final MetadataCache pCache) {
    final var methodName = "loadAndPopulateModuleStepsAndStepGroups";
    LOG.logFinestEntering(methodName, new Object[]{pModule.getCode()});

    // For module code "FIN" this reads "ModuleSteps-FIN.json".
    final var moduleStepsFileName = deriveModuleStepsFileName(pModule.getCode());
    final var moduleWithSteps = mReader.read(moduleStepsFileName, CSSModule.class);

    // validate those are not missing from the file first
    validateModuleStepsAndStepGroups(moduleWithSteps, moduleStepsFileName);

    // The code comes from the module being populated, not from whatever the steps file declares,
    // so every step points back to its owning module.
    moduleWithSteps.getModuleSteps().forEach(s -> {
      s.setModuleCode(pModule.getCode());
      s.setHasMigrationMetadata(pCache.hasMigrationMetadata(s));
    });

    // The merge function runs only when two steps share a code; it rejects the file and names the
    // second occurrence instead of silently keeping one of them.
    final var moduleStepMap = moduleWithSteps.getModuleSteps().stream().collect(Collectors.toMap(
        ModuleStep::getCode,
        Function.identity(),
        (duplicate1, duplicate2) -> {
          throw new MetadataDuplicateObjectException("ModuleStep", duplicate2.getCode(), moduleStepsFileName);
        })
    );

    // make sure each step has its entity type populated from cache.
    // This will be important when proceeding to finalize module step groups below
    moduleWithSteps.getModuleSteps().forEach(s -> populateEntityTypeIfNeeded(s, pCache));

    // In the file, a group's steps are only entries carrying a code; each is swapped for the
    // matching definition from the map, so groups and the module's step list share the same step
    // objects.
    for (ModuleStepGroup stepGroup: moduleWithSteps.getModuleStepGroups()) {
      stepGroup.setParent(pModule);

      final var linkedModuleSteps = getPopulatedModuleSteps(pModule, pCache, stepGroup, moduleStepMap, moduleStepsFileName);
      stepGroup.setGroupSteps(linkedModuleSteps);
    }

    pModule.setModuleSteps(moduleWithSteps.getModuleSteps());
    pModule.setModuleStepGroups(moduleWithSteps.getModuleStepGroups());

    LOG.logFinestExiting(methodName);
  }

  /**
   * Resolves a group's step entries, in their listed order, to the step definitions indexed by
   * code, and returns them as a new list. Any code not defined in the steps file aborts loading
   * with an error naming the group and the file.
   */
  private List<ModuleStep> getPopulatedModuleSteps(final CSSModule pModule, final MetadataCache pCache, final ModuleStepGroup pStepGroup, final Map<String, ModuleStep> pModuleStepMap, final String pModuleStepsFileName) {
    final var methodName = "getPopulatedModuleSteps";
    LOG.logFinestEntering(methodName, new Object[]{pModule.getCode(), pStepGroup.getCode(), pModuleStepMap.size(), pModuleStepsFileName});

    final var linkedModuleSteps = new ArrayList<ModuleStep>();

    for (ModuleStep step: pStepGroup.getGroupSteps()) {
      // all child steps must be found!!
      final var stepDefinition = pModuleStepMap.get(step.getCode());
      if (stepDefinition == null) throw new MetadataMissingChildException("Module Step", step.getCode(), "child step", "Module Step Group", pStepGroup.getName(), pModuleStepsFileName);
      // The steps were already given entity types above, so the null check inside makes this
      // repeat call do nothing for them.
      populateEntityTypeIfNeeded(stepDefinition, pCache);
      linkedModuleSteps.add(stepDefinition);
    }

    LOG.logFinestExiting(methodName, linkedModuleSteps);
    return linkedModuleSteps;
  }

  /**
   * Looks up the entity type only when the step names one and has no object yet, so repeat calls
   * skip the cache. Whatever the cache returns is stored on the step.
   */
  private static void populateEntityTypeIfNeeded(final ModuleStep pStep, final MetadataCache pCache) {
    if (isNotEmpty(pStep.getEntityType()) && pStep.getEntityTypeObject() == null) {
      var cachedEntity = pCache.getObjectFromCache(EntityType.class, pStep.getEntityType());
      pStep.setEntityTypeObject((EntityType)cachedEntity);
    }
  }

  /**
   * Rejects a steps file that yields no object, no step groups or no steps, naming the module and
   * the file in the exception.
   */
  private void validateModuleStepsAndStepGroups(CSSModule pModule, String pModuleStepsFileName) {
    validateMetadataObjectIsNotNull(pModule, pModuleStepsFileName);
    if (FlexCommonUtils.isEmpty(pModule.getModuleStepGroups())) {
      throw new MetadataMissingAttributesException("Module Step Groups", "Module", pModule.getCode(), pModuleStepsFileName);
    }
    if (FlexCommonUtils.isEmpty(pModule.getModuleSteps())) {
      throw new MetadataMissingAttributesException("Module Steps", "Module", pModule.getCode(), pModuleStepsFileName);
    }
  }

  //endregion Internal Logic

  protected String deriveModuleStepsFileName(final String pModuleCode) {
    // Being protected, the naming scheme can be overridden in a subclass.
    return String.format("ModuleSteps-%s.json", pModuleCode);
  }

}
