package jaltenix.css.oracle.ebs.migration.impl.playback;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.migration.impl.playback.dff.EbsDffPlaybackMetadataService;
import jaltenix.css.oracle.ebs.migration.impl.playback.dff.EbsDffPlaybackProcessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigrationPlaybackFileTest {

    /** Answers the DFF metadata queries: one global segment, a visible context, one segment in context US. */
    private static final OracleEBSEnvironment EBS = new OracleEBSEnvironment("EBS", new HashMap<>()) {
        @Override
        public <T> List<T> fetchDataForSql(String pSql, Function<Map<String, Object>, T> pRowMapper) {
            List<Map<String, Object>> rows = pSql.contains("has_context")
                    ? List.of(Map.of("HAS_CONTEXT", "Yes", "CONTEXT_VISIBLE", "Y", "CONTEXT_SYNC", "N",
                            "NUM_GENERAL_SEGMENTS", 1, "HAS_NON_DISPLAY_GEN_SEGS", "No"))
                    : List.of(Map.of("DISPLAY_FLAG", "Y"));
            return rows.stream().map(pRowMapper).toList();
        }
    };

    @Test
    void writesFldLinesForTwoRecordsWithADff(@TempDir Path pDir) throws IOException {
        MigrationPlaybackFile file = new MigrationPlaybackFile(pDir.resolve("CM_PB_PER_People_U.fld"));
        EbsDffPlaybackProcessor dff = new EbsDffPlaybackProcessor(file, new EbsDffPlaybackMetadataService(EBS));
        for (String[] record : List.of(new String[]{"Smith", "100"}, new String[]{"Van Dyke", "200"})) {
            file.writeFieldFunctionCommand("10", "People", "KEY-NXTREC");
            file.writeFieldValueCommand("20", "People", "VALUE PERSON LAST_NAME 1", record[0]);
            dff.writeDescriptiveFlexfield("PER_PEOPLE", "30", "People", "Badge: " + record[1] + "\nContext Value: US\nShift: Night");
        }
        file.finalizeFile();

        List<String> expected = new java.util.ArrayList<>();
        for (String[] record : List.of(new String[]{"Smith", "100"}, new String[]{"\"Van Dyke\"", "200"})) {
            expected.addAll(List.of("", "# 10 - People", "KEY-NXTREC",
                    "", "# 20 - People", "VALUE PERSON LAST_NAME 1 " + record[0],
                    "", "# 30 - People", "USER_EXIT FLEX UPDATE 0 0 " + record[1], "USER_EXIT FLEX VALIDATE 0 0",
                    "", "# 30 - People", "USER_EXIT FLEX UPDATE 1 0 US", "USER_EXIT FLEX VALIDATE 1 0",
                    "", "# 30 - People", "USER_EXIT FLEX UPDATE 2 0 Night", "USER_EXIT FLEX VALIDATE 2 0",
                    "", "# 30 - People", "USER_EXIT FLEX ACCEPT"));
        }
        expected.addAll(List.of("MENU CUSTOM FILE EXIT_ORACLE_APPLICATIONS", "USER_EXIT CHOICE OK"));
        assertEquals(expected, Files.readAllLines(file.getFilePath()));
    }
}
