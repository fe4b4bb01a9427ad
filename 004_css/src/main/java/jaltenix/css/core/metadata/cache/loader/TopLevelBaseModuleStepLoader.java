/*
 * Loads one top-level module step on demand from its own JSON file, found through a key string
 * that parses into module and step codes. loadFromKey normalises the step tree after reading: it
 * uppercases field codes, trims display texts and records the module code. It returns a one-entry
 * map keyed by the original key string. populate then links each field to cached filter lists and
 * to its step's check-exists conditions, and loads Groovy scripts that are given only as file
 * paths. It also gives each step without formats a default format and appends four hidden history
 * fields. Both passes recurse into substeps.
 */
package jaltenix.css.core.metadata.cache.loader;

import com.fasterxml.jackson.databind.DatabindException;

import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.exception.MetadataValidationException;
import jaltenix.css.core.metadata.pojo.AdditionalSql;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.CheckExistsCondition;
import jaltenix.css.core.metadata.pojo.FieldSql;
import jaltenix.css.core.metadata.pojo.FilterLOV;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.ModuleStepFormat;
import jaltenix.css.core.metadata.pojo.StepFormatTypeEnum;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.core.metadata.pojo.translationprocess.GroovyTranslationProcessConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessScriptType;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.tuple.Pair;

import static jaltenix.ff.common.core.utils.FlexCommonUtils.isEmpty;
import static jaltenix.ff.common.core.utils.FlexCommonUtils.isNotEmpty;
import static java.lang.String.format;

public class TopLevelBaseModuleStepLoader extends OnDemandMetadataLoader<TopLevelBaseModuleStep> implements IMetadataPopulator<TopLevelBaseModuleStep> {
  private static final FlexLogger LOG = FlexLogger.getLogger(TopLevelBaseModuleStepLoader.class.getName());

  public TopLevelBaseModuleStepLoader(MetadataReader pReader) {
    super(pReader);
  }


  @Override
  public Class<?> getType() {
    return TopLevelBaseModuleStep.class;
  }

  @Override
  public Map<String, TopLevelBaseModuleStep> loadFromKey(String pKey, Map<Class<?>, Map<String, ? extends Serializable>> pCache) {
    final var methodName = "loadFromKey";
    LOG.logFinestEntering(methodName, new Object[]{pKey});
    var key = MetadataCache.ModuleStepKey.fromKeyString(pKey);

    Map<String, TopLevelBaseModuleStep> topLevelStepMap = new HashMap<>();
    try {
      // Module "FIN" and step "S1" give "FIN/BaseModuleStep-FIN-S1.json".
      String fileName = deriveModuleStepImplFileName(key.moduleCode(), key.stepCode());
      TopLevelBaseModuleStep topLevelStep = mReader.read(fileName, TopLevelBaseModuleStep.class);

      validateMetadataObjectIsNotNull(topLevelStep, fileName);
      uppercaseFieldCodesFromJson(topLevelStep);
      trimFieldNamesFromJson(topLevelStep);
      topLevelStep.setBaseModuleCode(key.moduleCode());
      // The map is keyed by the full key string passed in, not by the step's own code.
      topLevelStepMap.putAll(Map.of(pKey, topLevelStep));
    } catch (Exception e) {
      // If we are trying to handle a json deserialization exception from the read, re-throw it
      if (e.getCause() instanceof DatabindException) {
        throw e;
      }
      // Only an exception whose cause is a Jackson binding error reaches the caller; any other
      // failure is logged and the caller receives an empty map.
      LOG.logSevere(methodName,"Error while trying to retrieve top level step", e);
    }
    LOG.logFinestExiting(methodName, topLevelStepMap);
    return topLevelStepMap;
  }

  /**
   * Walks the step and all its substeps depth first. Locale.ROOT keeps the case mapping
   * independent of the default locale, for example the Turkish dotted and dotless i.
   */
  private static void uppercaseFieldCodesFromJson(BaseModuleStep pStep) {
    if (pStep == null) {
      return;
    }
    if (isNotEmpty(pStep.getFields())) {
      for (var field : pStep.getFields()) {
        if (isNotEmpty(field.getCode())) {
          // Codes should be uppercase
          field.setCode(field.getCode().toUpperCase(Locale.ROOT));
        }
      }
    }
    if (isNotEmpty(pStep.getSubSteps())) {
      for (SubBaseModuleStep subStep : pStep.getSubSteps()) {
        uppercaseFieldCodesFromJson(subStep);
      }
    }
  }

