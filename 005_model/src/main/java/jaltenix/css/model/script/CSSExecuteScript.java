/*
 * Callers collect inputs with setInput, then call eval. eval fetches a Script for the source from
 * GroovyScriptCache, binds a copy of the inputs, and returns what running the script yields.
 */
package jaltenix.css.model.script;

import jaltenix.css.core.common.groovy.GroovyScriptCache;
import jaltenix.ff.common.core.logging.FlexLogger;

import groovy.lang.Binding;
import groovy.lang.Script;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a Groovy script on the server with named inputs bound as variables.
 */
public class CSSExecuteScript
{
    private static final String CLZ_NAM = CSSExecuteScript.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final String mScript;
    /**
     * Setting the same name twice keeps the later value.
     */
    private final Map<String, Object> mInputs = new HashMap<>();

    public CSSExecuteScript(String pScript)
    {
        mScript = pScript;
    }

    public void setInput(String pName, Object pValue)
    {
        mInputs.put(pName, pValue);
    }

    /**
     * The script's result.
     */
    public Object eval()
    {
        final String methodName = "eval";
        LOG.logFinerEntering(methodName, mInputs.keySet());
        Script script = GroovyScriptCache.singleton().getScript(mScript);
        // The binding gets a fresh copy of the inputs, so variables the script assigns do not flow
        // back into mInputs for later eval calls.
        script.setBinding(new Binding(new HashMap<>(mInputs)));
        Object result = script.run();
        LOG.logFinerExiting(methodName, result);
        return result;
    }
}
