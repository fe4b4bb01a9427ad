package jaltenix.css.oracle.ebs.applicationSpecific;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jaltenix.css.oracle.ebs.applicationSpecific.descriptiveflexfield.DescriptiveFlexFieldSpecificTypeProcess;
import jaltenix.css.oracle.ebs.applicationSpecific.keyflexfield.KeyFlexFieldConcatenatedSpecificTypeProcess;
import jaltenix.css.oracle.ebs.applicationSpecific.keyflexfield.KeyFlexFieldSpecificTypeProcess;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The metadata rows stand in for the fnd flexfield tables; each query is told apart by a column it selects.
 */
class FlexFieldSpecificTypeProcessTest {

    private static final BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> FETCH =
            (sql, mapper) -> rowsFor(sql).stream().map(mapper);

    private static List<Map<String, Object>> rowsFor(String pSql) {
        if (pSql.contains("deployment_status")) {
            return List.of(Map.of("IS_CONTEXT_VISIBLE", "N", "APPLICATION_ID", 800, "CONTEXT_DB_COLUMN", "ATTRIBUTE_CATEGORY"));
        }
        if (pSql.contains("context_code")) {
            return List.of(
                    Map.of("CONTEXT_CODE", "US", "COLUMN_NAME", "ATTRIBUTE2", "PROMPT", "Shift", "ZERO_FILL_FLAG", "Yes", "MAXIMUM_LENGTH", 3),
                    Map.of("CONTEXT_CODE", "US", "COLUMN_NAME", "ATTRIBUTE3", "PROMPT", "Start", "VALUE_DATA_TYPE", "X"),
                    Map.of("CONTEXT_CODE", "US", "COLUMN_NAME", "ATTRIBUTE4", "PROMPT", "Hidden", "IS_VISIBLE", "N"));
        }
        return List.of(
                Map.of("STRUCTURE_INSTANCE_NUMBER", 101, "DELIMITER", ".", "COLUMN_NAME", "SEGMENT1", "PROMPT", "Company"),
                Map.of("STRUCTURE_INSTANCE_NUMBER", 101, "DELIMITER", ".", "COLUMN_NAME", "SEGMENT2", "PROMPT", "Account",
                        "VALIDATION_TYPE", "F", "VALUE_COLUMN_NAME", "flex_value", "ID_COLUMN_NAME", "flex_value_id",
                        "FROM_CLAUSE", "fnd_flex_values", "WHERE_CLAUSE", "where flex_value_set_id = 1 and parent = :$FLEX$.X"));
    }

    @Test
    void dffBuildsDecodeOverContextsFromMetadataRows() {
        // The migration token comes without the leading colon.
        assertEquals("decode(p.ATTRIBUTE_CATEGORY ,'US', 'Shift *: ' || lpad(p.ATTRIBUTE2, '3', '0') || chr(10) || "
                        + "'Start: ' || to_char(to_date(p.ATTRIBUTE3, 'YYYY/MM/DD HH24:MI:SS'),'DD-MON-YYYY','NLS_DATE_LANGUAGE=FRENCH'), '')",
                new DescriptiveFlexFieldSpecificTypeProcess(FETCH, Map.of("NLSLanguage", "'FRENCH'"), "PER", "PER_PEOPLE", "p", null).getSelectSql());
    }

    @Test
    void kffBuildsSegmentsFromMetadataRows() {
        String account = "nvl((SELECT display_value FROM (SELECT flex_value display_value, flex_value_id id_value FROM fnd_flex_values "
                + "WHERE flex_value_set_id = 1) WHERE id_value = %1$s.%2$sSEGMENT2 AND rownum = 1), %1$s.%2$sSEGMENT2)";
        assertEquals("'Company: ' || g.SEGMENT1 || chr(10) || 'Account: ' || " + account.formatted("g", ""),
                new KeyFlexFieldSpecificTypeProcess(FETCH, "GL#", "g", null, null).getSelectSql());
        assertEquals("decode(101, '101', replace(r.CHARGE_ACCOUNT_SEGMENT1, '.', '\\.') || '.' || replace("
                        + account.formatted("r", "CHARGE_ACCOUNT_") + ", '.', '\\.'), '')",
                new KeyFlexFieldConcatenatedSpecificTypeProcess(FETCH, "GL#", "r", null, "101", "CHARGE_ACCOUNT_", null, Map.of()).getSelectSql());
    }
}