  /**
   * Trims the step name and short name, field names, filter name, report text and no-record text,
   * and format names, then repeats this for every substep.
   */
  private static void trimFieldNamesFromJson(BaseModuleStep pStep) {
    if (pStep == null) {
      return;
    }
    trimDisplayName(pStep.getName(), pStep::setName);
    trimDisplayName(pStep.getShortName(), pStep::setShortName);
    if (isNotEmpty(pStep.getFields())) {
      for (var field : pStep.getFields()) {
        trimDisplayName(field.getName(), field::setName);
        var filter = field.getFilter();
        if (filter != null) {
          trimDisplayName(filter.getName(), filter::setName);
          trimDisplayName(filter.getReportText(), filter::setReportText);
          trimDisplayName(filter.getNoRecordReference(), filter::setNoRecordReference);
        }
      }
    }
    if (isNotEmpty(pStep.getStepFormats())) {
      for (var format : pStep.getStepFormats()) {
        trimDisplayName(format.getName(), format::setName);
      }
    }
    if (isNotEmpty(pStep.getSubSteps())) {
      for (var subStep : pStep.getSubSteps()) {
        trimFieldNamesFromJson(subStep);
      }
    }
  }

  /**
   * Null values are left alone, and the setter is called only when trimming actually changes the
   * text.
   */
  private static void trimDisplayName(String pValue, Consumer<String> pSetter) {
    if (pValue == null) {
      return;
    }
    var trimmed = pValue.trim();
    if (!trimmed.equals(pValue)) {
      pSetter.accept(trimmed);
    }
  }

  @Override
  public void populate(MetadataCache pCache, TopLevelBaseModuleStep pObject) {
    final var methodName = "populate";
    LOG.logFinestEntering(methodName, new Object[]{pObject});
    // A step with no top-level fields is left entirely unpopulated, including its substeps.
    if (pObject == null || isEmpty(pObject.getFields())) {
      LOG.logFinestExiting(methodName);
      return;
    }
    // Fields are populated before the history fields are added, so the generated history fields
    // never pass through filter, check-exists or script handling.
    populateModuleStepFields(pCache, pObject);
    addDefaultFieldFormat(pObject);
    addHistoryFields(pObject);

    LOG.logFinestExiting(methodName);
  }

  /**
   * Each step, and each substep in its own recursive call, builds a fresh condition map, so a
   * field resolves only conditions declared on its own step. With duplicate condition codes, the
   * last one in the list wins.
   */
  private void populateModuleStepFields(MetadataCache pCache, BaseModuleStep pStep) {
    Map<String, CheckExistsCondition<?>> stepExistConditionsMap = new HashMap<>();
    if (isNotEmpty(pStep.getCheckExistsConditions())) {
      pStep.getCheckExistsConditions().forEach(condition -> {
        stepExistConditionsMap.put(condition.getCode(), condition);
      });
    }
    for (ModuleStepField field : pStep.getFields()) {
      addFieldFilter(pCache, field);
      addFieldSqlCheckExistConditions(field, stepExistConditionsMap);
      verifyScriptsForFieldTranslationProcess(pStep.getCode(), field);
    }
    if (isNotEmpty(pStep.getSubSteps())) {
      pStep.getSubSteps().forEach(substep -> {
        populateModuleStepFields(pCache, substep);
      });
    }
  }

  private void addFieldFilter(MetadataCache pCache, ModuleStepField pField) {
    final var methodName = "addFieldFilter";
    LOG.logFinestEntering(methodName, new Object[]{pCache, pField});
    // The filter list is looked up only when a code is present and no object is attached yet. On a
    // cache miss the object stays null.
    if (pField.getFilter() != null && isNotEmpty(pField.getFilter().getFilterLov()) && pField.getFilter().getFilterLovObject() == null) {
      FilterLOV cachedFilter = (FilterLOV) pCache.getObjectFromCache(FilterLOV.class, pField.getFilter().getFilterLov());
      if (cachedFilter != null) {
        pField.getFilter().setFilterLovObject(cachedFilter);
      }
    }
    LOG.logFinestExiting(methodName);
  }

