package jaltenix.css.report;

import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.plugin.input.PluginProcessInput;

/**
 * Settings of one report run: what to report (steps, entities, run options) and the title of its
 * document.
 */
public class ReportExecutionContext extends ExecutionContext
{
    private static final long serialVersionUID = -3118590213546009321L;

    private String mOutputTitle;
    private PluginProcessInput mPluginProcessInput;

    @Override
    public String getOperationCode()
    {
        return "REPORT";
    }

    public String getOutputTitle()
    {
        return mOutputTitle;
    }

    public void setOutputTitle(String pOutputTitle)
    {
        mOutputTitle = pOutputTitle;
    }

    public PluginProcessInput getPluginProcessInput()
    {
        return mPluginProcessInput;
    }

    public void setPluginProcessInput(PluginProcessInput pPluginProcessInput)
    {
        mPluginProcessInput = pPluginProcessInput;
    }
}
