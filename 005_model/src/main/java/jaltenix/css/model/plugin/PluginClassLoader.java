package jaltenix.css.model.plugin;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads a plug-in's classes from the files of its version's lib folder; the server's own classes
 * (the core among them) come from the parent.
 */
public class PluginClassLoader extends URLClassLoader
{
    static
    {
        registerAsParallelCapable();
    }

    public PluginClassLoader(URL[] pURLs, ClassLoader pParent)
    {
        super(pURLs, pParent);
    }
}
