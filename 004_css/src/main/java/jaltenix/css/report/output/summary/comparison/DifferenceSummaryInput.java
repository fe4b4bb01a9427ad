/*
 * Holds the counts of one compared step, filled through its setters and read by DifferenceSummary
 * to make one table row. Each setter replaces the value rather than adding to it, and every count
 * is 0 until it is set.
 */
package jaltenix.css.report.output.summary.comparison;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.process.input.ProcessGroupStep;

/**
 * Difference counts of one compared step. A whitespace count of -1 means whitespace differences
 * are not reported.
 */
public class DifferenceSummaryInput
{
    private final BaseModuleStep mModuleStep;
    private long mNumberOfRecordsWithDifferences;
    private long mNumberOfDifferences;
    /**
     * Set a negative value such as -1 to make the summary show "Not Reported"; the default 0 is
     * shown as a real count of zero.
     */
    private long mNumberOfWhiteSpaceDifferences;

    public DifferenceSummaryInput(ProcessGroupStep pProcessGroupStep, BaseModuleStep pModuleStep)
    {
        mModuleStep = pModuleStep;
    }

    public BaseModuleStep getModuleStep()
    {
        return mModuleStep;
    }

    public long getNumberOfRecordsWithDifferences()
    {
        return mNumberOfRecordsWithDifferences;
    }

    public void setNumberOfRecordsWithDifferences(long pNumberOfRecordsWithDifferences)
    {
        mNumberOfRecordsWithDifferences = pNumberOfRecordsWithDifferences;
    }

    public long getNumberOfDifferences()
    {
        return mNumberOfDifferences;
    }

    public void setNumberOfDifferences(long pNumberOfDifferences)
    {
        mNumberOfDifferences = pNumberOfDifferences;
    }

    public long getNumberOfWhiteSpaceDifferences()
    {
        return mNumberOfWhiteSpaceDifferences;
    }

    public void setNumberOfWhiteSpaceDifferences(long pNumberOfWhiteSpaceDifferences)
    {
        mNumberOfWhiteSpaceDifferences = pNumberOfWhiteSpaceDifferences;
    }
}
