package jaltenix.css.plugin;

import java.util.logging.Level;

/**
 * Constants shared by the server and the plug-in worker process.
 */
public final class ExecutionConstants
{
    /**
     * Log level of the progress lines a plug-in writes; shown as progress rather than as a log.
     */
    public static final Level PROGRESS = new Level("PROGRESS", 850) {
        private static final long serialVersionUID = 1L;
    };

    private ExecutionConstants()
    {
    }
}