  private void verifyScriptsForFieldTranslationProcess(String pStepCode, ModuleStepField field) {
    final var methodName = "verifyScriptsForFieldTranslationProcess";
    LOG.logFinestEntering(methodName, new Object[]{pStepCode, field});
    if (field.getTranslationProcess() == null) {
      LOG.logFinestExiting(methodName);
      return;
    }

    // Only GROOVY pre- and post-processes are checked, and their config is expected to be a
    // GroovyTranslationProcessConfig.
    if (field.getTranslationProcess().getPreProcess() != null && TranslationProcessScriptType.GROOVY == field.getTranslationProcess().getPreProcess().getScriptType()) {
      parseGroovyTranslationConfigScript(
          (GroovyTranslationProcessConfig) field.getTranslationProcess().getPreProcess().getConfig(),
          pStepCode, field.getCode()
      );
    }

    if (field.getTranslationProcess().getPostProcess() != null && TranslationProcessScriptType.GROOVY == field.getTranslationProcess().getPostProcess().getScriptType()) {
      parseGroovyTranslationConfigScript(
          (GroovyTranslationProcessConfig) field.getTranslationProcess().getPostProcess().getConfig(),
          pStepCode, field.getCode()
      );
    }
    LOG.logFinestExiting(methodName);
  }

  /**
   * An inline script takes precedence and ends the check at once. Otherwise a script path is
   * required and the file behind it must not be empty. Its text is stored on the config, so a
   * later call returns early. Read failures are reported as MetadataValidationException with the
   * path and the cause's message.
   */
  private void parseGroovyTranslationConfigScript(GroovyTranslationProcessConfig groovyConfig, String pStepCode, String pFieldCode) {
    final var methodName = "parseGroovyTranslationConfigScript";
    LOG.logFinestEntering(methodName, new Object[]{groovyConfig, pStepCode, pFieldCode});

    if (isNotEmpty(groovyConfig.getGroovyScript())) {
      LOG.logFinestExiting(methodName);
      return;
    }

    if (isEmpty(groovyConfig.getGroovyScriptPath())) {
      throw new MetadataValidationException(
          format("Translation process for step %s field %s with script type GROOVY must contain either a groovy script or groovy script file path.", pStepCode, pFieldCode)
      );
    }

    try {
      String script = mReader.readMultiLineFile(groovyConfig.getGroovyScriptPath());
      if (isEmpty(script)) {
        throw new MetadataValidationException(format("Groovy script %s is empty.", groovyConfig.getGroovyScriptPath()));
      }
      LOG.logInfo(methodName, "Loaded groovy script {0} for translation process of field {1}", new Object[]{groovyConfig.getGroovyScriptPath(), pFieldCode});
      groovyConfig.setGroovyScript(script);
    } catch (MetadataValidationException mve) {
      // Rethrown as is so the catch below does not wrap this validation error a second time.
      throw mve;
    } catch (Exception e) {
      throw new MetadataValidationException(format("Error occurred while retrieving groovy script at path %s - %s", groovyConfig.getGroovyScriptPath(), e.getMessage()));
    }
    LOG.logFinestExiting(methodName);
  }

  private void addFieldSqlCheckExistConditions(ModuleStepField pField, Map<String, CheckExistsCondition<?>> pStepExistConditionsMap) {
    // A field's SQLs are held as a list of lists and flattened here. Each entry naming a condition
    // gets the matching object, or null if the step defines no such code.
    for (var fieldSql : pField.getFieldSqls().stream().flatMap(List::stream).toList()) {
      if (isNotEmpty(fieldSql.getCheckExistsCondition())) {
        fieldSql.setCheckExistsConditionObject(pStepExistConditionsMap.get(fieldSql.getCheckExistsCondition()));
      }
    }
  }

