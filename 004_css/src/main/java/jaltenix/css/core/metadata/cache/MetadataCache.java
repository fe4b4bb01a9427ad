package jaltenix.css.core.metadata.cache;

import jaltenix.css.core.metadata.cache.loader.CodeListMetadataLoader;
import jaltenix.css.core.metadata.cache.loader.IMetadataPopulator;
import jaltenix.css.core.metadata.cache.loader.ModuleLoader;
import jaltenix.css.core.metadata.cache.loader.OnDemandMetadataLoader;
import jaltenix.css.core.metadata.cache.loader.OnInitializationMetadataLoader;
import jaltenix.css.core.metadata.cache.loader.TopLevelBaseModuleStepLoader;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.CSSModule;
import jaltenix.css.core.metadata.pojo.CSSModuleSummary;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.FilterLOV;
import jaltenix.css.core.metadata.pojo.ModuleGroup;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.RunOptionsGroup;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinition;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinitionSet;
import jaltenix.css.report.userpreferences.UserPreferencesGroup;
import jaltenix.ff.common.core.logging.FlexLogger;

import org.apache.commons.lang3.SerializationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static jaltenix.ff.common.core.utils.FlexCommonUtils.isEmpty;

/**
 * A plug-in's metadata, read through a {@link MetadataReader}. Modules, entity types and filter
 * LOVs are read when the cache is built; step definitions and migration metadata are read the
 * first time they are asked for. Objects are populated (linked, completed) once, before they are
 * first handed out.
 * <p>
 * Files: {@code Modules.json}, {@code EntityTypes.json}, {@code FilterLOVs.json},
 * {@code EnvironmentPropertyDefinitions.json} (JSON arrays), {@code RunOptions.json},
 * {@code UserPreferences.json},
 * {@code ModuleSteps-<M>.json}, {@code <M>/BaseModuleStep-<M>-<S>.json} and
 * {@code <M>/MigrationStep-<M>-<S>.json} (a JSON array of migration objects).
 */
public class MetadataCache {
  private static final String CLZ_NAM = MetadataCache.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  /**
   * Module and step code of a step definition; its key string is "module|step".
   */
  public record ModuleStepKey(String moduleCode, String stepCode) {
    private static final String SEPARATOR = "|";

    public static ModuleStepKey fromKeyString(String pKey) {
      final int index = pKey.indexOf(SEPARATOR);
      if (index < 0) {
        throw new IllegalArgumentException("Not a module step key: " + pKey);
      }
      return new ModuleStepKey(pKey.substring(0, index), pKey.substring(index + 1));
    }

    public String toKeyString() {
      return moduleCode + SEPARATOR + stepCode;
    }
  }

  private final MetadataReader mReader;
  private final Map<Class<?>, Map<String, ? extends Serializable>> mCache = new HashMap<>();
  private final Map<Class<?>, OnDemandMetadataLoader<?>> mOnDemandLoaders = new HashMap<>();
  private final Map<Class<?>, IMetadataPopulator<?>> mPopulators = new HashMap<>();
  private final Set<Object> mPopulated = Collections.newSetFromMap(new IdentityHashMap<>());
  private final Map<String, List<MigrationObject>> mMigrationObjects = new HashMap<>();
  private CSSPropertyDefinitionSet mEnvironmentPropertyDefinitions;
  private RunOptionsGroup mRunOptions;
  private UserPreferencesGroup mUserPreferences;

  public MetadataCache(IMetadataSource pSource, String pInternalKey) {
    this(new MetadataReader(pSource, pInternalKey));
  }

