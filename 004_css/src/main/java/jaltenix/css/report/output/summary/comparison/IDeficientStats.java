package jaltenix.css.report.output.summary.comparison;

import java.util.List;

/**
 * Gives the counts of records missing from each source, per compared step.
 */
public interface IDeficientStats
{
    List<DeficientRecordSummaryInput> getDeficientInfo();
}
