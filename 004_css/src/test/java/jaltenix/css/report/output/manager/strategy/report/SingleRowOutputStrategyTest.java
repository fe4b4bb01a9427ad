/*
 * Checks that step data survives a round trip through the download layout. A header record with
 * two child lines, plus a second header with none, is written as a step file into a temporary
 * directory. A ModuleStepProcessor then reads that directory as a file data source and passes the
 * records to a SingleRowOutputStrategy, which fills an ExcelOutputDocument. The workbook is saved
 * and parsed back with the Excel plan parser. The order must hold: the step file is closed before
 * the run, and the workbook is saved before it is parsed.
 */
package jaltenix.css.report.output.manager.strategy.report;

import jaltenix.css.core.environment.FileDataSource;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.util.PlanFileWriter;
import jaltenix.css.plan.excel.BaseExcelParser;
import jaltenix.css.plan.excel.ExcelFileDataParserFactory;
import jaltenix.css.report.ReportTestFixtures;
import jaltenix.css.report.output.document.excel.ExcelOutputDocument;
import jaltenix.css.report.process.ModuleStepProcessor;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.datastore.DefaultDataRecordStoreFactory;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static jaltenix.css.migration.MigrationTestFixtures.record;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SingleRowOutputStrategyTest
{
    /**
     * The step file, the record store and the saved workbook all go into this one directory, so
     * the data source and the store factory both point here.
     */
    @TempDir
    Path mDir;

    /**
     * A step file with child records, read as a report source and written in the download layout,
     * uploads back into the same records.
     */
    @Test
    void stepFileReadsBackFromTheDownloadLayout() throws Exception
    {
        ModuleStep step = ReportTestFixtures.headerWithLines();
        BaseModuleStep lines = ReportTestFixtures.linesStep(step);
        DataRecord header = record(step.getBaseTopLevelStepObject(), "ID", "1", "NAME", "Alpha");
        // Only header 1 gets child lines, so the read-back can check both a header with children
        // and a header with none.
        header.addChildRecords(lines, List.of(record(lines, "LINE_ID", "1-0", "AMOUNT", "2"), record(lines, "LINE_ID", "1-1", "AMOUNT", "3")));
        // The try-with-resources closes the writer before the processor starts, so the processor
        // reads a finished file.
        try (OutputStream out = Files.newOutputStream(mDir.resolve("MOD-HDR.xml")); PlanFileWriter writer = new PlanFileWriter(out, step, null))
        {
            writer.write(null, List.of(header, record(step.getBaseTopLevelStepObject(), "ID", "2", "NAME", "Beta")));
        }

        ProcessGroup group = new ProcessGroup("G", List.of());
        group.addProcessGroupStep(new ProcessGroupStep(group, step, null));
        ModuleStepProcessorInput input = new ModuleStepProcessorInput();
        input.setProcessGroups(List.of(group));
        // The location map is copied into a HashMap, so the data source gets a map that can be
        // changed.
        input.setDataSources(List.of(new FileDataSource("baseline", new HashMap<>(Map.of(FileDataSource.FILE_LOCATION, mDir.toFile())))));
        input.setDataRecordStoreFactory(new DefaultDataRecordStoreFactory(mDir.toFile()));
        ExcelOutputDocument document = new ExcelOutputDocument();
        // The strategy takes an empty list and is bound to the document that is saved below.
        new ModuleStepProcessor(input, List.of(new SingleRowOutputStrategy(List.of()).withOutputDocument(document))).run();
        File file = mDir.resolve("plan.xlsx").toFile();
        document.save(file);

        // The parser returns records grouped by entity key, and everything in this layout sits
        // under the general entity key.
        List<DataRecord> records = new ExcelFileDataParserFactory(file, step).get().parse().get(BaseExcelParser.GENERAL_ENTITY_KEY);
        assertEquals(List.of("ID:1", "ID:2"), records.stream().map(DataRecord::getRecordIdentifier).toList());
        // Each line is shown as LINE_ID=AMOUNT, so the first child becomes "1-0=2" and its order
        // must match the order written above.
        assertEquals(List.of("1-0=2", "1-1=3"), records.get(0).getChildRecordsByStepCode("LINES").stream()
            .map(line -> line.getRecordFieldValue("LINE_ID", "") + "=" + line.getRecordFieldValue("AMOUNT", "")).toList());
        // Header 2 was written without children, so its LINES list must come back empty, not
        // missing.
        assertEquals(List.of(), records.get(1).getChildRecordsByStepCode("LINES"));
    }
}