  /**
   * A step without formats gets one type-D format running from the first to the last field that
   * has a code and is not hidden. For example, with fields A (hidden), B and C, the format starts
   * at B and ends at C. Substeps are visited whether or not this step needed a default.
   */
  private void addDefaultFieldFormat(BaseModuleStep pStepImpl) {
    if (isEmpty(pStepImpl.getStepFormats())) {
      var defaultStepFormat = new ModuleStepFormat();
      final var validFields = pStepImpl.getFields().stream().filter(f -> isNotEmpty(f.getCode()) && !f.isHidden()).toList();
      defaultStepFormat.setType(StepFormatTypeEnum.D);
      defaultStepFormat.setStartFieldTag(validFields.get(0).getCode());
      defaultStepFormat.setEndFieldTag(validFields.get(validFields.size() - 1).getCode());
      var stepFormats = new ArrayList<ModuleStepFormat>();
      stepFormats.add(defaultStepFormat);
      pStepImpl.setStepFormats(stepFormats);
    }
    if (isNotEmpty(pStepImpl.getSubSteps())) {
      pStepImpl.getSubSteps().forEach(this::addDefaultFieldFormat);
    }
  }

  private void addHistoryFields(BaseModuleStep pStepImpl) {
    final var methodName = "addHistoryFields";
    List<ModuleStepField> fields = new ArrayList<>(pStepImpl.getFields());
    // Finding a history field means this step was already populated; the method returns here, and
    // the step's substeps are left unvisited.
    if (pStepImpl.getFields().stream().anyMatch(ModuleStepField::isHistoryField)) {
      LOG.logInfo("addHistoryFields", "History fields already added to step {0}", new Object[]{pStepImpl.getCode()});
      return;
    }

    // Each history field gets one single-entry SQL list per step SQL entry, so two step SQL
    // entries give each history field two lists. The "by" fields carry the matching additional
    // SQL; the timestamp fields carry none.
    fields.add(createHistoryField("CREATED_BY", "Created By", DataTypeEnum.String, pStepImpl.getStepSql().stream().map(sql -> Pair.of(sql.getCreatedBy(), sql.getCreatedByAdditionalSql())).toList()));
    fields.add(createHistoryField("CREATED_ON", "Created On", DataTypeEnum.TimeStamp, pStepImpl.getStepSql().stream().map(sql -> Pair.of(sql.getCreationDate(), (AdditionalSql) null)).toList()));
    fields.add(createHistoryField("LAST_UPDATED_BY", "Last Updated By", DataTypeEnum.String, pStepImpl.getStepSql().stream().map(sql -> Pair.of(sql.getLastUpdatedBy(), sql.getUpdatedByAdditionalSql())).toList()));
    fields.add(createHistoryField("LAST_UPDATED_ON", "Last Updated On", DataTypeEnum.TimeStamp, pStepImpl.getStepSql().stream().map(sql -> Pair.of(sql.getLastUpdateDate(), (AdditionalSql) null)).toList()));

    // The extended copy replaces the step's field list rather than appending to the list it
    // already had.
    pStepImpl.setFields(fields);
    if (isNotEmpty(pStepImpl.getSubSteps())) {
      pStepImpl.getSubSteps().forEach(this::addHistoryFields);
    }
  }

  /**
   * History fields are marked hidden, so the default format never starts or ends on them. They are
   * also flagged as history, which lets a second populate pass detect them and skip the step.
   */
  private ModuleStepField createHistoryField(String pCode, String pName, DataTypeEnum pDataType, List<Pair<String, AdditionalSql>> pSql) {
    ModuleStepField stepField = new ModuleStepField();
    stepField.setDataType(pDataType);
    stepField.setCode(pCode);
    stepField.setName(pName);
    stepField.setFieldSqls(pSql.stream().map(sql -> {
      FieldSql fieldSql = new FieldSql(sql.getLeft());
      fieldSql.setAdditionalSql(sql.getRight());
      return List.of(fieldSql);
    }).toList());
    stepField.setHistoryField(true);
    stepField.setHidden(true);
    return stepField;
  }

  /**
   * Module "FIN" and step "S1" give "FIN/BaseModuleStep-FIN-S1.json", a file inside a folder named
   * after the module.
   */
  protected String deriveModuleStepImplFileName(final String moduleCode, final String stepCode) {
    return String.format("%s/BaseModuleStep-%s-%s.json",moduleCode, moduleCode, stepCode);
  }
}
