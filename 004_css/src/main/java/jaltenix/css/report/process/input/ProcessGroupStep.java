/*
 * Holds, in final fields, a step's group, its module step and its filters.
 */
package jaltenix.css.report.process.input;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.report.process.input.filter.StepFilters;

/**
 * One module step of a process group, with the filters the user set on it.
 */
public class ProcessGroupStep
{
    private final ProcessGroup mProcessGroup;
    private final ModuleStep mModuleStep;
    private final StepFilters mStepFilters;

    public ProcessGroupStep(ProcessGroup pProcessGroup, ModuleStep pModuleStep, StepFilters pStepFilters)
    {
        mProcessGroup = pProcessGroup;
        mModuleStep = pModuleStep;
        // A null filter set becomes StepFilters(null), which holds an empty list, so
        // getStepFilters never returns null.
        mStepFilters = pStepFilters != null ? pStepFilters : new StepFilters(null);
    }

    public ProcessGroup getProcessGroup()
    {
        return mProcessGroup;
    }

    public ModuleStep getModuleStep()
    {
        return mModuleStep;
    }

    public StepFilters getStepFilters()
    {
        return mStepFilters;
    }

    @Override
    public String toString()
    {
        // Prints the module code and the step code, e.g. ProcessGroupStep{M1-S1}; the module step
        // must not be null here.
        return "ProcessGroupStep{" + mModuleStep.getModuleCode() + "-" + mModuleStep.getCode() + "}";
    }
}
