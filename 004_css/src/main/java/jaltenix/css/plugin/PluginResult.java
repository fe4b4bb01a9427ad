package jaltenix.css.plugin;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What a plug-in operation hands back: its outputs by code and, when it failed, the exception.
 * PluginWorker serializes it to {@code internal/result.ser}.
 */
public class PluginResult implements Serializable
{
    private static final long serialVersionUID = 1820532377216373311L;

    private FlexCheckedException mException;
    private Map<String, PropertyValue> mOutputs = new HashMap<>();

    public FlexCheckedException getException()
    {
        return mException;
    }

    public void setException(final FlexCheckedException pException)
    {
        mException = pException;
    }

    public Map<String, PropertyValue> getOutputs()
    {
        return mOutputs;
    }

    public void setOutputs(final Map<String, PropertyValue> pOutputs)
    {
        mOutputs = pOutputs;
    }

    @Override
    public String toString()
    {
        return "PluginResult{mOutputs=" + (mOutputs == null ? null : mOutputs.keySet()) + ", mException=" + mException + "}";
    }
}
