/*
 * gobble is run on its own thread by LocalPluginCommand and reads the process's merged output as
 * UTF-8 until end of stream. Each line is masked, then parsed. A line not in the plug-in log
 * format becomes an INFO entry stamped with the current time. Every entry gets the plan's request
 * and execution ids and is queued on the shared FlexLogBuffer, which writes it later. The masked
 * text also goes to the server log at fine level.
 */
package jaltenix.css.model.execution.plugin.commands;

import jaltenix.css.core.script.SecureTextMasker;
import jaltenix.css.model.execution.plugin.FlexLogBuffer;
import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.css.model.pojo.ExecutionLogsDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.List;
import java.util.logging.Level;

/**
 * Reads a plug-in process's output with its secure values masked: log lines and other output
 * lines become execution log entries of the request (FlexLogBuffer) and lines of the server log.
 */
public class PluginProcessStreamLogger
{
    private static final String CLZ_NAM = PluginProcessStreamLogger.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final BufferedReader mProcessReader;
    private final PluginExecutionPlan mPlan;
    /**
     * Built once per process from the plan's secure values. Masking runs before parsing, so the
     * queued entry and the server-log line are both made from masked text.
     */
    private final SecureTextMasker mMasker;

    public PluginProcessStreamLogger(InputStream pInputStream, PluginExecutionPlan pPlan, List<String> pSecureValues)
    {
        mProcessReader = new BufferedReader(new InputStreamReader(pInputStream, StandardCharsets.UTF_8));
        mPlan = pPlan;
        mMasker = new SecureTextMasker(pSecureValues);
    }

    /**
     * gobble reads every line through this getter, so a subclass overriding it changes where lines
     * come from.
     */
    protected BufferedReader getProcessReader()
    {
        return mProcessReader;
    }

    /**
     * Reads the output to its end.
     */
    public void gobble()
    {
        final String methodName = "gobble";
        try
        {
            // readLine returns null at end of stream, which ends the loop.
            String line = getProcessReader().readLine();
            while (line != null)
            {
                String masked = mMasker.mask(line);
                ExecutionLogsDataObject log = PluginLogParser.parse(masked);
                if (log == null)
                {
                    // Fallback for plain output. It has no source, and the full masked line is the
                    // message.
                    log = new ExecutionLogsDataObject();
                    log.setLogTime(new Timestamp(System.currentTimeMillis()));
                    log.setLogLevel(Level.INFO.getName());
                    log.setMessage(masked);
                }
                // Set for parsed lines too, since PluginLogParser fills only time, level, source
                // and message.
                log.setRequestId(mPlan.getExecutionContext().getRequestId());
                log.setExecutionId(mPlan.getExecutionContext().getExecutionId());
                FlexLogBuffer.getInstance().add(log);
                LOG.logFine(methodName, "[{0}] {1}", log.getExecutionId(), masked);
                line = getProcessReader().readLine();
            }
        }
        catch (IOException e)
        {
            // A read error ends the loop. Entries already queued stay in the buffer and are still
            // written.
            LOG.logWarning(methodName, e, "Stopped reading the plugin process output");
        }
    }
}
