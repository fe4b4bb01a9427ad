/*
 * Checks the order in which a MigrationStepType hands action details over for a two-level step
 * tree, ITEM with the sub-step LINE. A recording subclass stores each call as "action:value"
 * instead of doing work. Each level gets the same existence check and I, U and D actions, but a
 * different order flag: DIU for ITEM and UDI for LINE. The expected list shows every top-level
 * record handled first, grouped by the level's order, and then the child records grouped by their
 * own level's order.
 */
package jaltenix.css.migration.type;

import jaltenix.css.core.common.ProcessStatusEnum;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationStepObjectResult;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static jaltenix.css.migration.MigrationTestFixtures.NoTargetEnvironment;
import static jaltenix.css.migration.MigrationTestFixtures.action;
import static jaltenix.css.migration.MigrationTestFixtures.binding;
import static jaltenix.css.migration.MigrationTestFixtures.context;
import static jaltenix.css.migration.MigrationTestFixtures.detail;
import static jaltenix.css.migration.MigrationTestFixtures.level;
import static jaltenix.css.migration.MigrationTestFixtures.migration;
import static jaltenix.css.migration.MigrationTestFixtures.migrationStep;
import static jaltenix.css.migration.MigrationTestFixtures.record;
import static jaltenix.css.migration.MigrationTestFixtures.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Records of a level run grouped by action in the order the level's flags give, level by level down
 * the step tree.
 */
class MigrationLevelOrderTest {

    /** Notes the action and record of each detail it is handed. */
    private static class RecordingStepType extends MigrationStepType {
        /**
         * Filled in call order. The test compares it as a whole, so both the grouping and the
         * order within each group count.
         */
        final List<String> mProcessed = new ArrayList<>();

        RecordingStepType(CSSEnvironment pEnvironment, MigrationGroovyBinding pBinding, MigrationObject pMigration,
                          MigrationExecutionContext pContext) {
            super(pEnvironment, pBinding, pMigration, pContext);
        }

        @Override
        protected ActionDetailResponse processActionDetail(ActionDetailContext pCtx, String pActionDetailValue) {
            // Each action's single detail passes the NAME field, so the value is the record's
            // name, e.g. "D:gone".
            mProcessed.add(pCtx.action().getActions() + ":" + pActionDetailValue);
            // A fresh, empty response is enough for the record to end with SUCCESS in this test.
            return new ActionDetailResponse();
        }

        /**
         * Left empty because the recorder holds nothing to release.
         */
        @Override
        protected void cleanup() {
        }
    }

    /** A level whose check finds every record but the "new" ones; each action passes the name on. */
    private static MigrationLevel checkedLevel(String pStepName) {
        // The check expression returns no rows for values ending in "new", so such records are
        // treated as absent and go to I. Any other value returns one row and goes to U, unless the
        // record carries the deletion mark, which sends it to D.
        MigrationLevel level = level(pStepName, "NAME");
        level.setCheckRecordExistSql("FIELD1.endsWith('new') ? [] : [[ID: FIELD1]]");
        level.setLevelActions(List.of(action("I", detail(1, null, null, "NAME")),
                                      action("U", detail(1, null, null, "NAME")),
                                      action("D", detail(1, null, null, "NAME"))));
        return level;
    }

    @Test
    void levelsRunDeletesInsertsAndUpdatesInTheOrderTheirFlagsGive(@TempDir Path pDir) {
        SubBaseModuleStep lineStep = step(new SubBaseModuleStep(), "LINE", "NAME", "CSS_MARK_FOR_DELETION");
        TopLevelBaseModuleStep itemStep = step(new TopLevelBaseModuleStep(), "ITEM", "NAME", "CSS_MARK_FOR_DELETION");
        itemStep.setSubSteps(List.of(lineStep));
        DataRecord kept = record(itemStep, "NAME", "old");
        kept.addChildRecords(lineStep, List.of(record(lineStep, "NAME", "c-new"),
                                               record(lineStep, "NAME", "c-gone", "CSS_MARK_FOR_DELETION", "true"),
                                               record(lineStep, "NAME", "c-old")));
        List<DataRecord> records = List.of(record(itemStep, "NAME", "new"), kept,
                                           record(itemStep, "NAME", "gone", "CSS_MARK_FOR_DELETION", "true"));
        MigrationLevel itemLevel = checkedLevel("ITEM");
        itemLevel.setEnforceDiuActionFlag(true);
        MigrationLevel lineLevel = checkedLevel("LINE");
        lineLevel.setEnforceUdiActionFlag(true);
        // LINE is passed before ITEM, yet ITEM's records come first in the expected list, so the
        // order follows the step tree and not this argument order.
        MigrationObject migration = migration("TEST", lineLevel, itemLevel);
        MigrationStep migrationStep = migrationStep(itemStep, migration, records);
        MigrationExecutionContext ctx = context(pDir);
        NoTargetEnvironment env = new NoTargetEnvironment();
        RecordingStepType stepType = new RecordingStepType(env, binding(ctx, migrationStep, env), migration, ctx);

        MigrationStepObjectResult result = stepType.migrate(records, migrationStep);

        assertEquals(ProcessStatusEnum.SUCCESS, result.getStatus(), String.valueOf(result.getErrors()));
        // ITEM uses DIU, which gives gone, new, old. LINE uses UDI, which gives c-old, c-gone,
        // c-new.
        assertEquals(List.of("D:gone", "I:new", "U:old", "U:c-old", "D:c-gone", "I:c-new"), stepType.mProcessed);
        // Only the three top-level records get entries; the child records are not counted
        // separately here.
        assertEquals(3, result.getRecordResults().size());
        assertTrue(result.getRecordResults().stream().allMatch(r -> r.result().getStatus() == ProcessStatusEnum.SUCCESS));
    }
}
