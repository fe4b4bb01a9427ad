package jaltenix.css.report.process.datafetching;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.process.input.filter.StepFilters;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * What one fetch of one step (top-level or sub-step) from one data source needs: the step
 * definition, the entity, the filters, the parent step's context and the SQL replacement tokens.
 */
public class ModuleStepFetchContext
{
    private final ProcessGroupStep mProcessGroupStep;
    private final BaseModuleStep mBaseModuleStep;
    private final ModuleStepFetchContext mParentContext;
    private final ModuleEntity mEntity;
    private final Map<String, String> mReplacementTokens;

    public ModuleStepFetchContext(ProcessGroupStep pProcessGroupStep,
                                  BaseModuleStep pBaseModuleStep,
                                  @Nullable ModuleStepFetchContext pParentContext,
                                  ModuleEntity pEntity,
                                  Map<String, String> pReplacementTokens)
    {
        mProcessGroupStep = pProcessGroupStep;
        mBaseModuleStep = pBaseModuleStep;
        mParentContext = pParentContext;
        mEntity = pEntity;
        // Each context gets its own copy, so a sub-step's tokens never reach its parent.
        mReplacementTokens = new HashMap<>(pReplacementTokens != null ? pReplacementTokens : Map.of());
    }

    public BaseModuleStep getBaseModuleStep()
    {
        return mBaseModuleStep;
    }

    public ModuleStep getModuleStep()
    {
        return mProcessGroupStep.getModuleStep();
    }

    @Nullable
    public ModuleStepFetchContext getParentContext()
    {
        return mParentContext;
    }

    public ModuleEntity getEntity()
    {
        return mEntity;
    }

    public StepFilters getStepFilters()
    {
        return mProcessGroupStep.getStepFilters();
    }

    /**
     * The live token map; instrumentation adds to it before the fetch.
     */
    public Map<String, String> getReplacementTokens()
    {
        return mReplacementTokens;
    }

    @Override
    public String toString()
    {
        return "ModuleStepFetchContext{" + mBaseModuleStep.getCode() + ", entity=" + mEntity + "}";
    }
}
