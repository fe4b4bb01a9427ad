package jaltenix.css.plan.excel;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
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
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Reads one horizontal table in which a row can carry values for the top-level step and its
 * descendant steps. mColumnToStep assigns each step its columns.
 */
class SingleRowExcelParser extends BaseExcelParser {

    private static final FlexLogger LOG = FlexLogger.getLogger(SingleRowExcelParser.class.getName());
    protected List<String> mHeaders;
    protected Map<BaseModuleStep, List<Integer>> mColumnToStep;
    protected final Map<BaseModuleStep, BaseModuleStep> mStepToParent;
    protected final List<BaseModuleStep> mStepsInDepthFirstOrder;
    protected final Sheet mSheet;

    SingleRowExcelParser(Workbook pWorkbook, ModuleStep pModuleStep){
        super(pWorkbook, pModuleStep);
        String sheetName = resolveStepSheetName(pModuleStep);
        mSheet = mWorkbook.getSheet(sheetName);
        if(mSheet == null){
            throw new RuntimeException(String.format("Worksheet not found for %s changes", sheetName));
        }

        // Called before the header and column mapping below, which passes mStepNameRowIndex and
        // mHeaderRowIndex.
        resolveExcelTableLayout(mSheet);

        mHeaders = getHeaderNames(mSheet);
        mColumnToStep = buildColumnToStepMapping(mSheet, mStepNameRowIndex, mHeaderRowIndex);
        mStepToParent = getStepToParentMap();
        mStepsInDepthFirstOrder = getStepsInDepthFirstOrder();
    }

    @Override
    public Map<String, List<DataRecord>> parse() {
        final String methodName = "parse";
        LOG.logFinestEntering(methodName);
        List<DataRecord> topLevelRecords = parseTableBlock(
                mFirstDataRowIndex,
                mSheet != null ? mSheet.getLastRowNum() : -1,
                mHeaders,
                getHeaderToFieldCodeMap(mTopLevelStep),
                mColumnToStep != null ? mColumnToStep.getOrDefault(mTopLevelStep, List.of()) : List.of());
        Map<String, List<DataRecord>> result = new LinkedHashMap<>();
        // Every record lands under the single key "General". Subclasses may key the results
        // differently.
        result.put("General", topLevelRecords);
        LOG.logFinestExiting(methodName, result);
        return result;
    }

    /**
     * Parses changes rows from a single horizontal table into DataRecord trees rooted at {@link #mTopLevelStep}.
     * Consecutive rows sharing the same root-level column values are merged into one root record;
     * child-level values are added as child records as they appear. Root records without fields are dropped.
     */
    protected List<DataRecord> parseTableBlock(int firstDataRow,
                                               int lastDataRow,
                                               List<String> headers,
                                               Map<String, String> parentHeaderToCode,
                                               List<Integer> parentColumnIndices){
        final String methodName = "parseTableBlock";
        List<DataRecord> topLevelRecords = new ArrayList<>();
        if(FlexCommonUtils.isEmpty(headers) || FlexCommonUtils.isEmpty(parentColumnIndices)){
            LOG.logWarning(methodName, String.format("Column headers not found for %s changes", mTopLevelStep.getName()));
            return topLevelRecords;
        }

        DataRecord currentRootRecord = null;
        String currentKey = null;
        for(int rowIndex = firstDataRow; rowIndex <= lastDataRow; rowIndex++){
            Row row = mSheet.getRow(rowIndex);
            if(row == null) {
                continue;
            }
            String rootParentKey = computeStepDataKeyFromRow(row, mTopLevelStep, parentColumnIndices, headers, parentHeaderToCode);
            // Only consecutive rows merge. If a root key reappears after a different one, a second
            // root record is created.
            if(currentRootRecord == null || FlexCommonUtils.areNotEqual(rootParentKey, currentKey)){
                currentRootRecord = new DataRecord(mTopLevelStep);
                fillRecordFromRow(row, currentRootRecord, parentHeaderToCode, parentColumnIndices, headers);
                currentKey = rootParentKey;
                topLevelRecords.add(currentRootRecord);
            }
            // Runs for every row, including the one that opened the root record, so that row's
            // child values are kept.
            addChildRecordsFromRow(row, currentRootRecord);
        }

        if(FlexCommonUtils.isNotEmpty(topLevelRecords)){
            // Roots with no fields are dropped together with their children. Stream.toList()
            // returns an unmodifiable list, so callers must copy a non-empty result before
            // changing it.
            topLevelRecords = topLevelRecords.stream().filter(r -> (r != null) && FlexCommonUtils.isNotEmpty(r.getRecordFields())).toList();
        }
        return topLevelRecords;
    }

    /**
     * Adds child records for the current Excel row by following {@link #mStepsInDepthFirstOrder}. Each step reads
     * parent context from {@code stepToRecordForRow}, matches or creates a child under that parent, then registers it
     * for downstream steps in the same row.
     */
    private void addChildRecordsFromRow(Row row, DataRecord rootRecord){
        Map<BaseModuleStep, DataRecord> stepToRecordForRow = new LinkedHashMap<>();
        stepToRecordForRow.put(mTopLevelStep, rootRecord);
        // Depth-first order puts each parent step before its children. By the time a step is
        // reached, its ancestors' records for this row are already in the map.
        for(BaseModuleStep step : mStepsInDepthFirstOrder) {
            if(step == mTopLevelStep) { // Root level already handled
                continue;
            }
            DataRecord childRecord = findOrCreateChildRecordForStep(row, step, rootRecord, stepToRecordForRow);
            // A step with no data in this row is not registered, so its descendants attach to the
            // next ancestor up.
            if(childRecord != null) {
                stepToRecordForRow.put(step, childRecord);
            }
        }
    }

