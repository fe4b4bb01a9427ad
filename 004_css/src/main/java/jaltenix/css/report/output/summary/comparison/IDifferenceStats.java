package jaltenix.css.report.output.summary.comparison;

import java.util.List;

/**
 * Gives the difference counts of each compared step.
 */
public interface IDifferenceStats
{
    List<DifferenceSummaryInput> getDifferenceInfo();
}
