/*
 * Checks the .fld playback text that MigrationPlaybackFile and EbsDffPlaybackProcessor write
 * together, and that hidden context segments are left out both there and by
 * EbsDffBrowserSegmentPlanner. All DFF metadata comes from an anonymous OracleEBSEnvironment whose
 * fetchDataForSql returns fixed rows, so no database is needed.
 */
package jaltenix.css.oracle.ebs.migration.impl.playback;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.migration.impl.browser.dff.EbsDffBrowserSegmentPlanner;
import jaltenix.css.oracle.ebs.migration.impl.playback.dff.EbsDffPlaybackMetadataService;
import jaltenix.css.oracle.ebs.migration.impl.playback.dff.EbsDffPlaybackProcessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigrationPlaybackFileTest {

    /** Answers the DFF metadata queries: one global segment, a visible context, segments in context US with these display flags. */
    private static OracleEBSEnvironment ebs(String... pContextDisplayFlags) {
        return new OracleEBSEnvironment("EBS", new HashMap<>()) {
            @Override
            public <T> List<T> fetchDataForSql(String pSql, Function<Map<String, Object>, T> pRowMapper) {
                // Rows are chosen only by whether the SQL contains "has_context". Any other query,
                // whatever flex or context it names, gets one DISPLAY_FLAG row per flag passed, in
                // order, so every context has the same segments.
                List<Map<String, Object>> rows = pSql.contains("has_context")
                        ? List.of(Map.of("HAS_CONTEXT", "Yes", "CONTEXT_VISIBLE", "Y", "CONTEXT_SYNC", "N",
                                "NUM_GENERAL_SEGMENTS", 1, "HAS_NON_DISPLAY_GEN_SEGS", "No"))
                        : Stream.of(pContextDisplayFlags).map(flag -> Map.<String, Object>of("DISPLAY_FLAG", flag)).toList();
                // Each fixed row still goes through the caller's row mapper, so the metadata
                // service parses them as it would database rows.
                return rows.stream().map(pRowMapper).toList();
            }
        };
    }

    @Test
    void writesFldLinesForTwoRecordsWithADff(@TempDir Path pDir) throws IOException {
        MigrationPlaybackFile file = new MigrationPlaybackFile(pDir.resolve("CM_PB_PER_People_U.fld"));
        // The processor writes through the same file object as the direct calls, so its lines land
        // between theirs in call order.
        EbsDffPlaybackProcessor dff = new EbsDffPlaybackProcessor(file, new EbsDffPlaybackMetadataService(ebs("Y")));
        // Both records take the same three steps; the second last name contains a space.
        for (String[] record : List.of(new String[]{"Smith", "100"}, new String[]{"Van Dyke", "200"})) {
            file.writeFieldFunctionCommand("10", "People", "KEY-NXTREC");
            file.writeFieldValueCommand("20", "People", "VALUE PERSON LAST_NAME 1", record[0]);
            dff.writeDescriptiveFlexfield("PER_PEOPLE", "30", "People", "Badge: " + record[1] + "\nContext Value: US\nShift: Night");
        }
        file.finalizeFile();

        List<String> expected = new java.util.ArrayList<>();
        // Expected output per record: a blank line and a "# <seq> - <block>" header before each
        // command, the spaced name written quoted, and one UPDATE and VALIDATE pair per DFF
        // segment in order (0 badge, 1 context US, 2 Night), then ACCEPT.
        for (String[] record : List.of(new String[]{"Smith", "100"}, new String[]{"\"Van Dyke\"", "200"})) {
            expected.addAll(List.of("", "# 10 - People", "KEY-NXTREC",
                    "", "# 20 - People", "VALUE PERSON LAST_NAME 1 " + record[0],
                    "", "# 30 - People", "USER_EXIT FLEX UPDATE 0 0 " + record[1], "USER_EXIT FLEX VALIDATE 0 0",
                    "", "# 30 - People", "USER_EXIT FLEX UPDATE 1 0 US", "USER_EXIT FLEX VALIDATE 1 0",
                    "", "# 30 - People", "USER_EXIT FLEX UPDATE 2 0 Night", "USER_EXIT FLEX VALIDATE 2 0",
                    "", "# 30 - People", "USER_EXIT FLEX ACCEPT"));
        }
        // The two exit lines come once, from finalizeFile, after all records.
        expected.addAll(List.of("MENU CUSTOM FILE EXIT_ORACLE_APPLICATIONS", "USER_EXIT CHOICE OK"));
        assertEquals(expected, Files.readAllLines(file.getFilePath()));
    }

    @Test
    void skipsTheHiddenSegmentsOfTheChosenContext(@TempDir Path pDir) throws IOException {
        String value = "Badge: 100\nContext Value: US\nShift: Night\nEnd: 5";
        MigrationPlaybackFile file = new MigrationPlaybackFile(pDir.resolve("CM_PB_PER_People_U.fld"));
        new EbsDffPlaybackProcessor(file, new EbsDffPlaybackMetadataService(ebs("Y", "N", "Y")))
                .writeDescriptiveFlexfield("PER_PEOPLE", "30", "People", value);
        file.finalizeFile();
        // With flags Y, N, Y the context segments are 2, 3 and 4, and 3 is hidden. So no UPDATE 3
        // line is written and the value's fourth part, "End: 5", goes to segment 4.
        assertEquals(List.of("USER_EXIT FLEX UPDATE 0 0 100", "USER_EXIT FLEX UPDATE 1 0 US", "USER_EXIT FLEX UPDATE 2 0 Night",
                        "USER_EXIT FLEX UPDATE 4 0 5"),
                Files.readAllLines(file.getFilePath()).stream().filter(line -> line.startsWith("USER_EXIT FLEX UPDATE")).toList());

        // The browser planner must number the segments the same way, 0, 1, 2, 4, so playback and
        // browser agree on which segments are filled.
        assertEquals(List.of(0, 1, 2, 4), new EbsDffBrowserSegmentPlanner(new EbsDffPlaybackMetadataService(ebs("Y", "N", "Y")))
                .resolveSegmentsForBrowser("PER_PEOPLE", value).stream().map(EbsDffBrowserSegmentPlanner.BrowserDffSegment::outputSegmentNum).toList());
    }
}
