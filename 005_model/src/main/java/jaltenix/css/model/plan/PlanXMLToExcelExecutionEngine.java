/*
 * Runs a plugin report over plan XML files handed in per step, rather than files taken from the
 * repository, and unpacks the zipped result into a chosen folder. The input hook copies each
 * step's plan file into the request's input directory, and the output hook takes a zip from the
 * output directory and extracts it. Saving request outputs is a no-op. The plugin lifecycle is
 * replaced by one whose stream logger parses each process output line as a plugin log message and
 * logs only those that parse.
 */
package jaltenix.css.model.plan;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.util.BaselineFilename;
import jaltenix.css.model.execution.engine.ExecutionEngine;
import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.css.model.execution.plugin.commands.LocalPluginCommand;
import jaltenix.css.model.execution.plugin.commands.PluginLogParser;
import jaltenix.css.model.execution.plugin.commands.PluginProcessStreamLogger;
import jaltenix.css.model.execution.plugin.lifecycle.LocalPluginExecutionLifecycle;
import jaltenix.css.model.execution.plugin.lifecycle.PluginExecutionLifecycle;
import jaltenix.css.model.pojo.ExecutionLogsDataObject;
import jaltenix.css.plugin.ExecutionConstants;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.plugin.PluginResult;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A specific execution engine designed to run a full report on the CSS Plan
 * as it's being generated.
 * <p>
 * It uses a different mechanism for gobbling the process logs.
 */
public class PlanXMLToExcelExecutionEngine extends ExecutionEngine {

    private static final FlexLogger LOG = FlexLogger.getLogger(PlanXMLToExcelExecutionEngine.class.getName());

    /**
     * Each left step gives the file name used in the input directory; each right file is the plan
     * XML copied there.
     */
    private final List<Pair<ModuleStep, File>> mStepPlanFiles;
    /**
     * Receives the extracted report; it is created only when a zip is found.
     */
    private final File mReportOutputFolder;

    public PlanXMLToExcelExecutionEngine(ExecutionContext pServerExecutionContext,
                                         List<Pair<ModuleStep, File>> pStepPlanFiles,
                                         File pReportOutputFolder) {
        super(pServerExecutionContext);
        mStepPlanFiles = pStepPlanFiles;
        mReportOutputFolder = pReportOutputFolder;
    }

    @Override
    protected void extractInputFilesFromRepository() {
        for (var stepPlanFile : mStepPlanFiles) {
            // The target is inputDirectory/requestId/name, and the name comes from
            // BaselineFilename built with an empty first argument and the step.
            Path planPath = Path.of(mServerExecutionContext.getInputDirectory(),
                                    mServerExecutionContext.getRequestId().toString(),
                                    new BaselineFilename("", stepPlanFile.getLeft()).getNameWithExt());

            // The request subfolder may not exist yet, so it is created before the copy.
            FlexFileUtils.ensureDirectory(planPath.toFile().getParentFile());
            FlexFileUtils.copyFile(stepPlanFile.getRight(), planPath.toFile());
        }
    }

    @Override
    protected void saveOutputFiles() throws FlexCheckedException {
        File outputFile = new File(mServerExecutionContext.getOutputDirectory());

        // list files with zip extension
        var files = FlexFileUtils.getListOfFilesMatchingExt(outputFile, "zip");

        // With several zips only the first one listed is used. With none, a warning is logged and
        // nothing is thrown, so no report files are left in the folder.
        if (FlexCommonUtils.isNotEmpty(files)) {
            FlexFileUtils.ensureDirectory(mReportOutputFolder);
            // The zip is copied into the target folder as result.zip and extracted in place. It is
            // then deleted so only the extracted files remain, such as the xlsx a caller would
            // search for.
            File tempResultZip = new File(mReportOutputFolder, "result.zip");
            FlexFileUtils.copyFile(files[0], tempResultZip);
            // decompress the zip
            FlexFileUtils.unZip(tempResultZip, mReportOutputFolder);
            FlexFileUtils.deleteFileSafely(tempResultZip);
        } else {
            LOG.logWarning("saveOutputFiles", "Could not retrieve excel file from generated report.");
        }
    }

    @Override
    protected void saveRequestOutputs(PluginResult result) {
        /* no request outputs to save */
    }

    @Override
    protected PluginExecutionLifecycle getPluginExecLifecycle(PluginExecutionPlan pPlan) {
        // The three nested anonymous classes (lifecycle, command, stream logger) exist only to
        // swap in the gobble below.
        return new LocalPluginExecutionLifecycle(pPlan) {
            @Override
            protected LocalPluginCommand getPluginCommand() {
                return new LocalPluginCommand() {
                    @Override
                    protected PluginProcessStreamLogger getPluginProcessLogger(InputStream pInputStream,
                                                                               PluginExecutionPlan pPlan,
                                                                               List<String> pSecureValues) {
                        return new PluginProcessStreamLogger(pInputStream,
                                                             pPlan,
                                                             pSecureValues) {
                            // Reads the process stream line by line until readLine returns null at
                            // end of stream.
                            @Override
                            public void gobble() {
                                try {
                                    // Any IOException while reading ends gobbling silently.
                                    String line = getProcessReader().readLine();

                                    while (line != null) {
                                        // The try sits inside the loop so that one line that fails
                                        // to parse or log does not stop the reading of later
                                        // lines.
                                        try {
                                            // try to parse log message
                                            ExecutionLogsDataObject logMessage = PluginLogParser.parse(line);
                                            // if it's not a log, ignore
                                            if (null != logMessage) {
                                                // PROGRESS is kept when the message's level name
                                                // equals it. Otherwise the name goes through
                                                // Level.parse, so "INFO" becomes Level.INFO, and an
                                                // unknown name throws IllegalArgumentException,
                                                // dropping the line.
                                                var level = ExecutionConstants.PROGRESS;

                                                // if the log is CSS progress, display as progress, otherwise display at desired level
                                                if (!level.getName().equals(logMessage.getLogLevel())) {
                                                    level = Level.parse(logMessage.getLogLevel());
                                                }

                                                // log to console
                                                PlanXMLToExcelExecutionEngine.LOG.log(level, "gobble", line);
                                            }
                                        } catch (Exception e) {
                                            // ignore lines that cannot be handled as plugin log messages
                                        }
                                        // Advancing here, after the catch, ensures the loop moves
                                        // on even when the line was rejected.
                                        line = getProcessReader().readLine();
                                    }
                                } catch (IOException ioe) {
                                    // nothing to do in here
                                }
                            }
                        };
                    }
                };
            }
        };
    }
}
