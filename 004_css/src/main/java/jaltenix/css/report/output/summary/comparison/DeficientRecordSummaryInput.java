package jaltenix.css.report.output.summary.comparison;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.process.input.ProcessGroupStep;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per source, the number of records of one compared step that the source lacks.
 */
public class DeficientRecordSummaryInput
{
    private final BaseModuleStep mModuleStep;
    private final Map<String, Long> mNumberOfDeficientRecords = new LinkedHashMap<>();

    public DeficientRecordSummaryInput(ProcessGroupStep pProcessGroupStep, BaseModuleStep pModuleStep)
    {
        mModuleStep = pModuleStep;
    }

    public BaseModuleStep getModuleStep()
    {
        return mModuleStep;
    }

    /**
     * Adds pCount to the source's count; a count of 0 still lists the source.
     */
    public void incrementNumberOfDeficientRecords(String pSource, int pCount)
    {
        mNumberOfDeficientRecords.merge(pSource, (long) pCount, Long::sum);
    }

    public Map<String, Long> getNumberOfDeficientRecords()
    {
        return mNumberOfDeficientRecords;
    }
}
