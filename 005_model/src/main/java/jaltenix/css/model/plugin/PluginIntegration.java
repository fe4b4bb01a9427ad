package jaltenix.css.model.plugin;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.Map;

/**
 * The server's way into the active plug-in of one application type: its metadata, its environment
 * class, and code run with the plug-in's class loader as the thread's context class loader.
 */
public class PluginIntegration
{
    private static final String CLZ_NAM = PluginIntegration.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Code run under the plug-in's class loader.
     */
    @FunctionalInterface
    public interface RunSupplier<T>
    {
        T get() throws Exception;
    }

    private final ActivePluginDetails mPluginDetails;

    public PluginIntegration(ActivePluginDetails pPluginDetails)
    {
        mPluginDetails = pPluginDetails;
    }

    public MetadataCache getMetadata()
    {
        return runStatement(mPluginDetails::getMetadataCache);
    }

    /**
     * A new instance of the plug-in's environmentImpl for the environment named pName with the
     * property values pProperties.
     */
    public CSSEnvironment getEnvironmentInstance(String pName, Map<String, Serializable> pProperties)
    {
        final String methodName = "getEnvironmentInstance";
        LOG.logFinerEntering(methodName, pName);
        Class<? extends CSSEnvironment> clazz = mPluginDetails.getCSSEnvironmentClazz();
        CSSEnvironment environment = runStatement(() -> clazz.getConstructor(String.class, Map.class).newInstance(pName, pProperties));
        LOG.logFinerExiting(methodName, environment);
        return environment;
    }

    /**
     * Runs pStatement with the plug-in's class loader as context class loader. A checked exception
     * comes back as the cause of a FlexRuntimeException; unchecked ones pass as they are.
     */
    public <T> T runStatement(RunSupplier<T> pStatement)
    {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(mPluginDetails.getPluginClassLoader());
        try
        {
            return pStatement.get();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new FlexRuntimeException(e);
        }
        finally
        {
            thread.setContextClassLoader(previous);
        }
    }
}