  public MetadataCache(MetadataReader pReader) {
    final String methodName = "MetadataCache";
    mReader = pReader;

    final ModuleLoader moduleLoader = new ModuleLoader(pReader);
    final List<OnInitializationMetadataLoader<?>> initLoaders = List.of(
        new CodeListMetadataLoader<>(pReader, EntityType.class, "EntityTypes.json", EntityType::getCode),
        new CodeListMetadataLoader<>(pReader, FilterLOV.class, "FilterLOVs.json", FilterLOV::getCode),
        moduleLoader);
    for (OnInitializationMetadataLoader<?> loader : initLoaders) {
      mCache.put(loader.getType(), new LinkedHashMap<>(loader.load(rawCache())));
    }
    mPopulators.put(CSSModule.class, moduleLoader);

    final TopLevelBaseModuleStepLoader stepLoader = new TopLevelBaseModuleStepLoader(pReader);
    mOnDemandLoaders.put(stepLoader.getType(), stepLoader);
    mPopulators.put(stepLoader.getType(), stepLoader);
    LOG.logFine(methodName, "Metadata cache built with {0} modules", mCache.get(CSSModule.class).size());
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private <K> Map<K, Map<String, ? extends Serializable>> rawCache() {
    return (Map) mCache;
  }

  /**
   * The cached object of the type with the key, loading it on demand where the type has such a
   * loader, and populated before it is returned.
   *
   * @return the object, or null when the metadata has none
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public synchronized Serializable getObjectFromCache(Class<?> pType, String pKey) {
    if (pKey == null) {
      return null;
    }
    Map<String, Serializable> objects = (Map<String, Serializable>) mCache.computeIfAbsent(pType, t -> new HashMap<String, Serializable>());
    Serializable object = objects.get(pKey);
    final OnDemandMetadataLoader<?> loader = mOnDemandLoaders.get(pType);
    if (object == null && loader != null) {
      objects.putAll(loader.loadFromKey(pKey, rawCache()));
      object = objects.get(pKey);
    }
    final IMetadataPopulator populator = mPopulators.get(pType);
    if (object != null && populator != null && !mPopulated.contains(object)) {
      populator.populate(this, object);
      mPopulated.add(object);
    }
    return object;
  }

  public CSSModule getModule(String pModuleCode) {
    return (CSSModule) getObjectFromCache(CSSModule.class, pModuleCode);
  }

  public EntityType getEntityType(String pEntityTypeCode) {
    return (EntityType) getObjectFromCache(EntityType.class, pEntityTypeCode);
  }

  /**
   * The step definition of a base module and top-level step code.
   */
  public TopLevelBaseModuleStep getTopLevelBaseModuleStep(String pBaseModuleCode, String pStepCode) {
    return (TopLevelBaseModuleStep) getObjectFromCache(TopLevelBaseModuleStep.class, new ModuleStepKey(pBaseModuleCode, pStepCode).toKeyString());
  }

  /**
   * A module's step, linked to its step definition (baseModule, baseTopLevelStep).
   *
   * @return the step, or null when the module or step is unknown
   */
  public synchronized ModuleStep getModuleStep(String pModuleCode, String pStepCode) {
    final CSSModule module = getModule(pModuleCode);
    if (module == null || module.getModuleSteps() == null) {
      return null;
    }
    final ModuleStep step = module.getModuleSteps().stream().filter(s -> pStepCode != null && pStepCode.equals(s.getCode())).findFirst().orElse(null);
    if (step != null && step.getBaseTopLevelStepObject() == null && !isEmpty(step.getBaseModule()) && !isEmpty(step.getBaseTopLevelStep())) {
      step.setBaseTopLevelStepObject(getTopLevelBaseModuleStep(step.getBaseModule(), step.getBaseTopLevelStep()));
    }
    return step;
  }

  /**
   * Code and name of every module, in Modules.json order.
   */
  public synchronized List<CSSModuleSummary> getModuleSummaries() {
    return mCache.get(CSSModule.class).values().stream().map(m -> new CSSModuleSummary((CSSModule) m)).toList();
  }

  /**
   * The module tree: one root group holding every module in Modules.json order, each with its
   * steps and step groups when pWithSteps is true.
   */
  public synchronized ModuleGroup getModuleGroups(Boolean pWithSteps) {
    final ModuleGroup root = new ModuleGroup();
    root.setCode("ROOT");
    for (String code : new ArrayList<>(mCache.get(CSSModule.class).keySet())) {
      root.getModules().add(Boolean.TRUE.equals(pWithSteps) ? getModule(code) : (CSSModule) mCache.get(CSSModule.class).get(code));
    }
    return root;
  }

  /**
   * The run options a report takes, from {@code RunOptions.json} (one group); an empty group when
   * the file is absent. Callers get their own copy, as they fill list data per environment.
   */
  public synchronized RunOptionsGroup getRunOptions() {
    if (mRunOptions == null) {
      final RunOptionsGroup read = mReader.read("RunOptions.json", RunOptionsGroup.class);
      mRunOptions = read == null ? new RunOptionsGroup() : read;
    }
    return SerializationUtils.clone(mRunOptions);
  }

  /**
   * The user preferences of the application, from {@code UserPreferences.json} (one group); an
   * empty group when the file is absent. Callers get their own copy, as they fill list data per
   * environment.
   */
  public synchronized UserPreferencesGroup getUserPreferencesGroups() {
    return SerializationUtils.clone(readUserPreferences());
  }

  /**
   * A copy of the user preference group with the code, searched through the whole tree; null when
   * there is none.
   */
  public synchronized UserPreferencesGroup getUserPreferencesGroupByCode(String pCode) {
    final UserPreferencesGroup group = findUserPreferencesGroup(readUserPreferences(), pCode);
    return group == null ? null : SerializationUtils.clone(group);
  }

  private UserPreferencesGroup readUserPreferences() {
    if (mUserPreferences == null) {
      final UserPreferencesGroup read = mReader.read("UserPreferences.json", UserPreferencesGroup.class);
      mUserPreferences = read == null ? new UserPreferencesGroup() : read;
    }
    return mUserPreferences;
  }

  private static UserPreferencesGroup findUserPreferencesGroup(UserPreferencesGroup pGroup, String pCode) {
    if (pGroup == null || pCode == null) {
      return null;
    }
    if (pCode.equals(pGroup.getCode())) {
      return pGroup;
    }
    if (pGroup.getUserPreferencesGroups() != null) {
      for (UserPreferencesGroup child : pGroup.getUserPreferencesGroups()) {
        final UserPreferencesGroup found = findUserPreferencesGroup(child, pCode);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * The steps of all modules whose code equals the given code (ignoring case), in module order.
   */
  public synchronized List<ModuleStep> searchModuleSteps(String pStepCode) {
    final List<ModuleStep> found = new ArrayList<>();
    for (String moduleCode : new ArrayList<>(mCache.get(CSSModule.class).keySet())) {
      final CSSModule module = getModule(moduleCode);
      if (module != null && module.getModuleSteps() != null) {
        module.getModuleSteps().stream()
            .filter(s -> s.getCode() != null && s.getCode().equalsIgnoreCase(pStepCode))
            .forEach(s -> found.add(getModuleStep(moduleCode, s.getCode())));
      }
    }
    return found;
  }

  /**
   * The migration objects of a step definition, in file order; empty when the step has no
   * migration metadata.
   */
  public synchronized List<MigrationObject> getMigrationStep(String pBaseModuleCode, String pStepCode) {
    final String fileName = deriveMigrationStepFileName(pBaseModuleCode, pStepCode);
    List<MigrationObject> objects = mMigrationObjects.get(fileName);
    if (objects == null) {
      final List<MigrationObject> read = mReader.readList(fileName, MigrationObject.class);
      objects = read == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(read));
      mMigrationObjects.put(fileName, objects);
    }
    return objects;
  }

  /**
   * The environment property definitions of the application, from
   * {@code EnvironmentPropertyDefinitions.json} (a JSON array); empty when the file is absent.
   */
  public synchronized CSSPropertyDefinitionSet getEnvironmentPropertyDefinitionSet() {
    if (mEnvironmentPropertyDefinitions == null) {
      mEnvironmentPropertyDefinitions = new CSSPropertyDefinitionSet(mReader.readList("EnvironmentPropertyDefinitions.json", CSSPropertyDefinition.class));
    }
    return mEnvironmentPropertyDefinitions;
  }

  /**
   * @return the environment property definition with the code, or null
   */
  public CSSPropertyDefinition getEnvironmentPropertyDefinitionByCode(String pCode) {
    return getEnvironmentPropertyDefinitionSet().getPropertyDefinitionMap().get(pCode);
  }

  /**
   * Whether the step's definition has migration metadata.
   */
  public boolean hasMigrationMetadata(ModuleStep pStep) {
    if (pStep == null || isEmpty(pStep.getBaseModule()) || isEmpty(pStep.getBaseTopLevelStep())) {
      return false;
    }
    return mReader.exists(deriveMigrationStepFileName(pStep.getBaseModule(), pStep.getBaseTopLevelStep()));
  }

  protected String deriveMigrationStepFileName(String pModuleCode, String pStepCode) {
    return String.format("%s/MigrationStep-%s-%s.json", pModuleCode, pModuleCode, pStepCode);
  }
}
