/*
 * Defines the callbacks a ModuleStepProcessor calls as it moves through a run: the whole process,
 * each process group, each group step, each data source of a step, and just before each fetch.
 * Every method has an empty default body, so an implementation overrides only the events it needs.
 * The report operation's token and step-file callbacks each override exactly one.
 */
package jaltenix.css.report.instrumentation;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.process.datafetching.ModuleStepData;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;

import java.util.List;

/**
 * Callbacks of a ModuleStepProcessor run. Every method does nothing by default.
 */
public interface IProcessInstrumentation
{
    default void onProcessStart(ModuleStepProcessorInput pInput) {}

    default void onProcessEnd() {}

    default void onProcessGroupStart(ProcessGroup pProcessGroup) {}

    default void onProcessGroupEnd(ProcessGroup pProcessGroup) {}

    default void onProcessGroupStepStart(ProcessGroupStep pProcessGroupStep) {}

    /**
     * The step-file writer checks each result's error message here to decide whether the step gets
     * a file.
     */
    default void onProcessGroupStepEnd(ProcessGroupStep pProcessGroupStep, List<ModuleStepData> pResults) {}

    default void onStepDataSourceStart(ProcessGroupStep pProcessGroupStep, CSSDataSource pDataSource) {}

    default void onStepDataSourceEnd(ProcessGroupStep pProcessGroupStep, CSSDataSource pDataSource, List<ModuleStepData> pResults) {}

    /**
     * Called before each step (and sub-step) is fetched from a data source; may add replacement tokens.
     */
    default void beforeStepDataSourceFetch(ProcessGroupStep pProcessGroupStep, ModuleStepFetchContext pFetchContext, CSSDataSource pDataSource) {}
}
