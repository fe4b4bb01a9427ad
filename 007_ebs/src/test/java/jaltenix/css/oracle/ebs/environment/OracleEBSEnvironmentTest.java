package jaltenix.css.oracle.ebs.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.oracle.ebs.EbsTestSupport;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.process.input.filter.StepFilters;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class OracleEBSEnvironmentTest
{
    @Test
    void readsTheFlexfieldsOfARowThroughTheirDefinitions() throws Exception
    {
        ModuleStep step = EbsTestSupport.jobsStep();
        ModuleStepFetchContext context = new ModuleStepFetchContext(new ProcessGroupStep(new ProcessGroup("G", List.of()), step, new StepFilters(List.of())),
            step.getBaseTopLevelStepObject(), null, ProcessGroup.GENERAL_PROCESS_ENTITY, Map.of());
        try (Stream<DataRecord> records = EbsTestSupport.environment("apps").getData(context))
        {
            DataRecord job = records.filter(record -> "1".equals(record.getRecordField("JOB_ID").getStringValue())).findFirst().orElseThrow();
            // the global segment zero-filled, the context by name, a table-validated segment by its value, a date segment
            assertEquals("Grade *: 007\nContext Value: United States\nLocation: Main Operations\nStart: 05-JAN-2024",
                         job.getRecordField("DFF").getStringValue());
            assertEquals("Family: ENG\nLevel: SENIOR", job.getRecordField("KFF").getStringValue());
            assertEquals("ENG.SENIOR", job.getRecordField("NAME").getStringValue());
        }
    }
}
