package jaltenix.css.model.execution.plugin.commands;

import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.css.plugin.PluginWorkerMain;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the plug-in process: a child JVM (the server's own Java) whose class path is the plug-in
 * version's core and lib folders and whose main is PluginWorkerMain with the operation class and
 * the execution root. Its output is read line by line by a PluginProcessStreamLogger.
 */
public class LocalPluginCommand
{
    private static final String CLZ_NAM = LocalPluginCommand.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public LocalPluginCommand()
    {
    }

    /**
     * Runs the plan's process and waits for it and for its output to be read; returns its exit
     * code.
     */
    public int execute(PluginExecutionPlan pPlan) throws FlexCheckedException
    {
        final String methodName = "execute";
        LOG.logFinerEntering(methodName, pPlan);
        List<String> command = getCommand(pPlan);
        LOG.logInfo(methodName, "Starting plugin process {0}", command);
        Process process;
        try
        {
            process = new ProcessBuilder(command).directory(pPlan.getExecutionRootDirectory()).redirectErrorStream(true).start();
        }
        catch (IOException e)
        {
            throw new FlexCheckedException("Unable to start the plugin process", e);
        }
        PluginProcessStreamLogger logger = getPluginProcessLogger(process.getInputStream(), pPlan, pPlan.getSecureValues());
        Thread loggerThread = new Thread(logger::gobble, "PluginProcessLogger-" + pPlan.getExecutionContext().getExecutionId());
        loggerThread.setDaemon(true);
        loggerThread.start();
        try
        {
            int exitCode = process.waitFor();
            loggerThread.join();
            LOG.logFinerExiting(methodName, exitCode);
            return exitCode;
        }
        catch (InterruptedException e)
        {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new FlexCheckedException("Interrupted while waiting for the plugin process", e);
        }
    }

    protected List<String> getCommand(PluginExecutionPlan pPlan)
    {
        File versionDir = pPlan.getPluginVersionDirectory();
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-Djava.awt.headless=true");
        // Every log record of the plug-in becomes one line PluginLogParser recognises.
        command.add("-Djava.util.logging.SimpleFormatter.format=" + PluginLogParser.LOG_FORMAT);
        command.add("-cp");
        command.add(new File(versionDir, "core") + File.separator + "*" + File.pathSeparator + new File(versionDir, "lib") + File.separator + "*");
        command.add(PluginWorkerMain.class.getName());
        command.add(pPlan.getPluginOpImplClassName());
        command.add(pPlan.getExecutionRootDirectory().getAbsolutePath());
        return command;
    }

    protected PluginProcessStreamLogger getPluginProcessLogger(InputStream pInputStream, PluginExecutionPlan pPlan, List<String> pSecureValues)
    {
        return new PluginProcessStreamLogger(pInputStream, pPlan, pSecureValues);
    }
}
