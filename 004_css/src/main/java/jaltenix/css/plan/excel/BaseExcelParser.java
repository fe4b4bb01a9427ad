/*
 * Abstract base for importers that read a module step's Excel workbook into DataRecords. It walks
 * the step tree depth-first, starting at the top-level step and visiting each substep after its
 * parent. It finds the sheet's header row by scoring candidate rows against the expected field
 * headers, then gives each step a block of columns taken from merged or plain step-name cells
 * above the headers. The three row-index fields are shared state: resolveExcelTableLayout
 * overwrites them, and getHeaderNames(sheet) reads them. Cells are read through one shared
 * formatter and formula evaluator, and Date/TimeStamp fields are turned into UTC epoch
 * milliseconds.
 */
package jaltenix.css.plan.excel;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.report.output.document.excel.ExcelOutputDocument;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Holds the workbook, the step metadata and the current row layout used by the helpers below;
 * subclasses supply parse().
 */
public abstract class BaseExcelParser {

   private static final FlexLogger LOG = FlexLogger.getLogger(BaseExcelParser.class.getName());

   /**
    * 0-based Excel row that contains module step names for merged step header cells.
    */
   protected int mStepNameRowIndex = 0;

   /**
    * 0-based Excel row that contains leaf field/column headers.
    */
   protected int mHeaderRowIndex = 1;

   /**
    * 0-based Excel row where data rows start.
    */
   protected int mFirstDataRowIndex = 2;

   public static final String GENERAL_ENTITY_KEY = "General";

   protected final Workbook mWorkbook;
   protected final ModuleStep mModuleStep;
   protected final TopLevelBaseModuleStep mTopLevelStep;
   protected final DataFormatter mFormatter;
   protected final FormulaEvaluator mEvaluator;

   /**
    * Configures the parser
    *
    * @param pWorkbook
    * @param pModuleStep
    */
   protected BaseExcelParser(final Workbook pWorkbook, final ModuleStep pModuleStep) {
      // Fails fast, because every tree walk below starts from the top-level step and every cell
      // read needs the workbook's evaluator.
      if (pWorkbook == null) {
         throw new IllegalArgumentException("Workbook is required");
      }
      if (pModuleStep == null) {
         throw new IllegalArgumentException("ModuleStep is required");
      }
      if (pModuleStep.getBaseTopLevelStepObject() == null) {
         throw new IllegalArgumentException("TopLevelBaseModuleStep is required within the given ModuleStep");
      }

      mWorkbook = pWorkbook;
      mModuleStep = pModuleStep;
      mTopLevelStep = pModuleStep.getBaseTopLevelStepObject();

      // Created once per parser and reused by getCellValue for every cell; the evaluator comes
      // from this workbook's creation helper, so formulas are evaluated against this workbook.
      mFormatter = new DataFormatter();
      mEvaluator = pWorkbook.getCreationHelper().createFormulaEvaluator();
   }

   /**
    * Parses the workbook and returns the data records.
    *
    * @return Map of data record list keyed by the data field entity type code.
    */
   public abstract Map<String, List<DataRecord>> parse();

   /**
    * Returns top-level step and all substeps in depth-first pre-order (parent before children).
    */
   protected List<BaseModuleStep> getStepsInDepthFirstOrder() {
      final String methodName = "getStepsInDepthFirstOrder";
      LOG.logFinerEntering(methodName);

      List<BaseModuleStep> out = collectStepsAndSubsteps(mTopLevelStep);

      LOG.logFinerExiting(methodName, out);
      return out;
   }

   /**
    * Recursive pre-order walk: for a top step T with substeps A (which has child A1) and B, the
    * result is [T, A, A1, B]. A null step yields an empty list.
    */
   private List<BaseModuleStep> collectStepsAndSubsteps(final BaseModuleStep step) {
      List<BaseModuleStep> out = new ArrayList<>();
      if (step == null) {
         return out;
      }
      out.add(step);
      if (FlexCommonUtils.isNotEmpty(step.getSubSteps())) {
         for (SubBaseModuleStep subStep : step.getSubSteps()) {
            out.addAll(collectStepsAndSubsteps(subStep));
         }
      }
      return out;
   }

