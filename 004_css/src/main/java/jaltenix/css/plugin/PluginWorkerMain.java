package jaltenix.css.plugin;

/**
 * Start of the plug-in worker JVM: {@code java ... jaltenix.css.plugin.PluginWorkerMain <operation class> <execution root>}.
 * Exits with the worker's exit code, or 1 when the operation failed.
 */
public final class PluginWorkerMain
{
    private PluginWorkerMain()
    {
    }

    public static void main(final String[] pArgs) throws Exception
    {
        int exitCode;
        try
        {
            exitCode = new PluginWorker(pArgs[0], pArgs[1]).call();
        }
        catch (final Exception pE)
        {
            pE.printStackTrace();
            exitCode = 1;
        }
        System.exit(exitCode);
    }
}
