/*
 * Builds comparison input from several data sources. getMatchResults reads each source's filtered
 * top-level records into a list tagged with the data source's name, and DataRecordsMatcher pairs
 * them by comparison key. shouldHideDataCompareRecord adds one hiding rule before the parent's
 * rules.
 */
package jaltenix.css.report.output.manager.strategy.report.comparison;

import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordsMatcher;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ProcessGroupStep;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Compares the records of the data sources of a run, named by the sources' names; with one source
 * it lists that source's records. EXCLUDE_DATA_IN_SECOND_SOURCE_ONLY hides records the first
 * source lacks.
 */
public class EnvironmentComparisonStrategy extends ComparisonStrategy
{
    public EnvironmentComparisonStrategy()
    {
    }

    public EnvironmentComparisonStrategy(List<? extends IOutputInstrumentation> pInstrumentation)
    {
        super(pInstrumentation);
    }

    @Override
    protected String getSourceNameFromOutputData(OutputStepData pOutputStepData)
    {
        return pOutputStepData.getDataSource().getName();
    }

    @Override
    protected List<DataRecordMatch> getMatchResults(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pNodeData)
    {
        List<DataRecordsMatcher.DataRecordSource> sources = new ArrayList<>();
        for (OutputStepData nodeData : pNodeData)
        {
            // Each stream is read fully into a list and closed before the next source is read,
            // because matching needs all records at once.
            try (Stream<DataRecord> records = requestDataRecordsForWrite(nodeData))
            {
                // The order of pNodeData sets the source order, so its first entry is the first
                // source in every match.
                sources.add(new DataRecordsMatcher.DataRecordSource(getSourceNameFromOutputData(nodeData), records.toList()));
            }
        }
        return new DataRecordsMatcher(sources).match();
    }

    @Override
    protected boolean shouldHideDataCompareRecord(DataRecordMatch pCompareDataRecord, ProcessGroupStep pProcessGroupStep)
    {
        // With this option a match is hidden when there are at least two sources and the first has
        // no record, e.g. a record present only in the second source. With one source the rule
        // never applies.
        if (isRunOptionSet(RunOptionEnum.EXCLUDE_DATA_IN_SECOND_SOURCE_ONLY)
                && pCompareDataRecord.getMatchResults().size() > 1
                && pCompareDataRecord.getMatchResults().get(0).record() == null)
        {
            return true;
        }
        return super.shouldHideDataCompareRecord(pCompareDataRecord, pProcessGroupStep);
    }

    @Override
    protected String getRunTypeName()
    {
        return "Data Comparison";
    }
}