   /**
    * Builds/collects step -> parent map
    *
    * @return
    */
   protected Map<BaseModuleStep, BaseModuleStep> getStepToParentMap() {
      // The top-level step is passed with a null parent, so it is never a key and a lookup for it
      // returns null.
      return collectStepToParent(mTopLevelStep, null);
   }

   /**
    * Each substep maps to its direct parent, and child maps are merged upward with putAll; for T
    * -> {A -> {A1}} the result is {A: T, A1: A}, in pre-order because the map is linked.
    */
   private Map<BaseModuleStep, BaseModuleStep> collectStepToParent(final BaseModuleStep step,
                                                                   final BaseModuleStep parent) {
      Map<BaseModuleStep, BaseModuleStep> stepToParent = new LinkedHashMap<>();
      if (step == null) {
         return stepToParent;
      }
      if (parent != null) {
         stepToParent.put(step, parent);
      }
      if (FlexCommonUtils.isNotEmpty(step.getSubSteps())) {
         for (SubBaseModuleStep subStep : step.getSubSteps()) {
            stepToParent.putAll(collectStepToParent(subStep, step));
         }
      }
      return stepToParent;
   }

   /**
    * Extracts and collects the header names used in the given sheet
    *
    * @param sheet The Excel sheet to extract headers from
    * @return List of Header Names used in sheet
    */
   protected List<String> getHeaderNames(final Sheet sheet) {
      // Reads the current mHeaderRowIndex, which stays at the default 1 until
      // resolveExcelTableLayout has run for a sheet.
      return getHeaderNames(sheet, mHeaderRowIndex);
   }

   /**
    * Resolves Excel table layout. Updates row indices and returns the layout.
    */
   protected SingleRowExcelTableLayout.Layout resolveExcelTableLayout(final Sheet sheet) {
      final String methodName = "resolveExcelTableLayout";
      LOG.logFinerEntering(methodName, (sheet != null ? sheet.getSheetName() : null));

      // The layout is computed first and then copied into the fields, so later calls that rely on
      // the fields see the resolved rows rather than the defaults.
      SingleRowExcelTableLayout.Layout layout = locateTableLayout(sheet, collectExpectedFieldHeaders());
      mStepNameRowIndex = layout.stepNameRowIndex();
      mHeaderRowIndex = layout.headerRowIndex();
      mFirstDataRowIndex = layout.firstDataRowIndex();

      LOG.logFinerExiting(methodName, layout);
      return layout;
   }

   private SingleRowExcelTableLayout.Layout locateTableLayout(final Sheet sheet,
                                                              final Set<String> expectedHeaders) {
      // The default layout is the fallback: it is returned when the sheet is null, when nothing is
      // expected, or when no row passes the check.
      SingleRowExcelTableLayout.Layout planDownloadLayout = SingleRowExcelTableLayout.planDownloadLayout();

      if (sheet == null || FlexCommonUtils.isEmpty(expectedHeaders)) {
         return planDownloadLayout;
      }

      // At least two known headers are required, or one when only one header is expected; with
      // five expected headers minMatches is 2, and with {"code"} it is 1.
      int minMatches = Math.min(2, expectedHeaders.size());
      if (hasValidTableLayout(sheet, planDownloadLayout, expectedHeaders, minMatches)) {
         return planDownloadLayout;
      }

      // Rows are tried top to bottom and the first valid candidate wins; each try rescans the
      // merged regions, so the cost grows with rows times regions.
      for (int headerRowCandidate = 0; headerRowCandidate <= sheet.getLastRowNum(); headerRowCandidate++) {
         // row 1 is the default header row, already checked above
         if (headerRowCandidate == 1) {
            continue;
         }
         SingleRowExcelTableLayout.Layout candidate = SingleRowExcelTableLayout.layoutWithHeaderAt(headerRowCandidate);
         if (hasValidTableLayout(sheet, candidate, expectedHeaders, minMatches)) {
            LOG.logFiner(
                  "locateTableLayout",
                  "Resolved table layout on sheet {0}: step names row {1}, headers row {2}, data from row {3}",
                  new Object[] {
                        sheet.getSheetName(),
                        candidate.stepNameRowIndex(),
                        candidate.headerRowIndex(),
                        candidate.firstDataRowIndex()});
            return candidate;
         }
      }

      return planDownloadLayout;
   }

