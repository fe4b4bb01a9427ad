/*
 * Static builders for migration tests. They assemble a step with typed fields, records from
 * code-value pairs, migration objects with levels and actions, a MigrationStep that wraps them,
 * and an execution context with one data source. NoTargetEnvironment answers every query with an
 * empty or fixed result. The names line up across builders: the context's data source and the
 * environment are both named target, and migration and migrationStep both use module MOD, so a
 * test that combines them gets matching codes.
 */
package jaltenix.css.migration;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.CSSListDataSql;
import jaltenix.css.core.metadata.pojo.CSSListItem;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.core.metadata.pojo.translationprocess.SqlTranslationProcessConfig;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.groovy.MigrationGroovyBindingFactory;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginStepMigrationInput;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.ff.common.core.enums.DataTypeEnum;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Metadata, records and context for migration tests.
 */
public final class MigrationTestFixtures {

    private MigrationTestFixtures() {
    }

    /** A target that is never queried by these tests. */
    public static class NoTargetEnvironment extends CSSEnvironment {
        public NoTargetEnvironment() {
            // The name target matches the data source that context() registers.
            super("target", new HashMap<>());
        }
        public Map<String, Serializable> getTranslationData(SqlTranslationProcessConfig c, Map<String, String> t) { return Map.of(); }
        public List<ModuleEntity> getEntities(EntityType e, Map<String, String> t) { return List.of(); }
        public Set<CSSListItem> getFieldListData(ModuleStep s, ModuleStepField f, Map<String, String> t) { return Set.of(); }
        public Set<CSSListItem> evalListData(List<CSSListDataSql> s) { return Set.of(); }
        /**
         * Every SQL check-exists condition is reported as present.
         */
        protected boolean checkConditionExists0(SQLCheckExistsConditionConfig c) { return true; }
        public String getLanguageDisplayName(String l) { return l; }
        public <T> List<T> fetchDataForSql(String s, Function<Map<String, Object>, T> m) { return List.of(); }
        /**
         * Reports zero records, which matches the empty stream from getData.
         */
        public Integer getTotalCount(ModuleStepFetchContext c) { return 0; }
        public Stream<DataRecord> getData(ModuleStepFetchContext c) { return Stream.of(); }
        public DateParseResponse getMillisecondsFromDateTimeField(DataRecord.DataRecordField f) { return null; }
    }

    /**
     * Both root directories point at the same path, and the only data source has no properties and
     * no secure values.
     */
    public static MigrationExecutionContext context(Path pRoot) {
        MigrationExecutionContext ctx = new MigrationExecutionContext();
        ctx.setExecutionRootDirectory(pRoot.toString());
        ctx.setApplicationRootDirectory(pRoot.toString());
        PluginDataSourceInput target = new PluginDataSourceInput();
        target.setName("target");
        target.setProperties(new HashMap<>());
        target.setSecureValues(new ArrayList<>());
        ctx.setDataSources(List.of(target));
        return ctx;
    }

    /** A step whose fields are all strings; the first is identifying. */
    public static <S extends BaseModuleStep> S step(S pStep, String pCode, String... pFields) {
        pStep.setCode(pCode);
        List<ModuleStepField> fields = new ArrayList<>();
        for (String code : pFields) {
            ModuleStepField field = new ModuleStepField();
            field.setCode(code);
            field.setName(code);
            // The field named CSS_MARK_FOR_DELETION is typed Boolean, and every other field is
            // typed String.
            field.setDataType("CSS_MARK_FOR_DELETION".equals(code) ? DataTypeEnum.Boolean : DataTypeEnum.String);
            // A field is identifying when its code equals the first code, so a later repeat of
            // that code is identifying too; with no codes the loop never runs and pFields[0] is
            // never read.
            field.setIdentifying(code.equals(pFields[0]) ? "I" : null);
            fields.add(field);
        }
        pStep.setFields(fields);
        return pStep;
    }

    public static DataRecord record(BaseModuleStep pStep, String... pCodeValues) {
        DataRecord record = new DataRecord(pStep);
        // Arguments are read as code, value pairs, so ("A","1","B","2") adds A=1 and B=2; an odd
        // count makes the last i + 1 index go out of bounds.
        for (int i = 0; i < pCodeValues.length; i += 2) {
            record.addRecordField(pCodeValues[i], pCodeValues[i + 1]);
        }
        return record;
    }

    public static ActionDetail detail(int pSeq, String pBrowserFunction, String pBrowserElement, String... pCssFields) {
        ActionDetail detail = new ActionDetail();
        detail.setSequenceNo(pSeq);
        // Both flags are set to false, so details from this builder are neither post-processing
        // nor no-output.
        detail.setPostProcessingFlag(false);
        detail.setNoOutputFlag(false);
        detail.setBrowserFunction(pBrowserFunction);
        detail.setBrowserElement(pBrowserElement);
        detail.setCSSFieldsList(Arrays.asList(pCssFields));
        return detail;
    }

    public static LevelAction action(String pFlags, ActionDetail... pDetails) {
        LevelAction action = new LevelAction();
        action.setActions(pFlags);
        // pFlags is stored unparsed as the action's actions string.
        action.setActionDetails(List.of(pDetails));
        return action;
    }

    public static MigrationLevel level(String pStepName, String... pCssFields) {
        MigrationLevel level = new MigrationLevel();
        level.setStepName(pStepName);
        level.setCSSFieldsList(Arrays.asList(pCssFields));
        return level;
    }

    public static MigrationObject migration(String pType, MigrationLevel... pLevels) {
        MigrationObject migration = new MigrationObject();
        migration.setMigrationType(pType);
        // Name, core module and step are fixed, so every migration object built here is Items of
        // module MOD, step ITEM.
        migration.setName("Items");
        migration.setCoreModuleName("MOD");
        migration.setStepName("ITEM");
        migration.setMigrationLevels(List.of(pLevels));
        return migration;
    }

    public static MigrationStep migrationStep(TopLevelBaseModuleStep pTopStep, MigrationObject pMigration, List<DataRecord> pRecords) {
        // The module step and the plugin step both take their code from the top step, and the
        // module code MOD matches migration().
        ModuleStep moduleStep = new ModuleStep();
        moduleStep.setCode(pTopStep.getCode());
        moduleStep.setName("Items");
        moduleStep.setBaseTopLevelStepObject(pTopStep);
        PluginStepMigrationInput pluginStep = new PluginStepMigrationInput();
        pluginStep.setModuleCode("MOD");
        pluginStep.setModuleStepCode(pTopStep.getCode());
        MigrationStep step = new MigrationStep();
        step.setModuleStep(moduleStep);
        step.setPluginStep(pluginStep);
        step.setMigrationObjects(List.of(pMigration));
        step.setCode(pTopStep.getCode());
        step.setModuleCode("MOD");
        step.setName("Items");
        // The total count is the number of records passed in, so an empty list gives zero.
        step.setTotalRecordCount(pRecords.size());
        step.setMigrationRecords(pRecords);
        return step;
    }

    /** The binding a plan operation builds for the migration object. */
    public static MigrationGroovyBinding binding(MigrationExecutionContext pContext, MigrationStep pStep, CSSEnvironment pEnvironment) {
        // Passes null as the factory's first argument and builds the binding for the first
        // migration object only; a step with no migration objects makes get(0) throw.
        return new MigrationGroovyBindingFactory<>(null, pContext).get(pStep, pStep.getMigrationObjects().get(0), pEnvironment);
    }
}
