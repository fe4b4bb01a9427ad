/*
 * Immutable holder of what one plug-in run needs, set once in the constructor and read by the
 * lifecycle, command and stream-logger classes. The execution root and the secure values are not
 * stored. They are derived from the context on each call.
 */
package jaltenix.css.model.execution.plugin;

import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.plugin.input.PluginDataSourceInput;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What one plug-in process runs: the operation class of a plug-in version on an execution root
 * whose internal/context.ser holds the context.
 */
public class PluginExecutionPlan
{
    private final ExecutionContext mExecutionContext;
    private final File mPluginVersionDirectory;
    private final String mPluginOpImplClassName;

    public PluginExecutionPlan(ExecutionContext pExecutionContext, File pPluginVersionDirectory, String pPluginOpImplClassName)
    {
        mExecutionContext = pExecutionContext;
        mPluginVersionDirectory = pPluginVersionDirectory;
        mPluginOpImplClassName = pPluginOpImplClassName;
    }

    public ExecutionContext getExecutionContext()
    {
        return mExecutionContext;
    }

    public File getPluginVersionDirectory()
    {
        return mPluginVersionDirectory;
    }

    public String getPluginOpImplClassName()
    {
        return mPluginOpImplClassName;
    }

    public File getExecutionRootDirectory()
    {
        // Builds a new File from the context's root path on each call. LocalPluginCommand uses it
        // as the child's working directory and as its last argument.
        return new File(mExecutionContext.getExecutionRootDirectory());
    }

    /**
     * The secure values of every data source, to be masked in the process's output.
     */
    public List<String> getSecureValues()
    {
        // A fresh list on every call, never null. A null data source list, or a source with null
        // secure values, adds nothing, and duplicates are kept. Example: sources with ["a","b"],
        // null and ["a"] give ["a","b","a"].
        List<String> values = new ArrayList<>();
        if (mExecutionContext.getDataSources() != null)
        {
            for (PluginDataSourceInput source : mExecutionContext.getDataSources())
            {
                if (source.getSecureValues() != null)
                {
                    values.addAll(source.getSecureValues());
                }
            }
        }
        return values;
    }

    @Override
    public String toString()
    {
        return "PluginExecutionPlan{" + mPluginOpImplClassName + " in " + mPluginVersionDirectory + ", " + mExecutionContext + "}";
    }
}