   private boolean hasValidTableLayout(
         final Sheet sheet,
         final SingleRowExcelTableLayout.Layout layout,
         final Set<String> expectedHeaders,
         final int minMatches) {
      // The cheap header score is checked first. After that, the top-level step must own a column
      // block, so a row of matching field names with no recognised step name above it is rejected.
      if (scoreHeaderRow(sheet, layout.headerRowIndex(), expectedHeaders) < minMatches) {
         return false;
      }
      Map<BaseModuleStep, List<Integer>> map = buildColumnToStepMapping(
            sheet,
            layout.stepNameRowIndex(),
            layout.headerRowIndex());
      return FlexCommonUtils.isNotEmpty(map.get(mTopLevelStep));
   }

   /**
    * Counts each non-empty cell whose normalized text is in the expected set; a header repeated in
    * several columns is counted each time.
    */
   private int scoreHeaderRow(
         final Sheet sheet,
         final int rowIndex,
         final Set<String> expectedHeaders) {
      int score = 0;
      for (String header : getHeaderNames(sheet, rowIndex)) {
         if (FlexCommonUtils.isNotEmpty(header) && expectedHeaders.contains(normalizeHeaderText(header))) {
            score++;
         }
      }
      return score;
   }

   /**
    * Collects all field column headers expected in this module's Excel export across all steps and substeps.
    */
   protected Set<String> collectExpectedFieldHeaders() {
      // Both sides of every comparison are normalized the same way, so "Quantity " in a cell
      // matches a field named "quantity". Field codes and field names both count, and so does the
      // entity type header.
      Set<String> expectedHeaders = new HashSet<>();
      for (BaseModuleStep step : getStepsInDepthFirstOrder()) {
         for (String header : getHeaderToFieldCodeMap(step).keySet()) {
            expectedHeaders.add(normalizeHeaderText(header));
         }
      }
      String entityTypeHeader = getEntityTypeHeaderName();
      if (FlexCommonUtils.isNotEmpty(entityTypeHeader)) {
         expectedHeaders.add(normalizeHeaderText(entityTypeHeader));
      }
      return expectedHeaders;
   }

   /** Sheet name used when exporting a step workbook. */
   public static String resolveStepSheetName(final ModuleStep moduleStep) {
      // The short name is preferred and the full name used otherwise; the result goes through the
      // sheet-name sanitizer of the Excel output document.
      String stepName = FlexCommonUtils.isNotEmpty(moduleStep.getShortName())
            ? moduleStep.getShortName() : moduleStep.getName();
      return ExcelOutputDocument.sanitizeSheetName(stepName);
   }

   protected String getEntityTypeHeaderName() {
      // Returns null when the module step has no entity type object; collectExpectedFieldHeaders
      // then adds nothing for it.
      return mModuleStep.getEntityTypeObject() != null ? mModuleStep.getEntityTypeObject().getName() : null;
   }

   /**
    * An English locale keeps the lowercasing independent of the JVM default locale, for example
    * the Turkish dotless i. Callers must not pass null.
    */
   private static String normalizeHeaderText(final String header) {
      return header.trim().toLowerCase(Locale.ENGLISH);
   }

   /**
    * Step-name text plus an inclusive column range, for example ("Items", 4, 7).
    */
   private record StepColumnBlock(String stepName, int firstColumn, int lastColumn) {}

