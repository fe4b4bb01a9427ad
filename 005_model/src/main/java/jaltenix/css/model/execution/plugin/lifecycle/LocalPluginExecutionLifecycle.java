/*
 * Each execute call builds a new LocalPluginCommand and runs the base class's plan with it,
 * returning the exit code unchanged.
 */
package jaltenix.css.model.execution.plugin.lifecycle;

import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.css.model.execution.plugin.commands.LocalPluginCommand;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

/**
 * Runs the plug-in in a child JVM on this machine.
 */
public class LocalPluginExecutionLifecycle extends PluginExecutionLifecycle
{
    public LocalPluginExecutionLifecycle(PluginExecutionPlan pPlan)
    {
        super(pPlan);
    }

    /**
     * execute obtains its command only through this method, so a subclass can supply a different
     * command.
     */
    protected LocalPluginCommand getPluginCommand()
    {
        return new LocalPluginCommand();
    }

    @Override
    public int execute() throws FlexCheckedException
    {
        return getPluginCommand().execute(mPlan);
    }
}
