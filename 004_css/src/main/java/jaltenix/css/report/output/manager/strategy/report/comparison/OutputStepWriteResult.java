package jaltenix.css.report.output.manager.strategy.report.comparison;

import jaltenix.css.report.output.manager.strategy.OutputStepData;

/**
 * How many top-level records of one source's step data were written.
 */
public record OutputStepWriteResult(OutputStepData outputStepData, int recordsWritten)
{
}
