package jaltenix.css.report.output.manager.strategy;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.process.datafetching.ModuleStepData;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ProcessGroupStep;

/**
 * The data of one step, entity and source as handed to an output strategy.
 */
public class OutputStepData
{
    private final ModuleStepData mModuleStepData;

    public OutputStepData(ModuleStepData pModuleStepData)
    {
        mModuleStepData = pModuleStepData;
    }

    public ModuleStepData getModuleStepData()
    {
        return mModuleStepData;
    }

    public ProcessGroupStep getProcessGroupStep()
    {
        return mModuleStepData.getProcessGroupStep();
    }

    public BaseModuleStep getStep()
    {
        return mModuleStepData.getProcessGroupStep().getModuleStep().getBaseTopLevelStepObject();
    }

    public ModuleEntity getEntity()
    {
        return mModuleStepData.getEntity();
    }

    public CSSDataSource getDataSource()
    {
        return mModuleStepData.getDataSource();
    }

    /**
     * Invalid data could not be fetched completely and must not be compared.
     */
    public boolean isInvalid()
    {
        return mModuleStepData.getErrorMessage() != null;
    }

    /**
     * Number of top-level records stored for the source.
     */
    public int getFilteredRecordCount()
    {
        return mModuleStepData.getRecordCount();
    }

    @Override
    public String toString()
    {
        return "OutputStepData{" + mModuleStepData + "}";
    }
}
