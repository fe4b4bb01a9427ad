package jaltenix.css.core.common.groovy;

import jaltenix.css.core.script.CSSGroovyScript;
import jaltenix.css.core.script.CSSGroovyScriptSanitizer;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.runtime.InvokerHelper;

/**
 * Compiles each script text once (sanitized, with CSSGroovyScript as base class) and hands out a
 * new Script instance on every call, so callers may set their own binding while others run the
 * same script in parallel.
 */
public class GroovyScriptCache
{
    private static final GroovyScriptCache INSTANCE = new GroovyScriptCache();
    private static final CompilerConfiguration CONFIG = new CompilerConfiguration();

    static
    {
        CONFIG.setScriptBaseClass(CSSGroovyScript.class.getCanonicalName());
    }

    private final Map<String, Class<? extends Script>> mScriptClasses = new ConcurrentHashMap<>();

    public static GroovyScriptCache singleton()
    {
        return INSTANCE;
    }

    public Script getScript(String pScriptText)
    {
        Class<? extends Script> scriptClass = mScriptClasses.computeIfAbsent(pScriptText, text -> {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            GroovyShell shell = new GroovyShell(loader != null ? loader : GroovyScriptCache.class.getClassLoader(), CONFIG);
            return shell.parse(CSSGroovyScriptSanitizer.sanitize(text)).getClass();
        });
        return InvokerHelper.createScript(scriptClass, new Binding());
    }
}
