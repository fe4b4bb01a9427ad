package jaltenix.css.model.execution.plugin.lifecycle;

import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

/**
 * Runs a plug-in execution plan to its end.
 */
public abstract class PluginExecutionLifecycle
{
    protected final PluginExecutionPlan mPlan;

    protected PluginExecutionLifecycle(PluginExecutionPlan pPlan)
    {
        mPlan = pPlan;
    }

    /**
     * Runs the plan and waits for it; returns the plug-in process's exit code.
     */
    public abstract int execute() throws FlexCheckedException;
}
