/*
 * Runs MigrationStepTypeBrowser in headless Chromium against two static HTML pages written to a
 * temp directory. A subclass opens the first page before metadata processing begins. An
 * instrumentation hook stores each record's result and the OUT binding variable after the record
 * finishes. The migrate helper writes the pages, builds one top-level record per map, and runs the
 * step. The three tests cover a paged search that then fills and saves a form, an unknown browser
 * function that fails the record, and a START_LOOP that splits a constant into parts.
 */
package jaltenix.css.migration.type.impl;

import jaltenix.css.core.common.ProcessStatusEnum;
import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationStepObjectResult;
import jaltenix.css.migration.MigrationStepObjectResult.MigrationStepRecordResult;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.MigrationLevelTreeBuilder.MigrationLevelTree;
import jaltenix.css.migration.type.MigrationStepType.RecordTreeContext;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
 * Browser migration steps against local pages in headless Chromium.
 */
class MigrationStepTypeBrowserTest {

    /** A grid page: rows of names with Edit buttons, a form, and a Next link on the first page. */
    private static String gridPage(int pPage, String pNext, String... pNames) {
        // Row i holds a readonly input name_i with the name and a button edit_i. Pressing the
        // button writes "p{page}r{i}" into the shared #row input, so the saved output shows which
        // page and row was edited. For example, B on page 1 is row 1, giving "p1r1".
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < pNames.length; i++) {
            rows.append(String.format("<tr><td><input id='name_%d' value='%s' readonly></td>"
                                      + "<td><button id='edit_%d' onclick=\"row.value='p%dr%d'\">Edit</button></td></tr>",
                                      i, pNames[i], i, pPage, i));
        }
        // The Next link appears only when pNext is non-null, so the second page is the last one.
        // Save joins the row, descr and color values with '|' into #out, e.g. "p1r1|second|red".
        return "<html><body><table>" + rows + "</table>" + (pNext != null ? "<a href='" + pNext + "'>Next</a>" : "")
               + "<input id='row'><input id='descr'>"
               + "<select id='color'><option value=''>-</option><option value='red'>Red</option><option value='blue'>Blue</option></select>"
               + "<button id='save' onclick=\"out.value=[row.value, descr.value, color.value].join('|')\">Save</button>"
               + "<input id='out'></body></html>";
    }

    /** The step starts on the given page, as a plug-in's step starts on its login landing page. */
    private static class LocalPageBrowserStep extends MigrationStepTypeBrowser {
        private final String mUrl;

        LocalPageBrowserStep(String pUrl, MigrationGroovyBinding pBinding, MigrationObject pMigration,
                             MigrationExecutionContext pContext, IMigrationStepInstrumentation pInstrumentation) {
            super(new NoTargetEnvironment(), pBinding, pMigration, pContext, List.of(pInstrumentation));
            mUrl = pUrl;
        }

        @Override
        protected void beforeMetadataProcessing(MigrationStep pStep) {
            // Browser functions assume the grid is already open, so the start page is loaded here
            // before any detail runs.
            getBrowserDriver().navigate(mUrl);
        }
    }

    /** Records each record's result and the OUT variable it left. */
    private static class RecordLog implements IMigrationStepInstrumentation {
        /**
         * Keyed by the record's NAME field. LinkedHashMap keeps the records in the order they
         * finished.
         */
        final Map<String, MigrationStepRecordResult> mResults = new LinkedHashMap<>();
        final Map<String, Object> mOut = new LinkedHashMap<>();
        /**
         * Set by migrate before the run, so afterMigrateRecord can read variables from the same
         * binding the step uses.
         */
        MigrationGroovyBinding mBinding;

        public void beforeMigrateStepObject(MigrationExecutionContext c, MigrationStep s, MigrationObject o) {
        }

        public void afterMigrateStepObject(MigrationObject o, MigrationStepObjectResult r) {
        }

        public void beforeMigrateRecord(RecordTreeContext r, List<RecordTreeContext> p, MigrationLevelTree l) {
        }

        public void afterMigrateRecord(RecordTreeContext r, List<RecordTreeContext> p, MigrationStepRecordResult res) {
            String name = r.record().getRecordFieldValue("NAME", "");
            mResults.put(name, res);
            // Stores null when the record never set OUT.
            mOut.put(name, mBinding.hasVariable("OUT") ? mBinding.getVariable("OUT") : null);
        }
    }

    @SafeVarargs
    private MigrationStepObjectResult migrate(Path pDir, MigrationLevel pLevel, RecordLog pLog, Map<String, String>... pRecords)
            throws Exception {
        Files.writeString(pDir.resolve("page1.html"), gridPage(1, "page2.html", "A", "B", "C"));
        Files.writeString(pDir.resolve("page2.html"), gridPage(2, null, "D", "E", "F"));
        TopLevelBaseModuleStep topStep = step(new TopLevelBaseModuleStep(), "ITEM", "NAME", "DESCR", "COLOR");
        List<DataRecord> records = Arrays.stream(pRecords)
            .map(r -> record(topStep, "NAME", r.get("NAME"), "DESCR", r.get("DESCR"), "COLOR", r.get("COLOR")))
            .toList();
        MigrationObject migration = migration("BROWSER", pLevel);
        MigrationStep migrationStep = migrationStep(topStep, migration, records);
        MigrationExecutionContext ctx = context(pDir);
        // SEEN starts as an empty string so the loop test can append to it. The HashMap copy gives
        // a mutable map, since Map.of is immutable.
        ctx.setMigrationProperties(new HashMap<>(Map.of("SEEN", "")));
        NoTargetEnvironment env = new NoTargetEnvironment();
        pLog.mBinding = binding(ctx, migrationStep, env);
        // The file URI of page1 is the starting URL. Page 2 is reachable only through its Next
        // link.
        return new LocalPageBrowserStep(pDir.resolve("page1.html").toUri().toString(), pLog.mBinding, migration, ctx, pLog)
            .migrate(records, migrationStep);
    }

    private static MigrationLevel insertLevel(ActionDetail... pDetails) {
        MigrationLevel level = level("ITEM", "NAME");
        // All given details run under the single action "I". No existence check is set on this
        // level.
        level.setLevelActions(List.of(action("I", pDetails)));
        return level;
    }

    @Test
    void migratesEachRecordThroughPagedGridAndForm(@TempDir Path pDir) throws Exception {
        // Reads the value of the #out input by XPath and stores it in the variable OUT.
        ActionDetail read = detail(6, "\"GET_ELEMENT_VALUE_FROM_CONDITION\"", "\"//input[@id='out']\"");
        read.setVariableName("\"OUT\"");
        // Detail 1 searches name_N inputs for the record's NAME and, going by the expected output,
        // follows Next when the current page has no match. The matched row number is then used as
        // CSSREC_NO, so detail 2 clicks that row's Edit button. Details 3 and 4 copy DESCR and
        // COLOR into the form, and detail 5 presses Save. The function names and ids are Groovy
        // string expressions, hence the inner quotes.
        MigrationLevel level = insertLevel(
            detail(1, "\"FIND_MATCHING_RECORD_VIA_ELEMENT_ID\"", "\"name_${COMMON.var('CSSREC_NO')}\"", "NAME"),
            detail(2, "\"CLICK_VIA_ELEMENT_ID\"", "\"edit_\" + CSSREC_NO"),
            detail(3, "\"SET_VALUE_BY_ID\"", "\"descr\"", "DESCR"),
            detail(4, "\"DROP_DOWN_VALUE_VIA_ELEMENT_ID\"", "\"color\"", "COLOR"),
            detail(5, "\"CLICK_VIA_ELEMENT_ID\"", "\"save\""),
            read);
        RecordLog log = new RecordLog();

        MigrationStepObjectResult result = migrate(pDir, level, log,
                                                   Map.of("NAME", "B", "DESCR", "second", "COLOR", "red"),
                                                   Map.of("NAME", "E", "DESCR", "fifth", "COLOR", "blue"));

        assertEquals(ProcessStatusEnum.SUCCESS, result.getStatus(), String.valueOf(result.getErrors()));
        assertEquals(2, result.getRecordResults().size());
        assertTrue(result.getRecordResults().stream().allMatch(r -> r.result().getStatus() == ProcessStatusEnum.SUCCESS));
        // B is row 1 of the first page, E row 1 of the page the Next link leads to
        assertEquals(Map.of("B", "p1r1|second|red", "E", "p2r1|fifth|blue"), log.mOut);
    }

    @Test
    void unknownBrowserFunctionFailsTheRecordWithItsMessage(@TempDir Path pDir) throws Exception {
        RecordLog log = new RecordLog();

        // The unknown function is reached at the first detail, so the record fails before any page
        // element is touched.
        MigrationStepObjectResult result = migrate(pDir, insertLevel(detail(1, "\"NO_SUCH_FUNCTION\"", "\"descr\"", "NAME")), log,
                                                   Map.of("NAME", "B", "DESCR", "x", "COLOR", "red"));

        String message = "Unsupported or unregistered browserFunction: NO_SUCH_FUNCTION";
        // The same message must appear on both the step result and the record result, so the error
        // is passed upward unchanged.
        assertEquals(ProcessStatusEnum.ERROR, result.getStatus());
        assertEquals(List.of(message), result.getErrors());
        assertEquals(ProcessStatusEnum.ERROR, log.mResults.get("B").result().getStatus());
        assertEquals(List.of(message), log.mResults.get("B").result().getErrors());
    }

    @Test
    void startLoopSplitsItsValueAndLoopsOverEachPart(@TempDir Path pDir) throws Exception {
        ActionDetail start = detail(1, "\"START_LOOP\"", "\",\"");
        // With "," as the separator, "a, b,,c" yields a, b and c. Going by the expected SEEN
        // value, parts are trimmed and the empty part is skipped.
        start.setConstantValue("\"a, b,,c\"");
        start.setVariableName("\"ITEM\"");
        ActionDetail body = detail(2, null, null);
        // A detail with no browser function assigns this expression to SEEN; the no-output flag
        // keeps it as a variable update only.
        body.setConstantValue("SEEN + ITEM + ';'");
        body.setVariableName("\"SEEN\"");
        body.setNoOutputFlag(true);
        // LOOP_AGAIN on ITEM returns to START_LOOP for the next part until the parts run out.
        ActionDetail again = detail(3, "\"LOOP_AGAIN\"", null);
        again.setVariableName("\"ITEM\"");
        RecordLog log = new RecordLog();

        MigrationStepObjectResult result = migrate(pDir, insertLevel(start, body, again), log,
                                                   Map.of("NAME", "B", "DESCR", "x", "COLOR", "red"));

        assertEquals(ProcessStatusEnum.SUCCESS, result.getStatus(), String.valueOf(result.getErrors()));
        // Trace: "" becomes "a;", then "a;b;", then "a;b;c;".
        assertEquals("a;b;c;", log.mBinding.getVariable("SEEN"));
    }
}
