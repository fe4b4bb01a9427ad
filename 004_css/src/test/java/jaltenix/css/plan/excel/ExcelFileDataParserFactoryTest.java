/*
 * Writes a plan workbook for a JOURNAL step with a LINE sub-step and checks that
 * ExcelFileDataParserFactory picks SingleRowExcelParser. The sheet has a merged row of step names,
 * a row of field names and flat data rows. Rows with the same identifying SOURCE merge into one
 * record, and their LINE columns become child records. Date cells are read into epoch
 * milliseconds.
 */
package jaltenix.css.plan.excel;

import jaltenix.css.core.metadata.pojo.FieldSql;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.enums.DataTypeEnum;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/**
 * SingleRowExcelParser reads a plan workbook (step names, headers, data rows) into records.
 */
class ExcelFileDataParserFactoryTest {

    @TempDir
    Path mDir;

    private static ModuleStepField field(String pCode, String pName, DataTypeEnum pType) {
        // Delegates with no identifying marker, so the field is not part of a record's key.
        return field(pCode, pName, pType, null);
    }

    private static ModuleStepField field(String pCode, String pName, DataTypeEnum pType, String pIdentifying) {
        ModuleStepField field = new ModuleStepField();
        // "I" marks the field as identifying; the parser groups rows by such fields.
        field.setIdentifying(pIdentifying);
        field.setCode(pCode);
        field.setName(pName);
        field.setDataType(pType);
        // Each field gets one nested select entry. Only the data type decides how the parser reads
        // the cell.
        field.setFieldSqls(List.of(List.of(new FieldSql("x"))));
        return field;
    }

    private static void row(Sheet pSheet, int pIndex, String... pValues) {
        Row row = pSheet.createRow(pIndex);
        for (int i = 0; i < pValues.length; i++) {
            // Null values leave the cell missing rather than empty, like a blank cell in the
            // sheet.
            if (pValues[i] != null) {
                row.createCell(i).setCellValue(pValues[i]);
            }
        }
    }

    @Test
    void readsRowsIntoRecordsWithChildren() throws Exception {
        SubBaseModuleStep line = new SubBaseModuleStep();
        line.setCode("LINE");
        line.setName("Lines");
        line.setFields(List.of(field("LINE_NUM", "Line", DataTypeEnum.String, "I"), field("POSTED", "Posted", DataTypeEnum.Date)));
        TopLevelBaseModuleStep journal = new TopLevelBaseModuleStep();
        journal.setCode("JOURNAL");
        journal.setName("Journals");
        journal.setFields(List.of(field("SOURCE", "Source", DataTypeEnum.String, "I"), field("DESCRIPTION", "Description", DataTypeEnum.String)));
        journal.setSubSteps(List.of(line));
        ModuleStep step = new ModuleStep();
        step.setCode("JOURNAL");
        step.setName("Journals");
        step.setBaseTopLevelStepObject(journal);

        File file = mDir.resolve("plan.xlsx").toFile();
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file.toPath())) {
            // The sheet is named by resolveStepSheetName so the parser can find this step's sheet.
            Sheet sheet = workbook.createSheet(BaseExcelParser.resolveStepSheetName(step));
            row(sheet, 0, "Journals", null, "Lines", null);
            // Each merged range spans one step's columns: Journals over columns 0–1 and Lines over
            // 2–3, matching each step's two fields.
            sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 1));
            sheet.addMergedRegion(new CellRangeAddress(0, 0, 2, 3));
            // The header row holds field names such as "Source", not codes such as SOURCE.
            row(sheet, 1, "Source", "Description", "Line", "Posted");
            row(sheet, 2, "Manual", "Typed in", "1", "01-JAN-2000");
            // The month is in lower case here and upper case in the row above; both rows must
            // parse.
            row(sheet, 3, "Manual", "Typed in", "2", "02-jan-2000");
            row(sheet, 4, "Import", "Loaded", "1", null);
            workbook.write(out);
        }

        BaseExcelParser parser = new ExcelFileDataParserFactory(file, step).get();
        assertInstanceOf(SingleRowExcelParser.class, parser);
        List<DataRecord> records = parser.parse().get(BaseExcelParser.GENERAL_ENTITY_KEY);

        // The two "Manual" rows merge into one record and "Import" forms the second.
        assertEquals(2, records.size());
        assertEquals("Manual", records.get(0).getRecordFieldValue("SOURCE", ""));
        List<DataRecord> lines = records.get(0).getChildRecordsByStepCode("LINE");
        assertEquals(2, lines.size());
        // 946684800000 ms is 2000-01-01T00:00:00Z, so "01-JAN-2000" is read as midnight UTC.
        assertEquals(946684800000L, lines.get(0).getRecordField("POSTED").value());
        // A row whose Posted cell is missing still yields a child line.
        assertEquals(1, records.get(1).getChildRecordsByStepCode("LINE").size());
    }
}