   /**
    * Returns the column range for a specific step based on merged cell regions.
    *
    * @param sheet Excel sheet
    * @param pStepName Name of the step to locate columns for
    * @param stepNameRowIndex Row containing step names
    * @return Pair of start and end column indices, or null if step not found
    */
   protected Pair<Integer, Integer> getStepColumnRange(final Sheet sheet, final String pStepName, final int stepNameRowIndex) {
      // Only merged regions that touch the step-name row are checked, and the first whose cells
      // hold the name wins; a name in an unmerged cell gives null.
      for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
         CellRangeAddress region = sheet.getMergedRegion(i);
         if (region.containsRow(stepNameRowIndex)) {
            if (regionContainsValue(sheet, region, pStepName)) {
               return Pair.of(region.getFirstColumn(), region.getLastColumn());
            }
         }
      }
      return null;
   }

   /**
    * Checks if the given sheet region contains the given value.
    *
    * @param sheet Excel sheet
    * @param region Sheet region to check
    * @param targetValue Target value to search for
    * @return True if the region contains the target value, false otherwise
    */
   protected boolean regionContainsValue(final Sheet sheet, final CellRangeAddress region, final String targetValue) {
      // Every cell of the region is scanned, not just the top-left one; only String values are
      // compared, trimmed and ignoring case.
      for (int r = region.getFirstRow(); r <= region.getLastRow(); r++) {
         final Row row = sheet.getRow(r);
         if (row != null) {
            for (int c = region.getFirstColumn(); c <= region.getLastColumn(); c++) {
               final Cell cell = row.getCell(c);
               if (cell != null) {
                  Serializable cellValue = getCellValue(cell);
                  if (cellValue instanceof String s && targetValue.equalsIgnoreCase(s.trim())) {
                     return true;
                  }
               }
            }
         }
      }
      return false;
   }

   /**
    * Extracts and collects the header names on the given row of the given sheet
    *
    * @param sheet The Excel sheet to extract headers from
    * @param headerRowIndex 0-based Excel row containing column headers
    * @return List of Header Names used in sheet
    */
   protected List<String> getHeaderNames(final Sheet sheet, final int headerRowIndex) {
      final String methodName = "getHeaderNames";
      LOG.logFinerEntering(methodName, (sheet != null ? sheet.getSheetName() : null));

      List<String> headers = new ArrayList<>();
      if (sheet != null) {
         Row headerRow = sheet.getRow(headerRowIndex);
         if (headerRow != null) {
            // getLastCellNum is one past the last cell index (-1 for an empty row), and missing
            // cells become "", so list positions equal column indices: cells in A and C give
            // ["Code", "", "Name"].
            for (int cellIndex = 0; cellIndex < headerRow.getLastCellNum(); cellIndex++) {
               Cell cell = headerRow.getCell(cellIndex);
               Serializable val = getCellValue(cell);
               String header = val != null ? val.toString().trim() : "";
               headers.add(header);
            }
         }
      }

      LOG.logFinerExiting(methodName, headers);
      return headers;
   }

   /**
    * Builds a mapping of the columns for each of the steps
    *
    * @param sheet
    * @return
    */
   protected Map<BaseModuleStep, List<Integer>> buildColumnToStepMapping(
         final Sheet sheet, final int pStepNameRowIndex, final int pHeaderRowIndex) {
      // Blocks come sorted by first column and steps come in depth-first order. The cursor makes
      // the matching move left to right and uses each block at most once. A step with no matching
      // block after the cursor is left out of the map. Example: blocks [Plan 0-3, Items 4-7] and
      // steps [Plan, Items] give Plan -> [0..3] and Items -> [4..7].
      final Map<BaseModuleStep, List<Integer>> stepToColumns = new LinkedHashMap<>();
      final List<StepColumnBlock> stepBlocks = resolveStepColumnBlocks(sheet, pStepNameRowIndex, pHeaderRowIndex);

      if (FlexCommonUtils.isEmpty(stepBlocks)) {
         return stepToColumns;
      }

      int blockCursor = 0;
      for (BaseModuleStep step : getStepsInDepthFirstOrder()) {
         StepColumnBlock block = findNextStepColumnBlock(getStepHeaderLabels(step), stepBlocks, blockCursor);
         if (block == null) {
            continue;
         }
         // Moving past the matched block means a later step with the same name gets the next block
         // of that name, and no earlier block is revisited.
         blockCursor = stepBlocks.indexOf(block) + 1;

         List<Integer> indices = new ArrayList<>();
         for (int index = block.firstColumn(); index <= block.lastColumn(); index++) {
            indices.add(index);
         }
         stepToColumns.put(step, indices);
      }

      return stepToColumns;
   }

   /**
    * For the top-level step, the module step's name and short name are also accepted, so a
    * step-name cell holding either one still matches it.
    */
   private List<String> getStepHeaderLabels(final BaseModuleStep step) {
      List<String> labels = new ArrayList<>();
      if (FlexCommonUtils.isNotEmpty(step.getName())) {
         labels.add(step.getName());
      }
      if (step == mTopLevelStep) {
         if (FlexCommonUtils.isNotEmpty(mModuleStep.getName()) && !labels.contains(mModuleStep.getName())) {
            labels.add(mModuleStep.getName());
         }
         if (FlexCommonUtils.isNotEmpty(mModuleStep.getShortName()) && !labels.contains(mModuleStep.getShortName())) {
            labels.add(mModuleStep.getShortName());
         }
      }
      return labels;
   }

   private List<StepColumnBlock> resolveStepColumnBlocks(
         final Sheet sheet, final int stepNameRowIndex, final int headerRowIndex) {
      // Merged regions win. A plain step-name cell is kept only if its column lies outside every
      // merged block, which drops the duplicate a merged region's top-left cell would create. The
      // combined list is re-sorted so the cursor walk stays left to right.
      List<StepColumnBlock> mergedBlocks = collectStepBlocksFromMergedRegions(sheet, stepNameRowIndex);
      List<StepColumnBlock> cellBlocks = collectStepBlocksFromStepNameCells(sheet, stepNameRowIndex, headerRowIndex);

      if (FlexCommonUtils.isEmpty(mergedBlocks)) {
         return cellBlocks;
      }
      if (FlexCommonUtils.isEmpty(cellBlocks)) {
         return mergedBlocks;
      }

      List<StepColumnBlock> combined = new ArrayList<>(mergedBlocks);
      for (StepColumnBlock cellBlock : cellBlocks) {
         if (!isColumnWithinStepBlock(cellBlock.firstColumn(), mergedBlocks)) {
            combined.add(cellBlock);
         }
      }
      combined.sort(Comparator.comparingInt(StepColumnBlock::firstColumn));
      return combined;
   }

   private static boolean isColumnWithinStepBlock(final int column, final List<StepColumnBlock> blocks) {
      for (StepColumnBlock block : blocks) {
         if (column >= block.firstColumn() && column <= block.lastColumn()) {
            return true;
         }
      }
      return false;
   }

   /**
    * Regions that touch the step-name row are used; a region whose top-left cell is blank or not a
    * String is skipped.
    */
   private List<StepColumnBlock> collectStepBlocksFromMergedRegions(final Sheet sheet, final int stepNameRowIndex) {
      List<StepColumnBlock> blocks = new ArrayList<>();
      for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
         CellRangeAddress region = sheet.getMergedRegion(i);
         if (!region.containsRow(stepNameRowIndex)) {
            continue;
         }
         String stepName = readStepNameFromRegion(sheet, region);
         if (FlexCommonUtils.isNotEmpty(stepName)) {
            blocks.add(new StepColumnBlock(stepName, region.getFirstColumn(), region.getLastColumn()));
         }
      }
      blocks.sort(Comparator.comparingInt(StepColumnBlock::firstColumn));
      return blocks;
   }

   private List<StepColumnBlock> collectStepBlocksFromStepNameCells(
         final Sheet sheet, final int stepNameRowIndex, final int headerRowIndex) {
      // For unmerged headers, each non-blank String cell on the step-name row starts a block. The
      // block runs up to the column before the next name, and the last block runs to the last
      // header column. Names at columns 0 and 3 with headers through column 6 give blocks 0-2 and
      // 3-6.
      Row stepNameRow = sheet.getRow(stepNameRowIndex);
      if (stepNameRow == null) {
         return List.of();
      }

      // Bounding the scan by the header row's width ignores step names to the right of the last
      // header; with no header row only column 0 is checked.
      int lastColumn = getLastPopulatedColumnIndex(sheet, headerRowIndex);
      List<Integer> stepNameColumns = new ArrayList<>();
      List<String> stepNames = new ArrayList<>();

      for (int columnIndex = 0; columnIndex <= lastColumn; columnIndex++) {
         Cell cell = stepNameRow.getCell(columnIndex);
         Serializable value = getCellValue(cell);
         if (value instanceof String stepName && FlexCommonUtils.isNotEmpty(stepName.trim())) {
            stepNameColumns.add(columnIndex);
            stepNames.add(stepName.trim());
         }
      }

      List<StepColumnBlock> blocks = new ArrayList<>();
      for (int blockIndex = 0; blockIndex < stepNameColumns.size(); blockIndex++) {
         int firstColumn = stepNameColumns.get(blockIndex);
         // The block ends just before the next step-name column, or at the header row's last
         // column for the final name.
         int lastCol =
               (blockIndex + 1 < stepNameColumns.size()
                     ? stepNameColumns.get(blockIndex + 1) - 1
                     : lastColumn);
         blocks.add(new StepColumnBlock(stepNames.get(blockIndex), firstColumn, lastCol));
      }
      return blocks;
   }

   private static StepColumnBlock findNextStepColumnBlock(
         final List<String> stepNames,
         final List<StepColumnBlock> blocks,
         final int startIndex) {
      // Returns the first block at or after startIndex whose name equals any of the labels,
      // ignoring case, or null if there is none.
      for (int blockIndex = startIndex; blockIndex < blocks.size(); blockIndex++) {
         String blockName = blocks.get(blockIndex).stepName();
         for (String stepName : stepNames) {
            if (stepName.equalsIgnoreCase(blockName)) {
               return blocks.get(blockIndex);
            }
         }
      }
      return null;
   }

   private String readStepNameFromRegion(final Sheet sheet, final CellRangeAddress region) {
      // The name is read from the region's top-left cell, because that cell holds the content of a
      // merged area.
      Row row = sheet.getRow(region.getFirstRow());
      if (row == null) {
         return null;
      }
      Cell cell = row.getCell(region.getFirstColumn());
      Serializable value = getCellValue(cell);
      return value instanceof String stepName ? stepName.trim() : null;
   }

   private int getLastPopulatedColumnIndex(final Sheet sheet, final int rowIndex) {
      Row row = sheet.getRow(rowIndex);
      if (row == null) {
         return 0;
      }
      // getLastCellNum is -1 for a row without cells, so the result is clamped to 0, the same as a
      // missing row.
      return Math.max(0, row.getLastCellNum() - 1);
   }

   /**
    * Returns the header text/name -> field code map for a step.
    *
    * @param step The step to get field codes for
    * @return Map of field column names to field codes
    */
   protected Map<String, String> getHeaderToFieldCodeMap(final BaseModuleStep step) {
      // Each field maps its code to itself and its name to its code, and the first key wins; code
      // "QTY" named "Quantity" gives {QTY: QTY, Quantity: QTY}. A name equal to an earlier field's
      // code does not replace that entry.
      Map<String, String> headerToCode = new LinkedHashMap<>();
      if (step != null && FlexCommonUtils.isNotEmpty(step.getFields())) {
         for (ModuleStepField field : step.getFields()) {
            String code = field.getCode();
            if (FlexCommonUtils.isNotEmpty(code)) {
               headerToCode.put(code, code);
            }
            String name = field.getName();
            if (FlexCommonUtils.isNotEmpty(name) && !headerToCode.containsKey(name)) {
               headerToCode.put(name, code);
            }
         }
      }
      return headerToCode;
   }

   /**
    * Returns the value of the cell. Formulas are evaluated; types other than STRING, NUMERIC, BOOLEAN and BLANK
    * are returned as formatted text.
    *
    * @param cell Cell whose value should be extracted
    * @return Cell value
    */
   protected Serializable getCellValue(final Cell cell) {
      final String methodName = "getCellValue";
      LOG.logFinerEntering(methodName, (cell != null ? cell.getAddress()
            .formatAsString() : null));

      Serializable value = null;
      if (cell != null) {
         CellType cellType = cell.getCellType();
         // The formula is evaluated and its result type drives the switch below, so the getters
         // return the evaluated result and not the formula text.
         if (cellType == CellType.FORMULA && mEvaluator != null) {
            cellType = mEvaluator.evaluateFormulaCell(cell);
         }
         value = switch (cellType) {
            case BOOLEAN -> cell.getBooleanCellValue();
            case NUMERIC -> {
               // Date-formatted numbers become LocalDateTime, which formatFieldValue then turns
               // into epoch milliseconds.
               if (DateUtil.isCellDateFormatted(cell)) {
                  yield cell.getLocalDateTimeCellValue();
               }
               double n = cell.getNumericCellValue();
               // Both branches are double, so a plain number always comes back as a Double.
               yield (n == Math.floor(n)) ? (double) (long) n : n;
            }
            case STRING -> cell.getStringCellValue();
            case BLANK -> null;
            // Remaining types, such as ERROR, are returned as the text the formatter displays.
            default -> mFormatter.formatCellValue(cell, mEvaluator);
         };
      }

      LOG.logFinerExiting(methodName, value);
      return value;
   }

   protected Serializable formatFieldValue(final DataRecord record, final String fieldCode, Serializable value) {
      // fieldCode must be a key of the record step's field map, because the data type is read from
      // that field.
      ModuleStepField field = record.getStep()
            .getFieldMap()
            .get(fieldCode);
      try {
         // Only Date and TimeStamp values are converted; any other type, and history placeholder
         // text (trimmed), is returned as a String or left unchanged.
         if (DataTypeEnum.Date == field.getDataType() || DataTypeEnum.TimeStamp == field.getDataType()) {
            if (value instanceof String strVal && CoreUtils.isHistoryPlaceholderDisplayText(strVal)) {
               value = strVal.trim();
            } else {
               value = switch (field.getDataType()) {
                  case Date -> {
                     if (value instanceof LocalDateTime ldt) {
                        // A date cell loses its time and becomes midnight UTC; text is parsed
                        // case-insensitively as dd-MMM-yyyy in English, so "01-jan-2000" gives
                        // 946684800000.
                        yield ldt.toLocalDate()
                              .atStartOfDay(ZoneId.of("UTC"))
                              .toInstant()
                              .toEpochMilli();
                     }
                     DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                           .parseCaseInsensitive()
                           .appendPattern("dd-MMM-yyyy")
                           .toFormatter(Locale.ENGLISH);
                     yield LocalDate.parse(value.toString().trim(), formatter)
                           .atStartOfDay(ZoneId.of("UTC"))
                           .toInstant()
                           .toEpochMilli();
                  }
                  case TimeStamp -> {
                     if (value instanceof LocalDateTime ldt) {
                        // The wall-clock time is taken as UTC; "01-JAN-2000 10:23:44" gives
                        // 946684800000 + 37424000 = 946722224000.
                        yield ldt.toInstant(ZoneOffset.UTC).toEpochMilli();
                     }
                     DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                           .parseCaseInsensitive()
                           .appendPattern("dd-MMM-yyyy HH:mm:ss")
                           .toFormatter(Locale.ENGLISH);
                     yield LocalDateTime.parse(value.toString().trim(), formatter)
                           .toInstant(ZoneOffset.UTC)
                           .toEpochMilli();
                  }
                  default -> throw new FlexRuntimeException(
                        String.format("Field data type %s is not supported", field.getDataType()));
               };
            }
         }
      } catch (FlexRuntimeException ex) {
         // Its own exceptions pass through unwrapped, while parse failures or a null value are
         // wrapped with the field code and the expected formats.
         throw ex;
      } catch (Exception ex) {
         throw new FlexRuntimeException(
               String.format(
                     "Error while parsing field %s date/time value: %s - %s. Date values must be in the format of DD-MMM-YYYY (ex: 01-JAN-2000). Date Time values must be in the format of DD-MMM-YYYY HH:MM:SS (ex: 01-JAN-2000 10:23:44).",
                     fieldCode,
                     value,
                     ex.getMessage()));
      }
      return value;
   }

}
