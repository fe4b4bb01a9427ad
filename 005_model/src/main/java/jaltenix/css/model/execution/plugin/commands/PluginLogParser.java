package jaltenix.css.model.execution.plugin.commands;

import jaltenix.css.model.pojo.ExecutionLogsDataObject;

import java.sql.Timestamp;

/**
 * Reads the log lines of a plug-in process. LocalPluginCommand sets the process's log format to
 * LOG_FORMAT: {@code @@CSS|<epoch millis>|<level>|<source>|<message>}.
 */
public final class PluginLogParser
{
    public static final String LOG_MARKER = "@@CSS|";
    public static final String LOG_FORMAT = LOG_MARKER + "%1$tQ|%4$s|%2$s|%5$s%6$s%n";

    private PluginLogParser()
    {
    }

    /**
     * The log message of pLine, or null when the line is not a plug-in log line.
     */
    public static ExecutionLogsDataObject parse(String pLine)
    {
        if (pLine == null || !pLine.startsWith(LOG_MARKER))
        {
            return null;
        }
        String[] parts = pLine.substring(LOG_MARKER.length()).split("\\|", 4);
        if (parts.length < 4)
        {
            return null;
        }
        long millis;
        try
        {
            millis = Long.parseLong(parts[0]);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        ExecutionLogsDataObject log = new ExecutionLogsDataObject();
        log.setLogTime(new Timestamp(millis));
        log.setLogLevel(parts[1]);
        log.setSource(parts[2]);
        log.setMessage(parts[3]);
        return log;
    }
}
