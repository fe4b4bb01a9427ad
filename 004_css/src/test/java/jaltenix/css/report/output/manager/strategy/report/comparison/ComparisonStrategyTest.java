/*
 * Compares one header step across two in-memory environments and checks both the summary counts
 * and the workbook styling. The source "dev" holds IDs 1 and 2, and "prod" holds only ID 1, whose
 * NAME is changed to "Alpha2". The EnvironmentComparisonStrategy is bound to a document and a
 * configuration before ModuleStepProcessor.run, and it gathers difference and deficiency summaries
 * during that run. The test reads those summaries afterwards. It then saves the workbook and scans
 * the "Report" sheet for the differing cell.
 */
package jaltenix.css.report.output.manager.strategy.report.comparison;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.report.ReportTestFixtures;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.excel.ExcelOutputDocument;
import jaltenix.css.report.output.summary.comparison.DeficientRecordSummaryInput;
import jaltenix.css.report.output.summary.comparison.DifferenceSummaryInput;
import jaltenix.css.report.process.ModuleStepProcessor;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ComparisonStrategyTest
{
    @TempDir
    Path mTempDir;

    @Test
    void marksDifferingAndMissingRecords() throws Exception
    {
        ModuleStep step = ReportTestFixtures.headerWithLines();
        // The group holds one step with no filters, so the comparison covers every row of both
        // sources.
        ProcessGroup group = new ProcessGroup("G", List.of());
        group.addProcessGroupStep(new ProcessGroupStep(group, step, null));
        ModuleStepProcessorInput input = new ModuleStepProcessorInput();
        input.setProcessGroups(List.of(group));
        input.setDataSources(List.of(
                new ReportTestFixtures.MemoryDataSource("dev", Map.of("HDR", List.of(
                        ReportTestFixtures.row("ID", 1L, "NAME", "Alpha"), ReportTestFixtures.row("ID", 2L, "NAME", "Beta")))),
                new ReportTestFixtures.MemoryDataSource("prod", Map.of("HDR", List.of(
                        ReportTestFixtures.row("ID", 1L, "NAME", "Alpha2"))))));

        OutputConfiguration configuration = new OutputConfiguration();
        ExcelOutputDocument document = new ExcelOutputDocument();
        EnvironmentComparisonStrategy strategy = new EnvironmentComparisonStrategy();
        // Both the document and the configuration are attached before the run, since the strategy
        // writes into them as records arrive.
        strategy.withOutputDocument(document).withOutputConfiguration(configuration);
        new ModuleStepProcessor(input, List.of(strategy)).run();

        // There is only one step, so the first entry is its summary. ID 1 differs in exactly one
        // field (NAME: Alpha vs Alpha2), which gives one record with differences and one
        // difference.
        DifferenceSummaryInput differences = strategy.getDifferenceInfo().get(0);
        assertEquals(1, differences.getNumberOfRecordsWithDifferences());
        assertEquals(1, differences.getNumberOfDifferences());
        DeficientRecordSummaryInput deficient = strategy.getDeficientInfo().get(0);
        // ID 2 exists in dev but not in prod, so prod is short one record and dev is short none.
        assertEquals(Map.of("dev", 0L, "prod", 1L), deficient.getNumberOfDeficientRecords());

        // The differing NAME values carry the difference style in the workbook.
        File file = mTempDir.resolve("report.xlsx").toFile();
        document.save(file);
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(file)))
        {
            Cell alpha2 = null;
            // Every cell of every row is visited; the last cell holding "Alpha2" wins, and the
            // prod data holds that value only once.
            for (Row row : workbook.getSheet("Report"))
            {
                for (Cell cell : row)
                {
                    if ("Alpha2".equals(cell.getStringCellValue()))
                    {
                        alpha2 = cell;
                    }
                }
            }
            // The check reads the foreground fill of the cell's XSSF style as an ARGB hex string
            // and compares it with the fixed value below.
            String fill = ((XSSFCellStyle) alpha2.getCellStyle()).getFillForegroundXSSFColor().getARGBHex();
            assertEquals("FFFFDD36", fill);
        }
    }
}
