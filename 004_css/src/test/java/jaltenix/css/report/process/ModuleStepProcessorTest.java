/*
 * Checks that ModuleStepProcessor attaches child line records to their header records, both for
 * small inputs and for inputs large enough to spill. The run helper builds in-memory header and
 * line rows, runs a single header step with a disk-backed record store, and captures the step's
 * results through an instrumentation callback. The two tests then inspect the joined headers.
 */
package jaltenix.css.report.process;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.report.ReportTestFixtures;
import jaltenix.css.report.instrumentation.IProcessInstrumentation;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepData;
import jaltenix.css.report.process.datafetching.datastore.DefaultDataRecordStoreFactory;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ModuleStepProcessorTest
{
    /**
     * The record store factory writes under a "stores" folder here, which gives the large test
     * somewhere to put its records.
     */
    @TempDir
    Path mTempDir;

    /** Runs the header step over headers 1..pHeaders with pLinesPerHeader lines each. */
    private List<DataRecord> run(int pHeaders, int pLinesPerHeader)
    {
        // Each line row carries CSS_CHILD_JOIN_KEY_0 equal to its header's Long ID. For example,
        // h=2 and l=1 gives LINE_ID "2-1" joined to header 2.
        List<Map<String, Serializable>> headers = new ArrayList<>();
        List<Map<String, Serializable>> lines = new ArrayList<>();
        for (long h = 1; h <= pHeaders; h++)
        {
            headers.add(ReportTestFixtures.row("ID", h, "NAME", "Header " + h));
            for (int l = 0; l < pLinesPerHeader; l++)
            {
                // AMOUNT is stored as BigDecimal 1.50 so the test can check how the value is later
                // turned into a string.
                lines.add(ReportTestFixtures.row("LINE_ID", h + "-" + l, "AMOUNT", new java.math.BigDecimal("1.50"), "CSS_CHILD_JOIN_KEY_0", h));
            }
        }
        ModuleStep step = ReportTestFixtures.headerWithLines();
        ProcessGroup group = new ProcessGroup("G", List.of());
        group.addProcessGroupStep(new ProcessGroupStep(group, step, null));
        ModuleStepProcessorInput input = new ModuleStepProcessorInput();
        input.setProcessGroups(List.of(group));
        input.setDataSources(List.of(new ReportTestFixtures.MemoryDataSource("dev", Map.of("HDR", headers, "LINES", lines))));
        input.setDataRecordStoreFactory(new DefaultDataRecordStoreFactory(new File(mTempDir.toFile(), "stores")));

        List<ModuleStepData> results = new ArrayList<>();
        // The callback collects the results of each finished group step; with one step, exactly
        // one ModuleStepData is expected.
        new ModuleStepProcessor(input, List.of(new IProcessInstrumentation()
        {
            @Override
            public void onProcessGroupStepEnd(ProcessGroupStep pStep, List<ModuleStepData> pResults)
            {
                results.addAll(pResults);
            }
        })).run();

        assertEquals(1, results.size());
        // getDataRecords returns a Stream, closed by the try block, so it is materialised into a
        // list before returning.
        try (Stream<DataRecord> records = results.get(0).getDataRecords())
        {
            return records.toList();
        }
    }

    @Test
    void joinsChildrenToTheirParents()
    {
        List<DataRecord> headers = run(2, 3);

        assertEquals(2, headers.size());
        List<DataRecord> lines = headers.get(1).getChildRecordsByStepCode("LINES");
        assertEquals(List.of("2-0", "2-1", "2-2"), lines.stream().map(r -> r.getRecordField("LINE_ID").getStringValue()).toList());
        // The stored 1.50 reads back as "1.5", so the string value drops the trailing zero.
        assertEquals("1.5", lines.get(0).getRecordField("AMOUNT").getStringValue());
    }

    @Test
    void joinsChildrenPastTheSpillThreshold()
    {
        // The helper builds 4 × 12,501 = 50,004 line rows; going by its name, the test sizes this
        // to run past the store's spill threshold.
        List<DataRecord> headers = run(4, 12_501);

        assertEquals(4, headers.size());
        headers.forEach(header -> {
            List<DataRecord> lines = header.getChildRecordsByStepCode("LINES");
            assertEquals(12_501, lines.size());
            String id = header.getRecordField("ID").getStringValue();
            // Index 12,500 is the last line, so for header "3" it must read "3-12500", which shows
            // that order is kept after spilling.
            assertEquals(id + "-12500", lines.get(12_500).getRecordField("LINE_ID").getStringValue());
        });
    }
}
