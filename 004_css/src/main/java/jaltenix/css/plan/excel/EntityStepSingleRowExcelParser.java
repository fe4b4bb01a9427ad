/*
 * Reads a planning sheet where the first cell of each data row names an entity, and returns
 * records grouped by entity name. parse delegates to parseEntityColumnTable. That method checks
 * that headers and top-level step columns exist and validates the first header. It then splits the
 * data rows into runs of consecutive rows that share an entity name. Each run is handed to the
 * inherited parseTableBlock, which uses the sheet, headers, column mapping and first data row that
 * the superclass constructor resolved. Map order follows the first appearance of each entity.
 */
package jaltenix.css.plan.excel;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

class EntityStepSingleRowExcelParser extends SingleRowExcelParser {

    /**
     * Column 0 holds the entity name in every data row, and its header must match the configured
     * entity type.
     */
    private static final int ENTITY_TABLE_COLUMN_INDEX = 0;
    private static final FlexLogger LOG = FlexLogger.getLogger(EntityStepSingleRowExcelParser.class.getName());

    EntityStepSingleRowExcelParser(Workbook pWorkbook, ModuleStep pModuleStep) {
        super(pWorkbook, pModuleStep);
    }

    @Override
    public Map<String, List<DataRecord>> parse() {
        final String methodName = "parse";
        LOG.logFinestEntering(methodName);
        Map<String, List<DataRecord>> result = parseEntityColumnTable();
        LOG.logFinestExiting(methodName, result);
        return result;
    }

    /**
     * Parses rows for an entity-column template where the first cell contains the entity type and the
     * remaining cells contain step row values. Consecutive rows with the same entity value form a block, and each
     * block is parsed with {@link SingleRowExcelParser#parseTableBlock}. The resulting records are keyed by entity
     * name rather than collected under a single "General" entry.
     */
    private Map<String, List<DataRecord>> parseEntityColumnTable() {
        final String methodName = "parseEntityColumnTable";
        Map<String, List<DataRecord>> result = new LinkedHashMap<>();
        // A top-level step with no mapped columns yields an empty list, so the guard below returns
        // an empty map.
        List<Integer> parentColumnIndices = mColumnToStep.getOrDefault(mTopLevelStep, List.of());
        if (FlexCommonUtils.isEmpty(mHeaders) || FlexCommonUtils.isEmpty(parentColumnIndices)) {
            LOG.logWarning(methodName,
                    String.format("Column headers not found for %s changes. There is likely no valid data in the sheet.",
                            mTopLevelStep.getName()));
            return result;
        }
        // A mismatched first header throws here and aborts the parse before any row is read.
        validateEntityColumnTable();
        Map<String, String> parentHeaderToCode = getHeaderToFieldCodeMap(mTopLevelStep);

        int lastRow = mSheet.getLastRowNum();
        if (mFirstDataRowIndex > lastRow) {
            LOG.logWarning(methodName, "No records to parse.");
            return result;
        }

        // A null currentEntity means no block is open yet, and rangeStart is the first row of the
        // open block.
        String currentEntity = null;
        int rangeStart = -1;
        for (int r = mFirstDataRowIndex; r <= lastRow; r++) {
            Row row = mSheet.getRow(r);
            if (row == null) {
                continue;
            }
            Cell entityNameCell = row.getCell(ENTITY_TABLE_COLUMN_INDEX);
            Serializable rawValue = getCellValue(entityNameCell);
            String entityCell = rawValue != null ? rawValue.toString().trim() : "";
            // Null rows and blank entity cells are skipped without closing the block, so they stay
            // inside the current range. For example, with rows 2–3 "A", row 4 blank and row 5 "B",
            // block A covers rows 2–4.
            if (FlexCommonUtils.isEmpty(entityCell)) {
                continue;
            }
            if (currentEntity == null) {
                currentEntity = entityCell;
                rangeStart = r;
            } else if (!entityCell.equals(currentEntity)) {
                // The previous block ends on the row just before the first row with a different
                // name.
                appendEntityBlock(result, rangeStart, r - 1, currentEntity, parentHeaderToCode, parentColumnIndices);
                currentEntity = entityCell;
                rangeStart = r;
            }
        }

        if (currentEntity != null) {
            // The final block runs to lastRow, so any trailing blank rows are passed to
            // parseTableBlock as well.
            appendEntityBlock(result, rangeStart, lastRow, currentEntity, parentHeaderToCode, parentColumnIndices);
        }

        return result;
    }

    /**
     * The check is skipped when no entity type header is configured, and otherwise compares
     * trimmed values ignoring case.
     */
    private void validateEntityColumnTable() {
        String expectedHeader = getEntityTypeHeaderName();
        if (FlexCommonUtils.isEmpty(expectedHeader)) {
            return;
        }
        expectedHeader = expectedHeader.trim();
        String entityColumnHeader = mHeaders.get(ENTITY_TABLE_COLUMN_INDEX).trim();
        if (!expectedHeader.equalsIgnoreCase(entityColumnHeader)) {
            throw new RuntimeException(String.format(
                    "First column header for %s changes must match entity type '%s' but was '%s'",
                    mTopLevelStep.getName(), expectedHeader, entityColumnHeader));
        }
    }

    private void appendEntityBlock(Map<String, List<DataRecord>> result,
                                   int firstDataRow,
                                   int lastDataRow,
                                   String entityName,
                                   Map<String, String> parentHeaderToCode,
                                   List<Integer> parentColumnIndices) {
        // A name that reappears after another entity, as in A, B, A, adds its second block's
        // records to the existing list for A.
        result.computeIfAbsent(entityName, k -> new ArrayList<>())
                .addAll(parseTableBlock(firstDataRow, lastDataRow, mHeaders, parentHeaderToCode, parentColumnIndices));
    }
}