    /**
     * Finds an existing child record under the nearest ancestor step's record that matches the row's column values
     * for {@code step}, or creates a new child when no match exists. Returns {@code null} when the step has no columns
     * or no fields present for this child in the row.
     */
    private DataRecord findOrCreateChildRecordForStep(Row row,
                                                      BaseModuleStep step,
                                                      DataRecord rootRecord,
                                                      Map<BaseModuleStep, DataRecord> stepToRecordForRow) {
        List<Integer> stepColumns = mColumnToStep.getOrDefault(step, List.of());
        if(stepColumns.isEmpty()) {
            return null;
        }
        Map<String, String> headerToCode = getHeaderToFieldCodeMap(step);
        String stepRecordKey = computeStepDataKeyFromRow(row, step, stepColumns, mHeaders, headerToCode);
        DataRecord parentRecord = findParentRecordForStep(step, rootRecord, stepToRecordForRow);

        // A child whose values repeat in a later row under the same parent is reused rather than
        // duplicated.
        DataRecord childRecord = findExistingChildMatchingRowKey(parentRecord, step, stepRecordKey);
        if(childRecord == null){
            childRecord = new DataRecord(step);
            fillRecordFromRow(row, childRecord, headerToCode, stepColumns, mHeaders);
            // An empty child is neither attached nor returned, so a step whose columns are blank
            // in this row leaves the tree unchanged.
            if(FlexCommonUtils.isEmpty(childRecord.getRecordFields())) {
                return null;
            }
            parentRecord.addChildRecord(step, childRecord);
        }
        return childRecord;
    }

    /**
     * Returns an existing child under {@code parentRecord} for the same step and row key, or {@code null}
     * if this row introduces a new child.
     */
    private DataRecord findExistingChildMatchingRowKey(DataRecord parentRecord, BaseModuleStep step, String rowKey) {
        // Children are looked up by step code, so only siblings of the same step are compared.
        List<DataRecord> existingChildren = parentRecord.getChildRecordsByStepCode(step.getCode());
        for(DataRecord existing : existingChildren) {
            if(FlexCommonUtils.areEqual(existing.getRecordIdentifier(), rowKey) ) {
                return existing;
            }
        }
        return null;
    }

    /**
     * Walks upward from {@code step} until it finds the nearest ancestor that already has a {@link DataRecord} for the
     * current row. Steps without a stored record (e.g. when no data was read from their columns) are skipped. If no
     * ancestor record exists, the child is attached to the top-level record.
     */
    private DataRecord findParentRecordForStep(BaseModuleStep step,
                                               DataRecord rootRecord,
                                               Map<BaseModuleStep, DataRecord> stepToRecordForRow) {
        BaseModuleStep parentStep = mStepToParent.get(step);
        // Steps missing from stepToRecordForRow are passed over. If no ancestor up the chain has a
        // record, the root is used.
        while(parentStep != null) {
            DataRecord candidate = stepToRecordForRow.get(parentStep);
            if(candidate != null) {
                return candidate;
            }
            parentStep = mStepToParent.get(parentStep);
        }
        return rootRecord;
    }
    
    /**
     * Builds a row key from the step's fields in the given columns.
     * Used to group records of the same step.
     */
    private String computeStepDataKeyFromRow(Row row,
                                             BaseModuleStep step,
                                             List<Integer> parentColumnIndices,
                                             List<String> headers,
                                             Map<String, String> headerToFieldCode){
        // The key comes from a throwaway record filled the same way as real ones. It therefore
        // compares equal to getRecordIdentifier() of a stored record with the same values.
        DataRecord record = new DataRecord(step);
        fillRecordFromRow(row, record, headerToFieldCode, parentColumnIndices, headers);
        return record.getRecordIdentifier();
    }

    private void fillRecordFromRow(Row row, DataRecord record, Map<String, String> headerToFieldCode, List<Integer> columnIndices, List<String> headers){
        for(Integer cellIndex : columnIndices){
            // Columns past the last header have no name to map and are ignored.
            if(cellIndex >= headers.size()){
                continue;
            }
            String header = headers.get(cellIndex);
            String fieldCode = headerToFieldCode.get(header);
            // Headers without a field mapping can't be parsed
            if(fieldCode == null){
                continue;
            }
            Cell cell = row.getCell(cellIndex);
            Serializable value = getCellValue(cell);
            // Null and whitespace-only cells add no field. A row whose step columns are all blank
            // yields a record with no fields.
            if(value == null || (value instanceof String && ((String)value).trim().isEmpty())){
                continue;
            }
            // Values are formatted before storing, so both the identifiers and the stored values
            // reflect the formatted form.
            value = formatFieldValue(record, fieldCode, value);
            record.addRecordField(fieldCode, value);
        }
    }
}
