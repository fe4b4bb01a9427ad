package jaltenix.css.report.process.datafetching.message;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.process.input.ProcessGroupStep;

/**
 * A warning found while fetching or joining the records of a step.
 */
public record ModuleStepWarning(ProcessGroupStep processGroupStep,
                                CSSDataSource dataSource,
                                String stepCode,
                                String message,
                                String detailMessage)
{
}
