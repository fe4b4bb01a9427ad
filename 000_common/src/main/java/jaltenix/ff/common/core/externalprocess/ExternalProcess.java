package jaltenix.ff.common.core.externalprocess;

import jaltenix.ff.common.core.exceptions.FlexExternalProcessFailedException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Runs a program (e.g. a generated script, given by its path) in a working directory. By default
 * execute() waits for the end and a non-zero return code is not a failure; what the process
 * writes to its error stream is kept for getProcessError/getProcessErrorString.
 */
public class ExternalProcess {
    private static final String CLZ_NAM = ExternalProcess.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final File mWorkingDirectory;
    private final String mCommand;
    private final List<EnvironmentKeyValue> mEnvironment = new ArrayList<>();
    private final List<String> mErrorLines = Collections.synchronizedList(new ArrayList<>());
    private boolean mWaitForProcess = true;
    private boolean mThrowExceptionOnProcessFailure = false;
    private boolean mPrintOutput = false;
    private Process mProcess;
    private int mReturnCode;

    public ExternalProcess(File pWorkingDirectory, String pCommand) {
        mWorkingDirectory = pWorkingDirectory;
        mCommand = pCommand;
    }

    /** When false, execute() returns once the process has started. */
    public void setWaitForProcess(boolean pWaitForProcess) {
        mWaitForProcess = pWaitForProcess;
    }

    /** When true, execute() fails on a non-zero return code. */
    public void setThrowExceptionOnProcessFailure(boolean pThrowExceptionOnProcessFailure) {
        mThrowExceptionOnProcessFailure = pThrowExceptionOnProcessFailure;
    }

    /** When true, the process output is logged at INFO (else at FINE). */
    public void setPrintOutput(boolean pPrintOutput) {
        mPrintOutput = pPrintOutput;
    }

    public void addEnvironment(String pKey, String pValue, boolean pSecret) {
        mEnvironment.add(new EnvironmentKeyValue(pKey, pValue, pSecret));
    }

    public void addEnvironment(List<EnvironmentKeyValue> pEnvironment) {
        mEnvironment.addAll(pEnvironment);
    }

    public void execute() throws FlexExternalProcessFailedException {
        final String methodName = "execute";
        LOG.logFinerEntering(methodName, mWorkingDirectory, mCommand);
        ProcessBuilder builder = new ProcessBuilder(mCommand).directory(mWorkingDirectory);
        for (EnvironmentKeyValue env : mEnvironment) {
            builder.environment().put(env.getKey(), env.getValue());
            LOG.logFinest(methodName, "Environment {0}={1}", env.getKey(), env.isSecret() ? "*****" : env.getValue());
        }
        mErrorLines.clear();
        try {
            mProcess = builder.start();
        } catch (IOException e) {
            throw new FlexExternalProcessFailedException("Unable to start " + mCommand, -1, e.getMessage(), e);
        }
        Thread out = readLines(mProcess.getInputStream(), line -> logOutput(methodName, line));
        Thread err = readLines(mProcess.getErrorStream(), line -> {
            mErrorLines.add(line);
            logOutput(methodName, line);
        });
        if (mWaitForProcess) {
            try {
                mReturnCode = mProcess.waitFor();
                out.join();
                err.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                mProcess.destroy();
                throw new FlexExternalProcessFailedException("Interrupted while waiting for " + mCommand, -1,
                        getProcessErrorString(), e);
            }
            LOG.logFine(methodName, "{0} ended with return code {1}", mCommand, mReturnCode);
            if (mReturnCode != 0 && mThrowExceptionOnProcessFailure) {
                throw new FlexExternalProcessFailedException(mCommand + " failed with return code " + mReturnCode,
                        mReturnCode, getProcessErrorString(), null);
            }
        }
        LOG.logFinerExiting(methodName, mReturnCode);
    }

    private void logOutput(String pMethodName, String pLine) {
        if (mPrintOutput) {
            LOG.logInfo(pMethodName, pLine);
        } else {
            LOG.logFine(pMethodName, pLine);
        }
    }

    private static Thread readLines(InputStream pStream, Consumer<String> pConsumer) {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(pStream, Charset.defaultCharset()))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    pConsumer.accept(line);
                }
            } catch (IOException e) {
                // the stream ends with the process
            }
        }, "ExternalProcess-output");
        reader.setDaemon(true);
        reader.start();
        return reader;
    }

    /** The return code; 0 until a waited-for process has ended. */
    public int getReturnCode() {
        return mReturnCode;
    }

    /** The lines the process wrote to its error stream. */
    public List<String> getProcessError() {
        return new ArrayList<>(mErrorLines);
    }

    public String getProcessErrorString() {
        return String.join("\n", getProcessError());
    }

    /** The started process, or null before execute(). */
    public Process getProcess() {
        return mProcess;
    }

    /** Kills the process and its descendants. */
    public void destroyProcess() {
        if (mProcess != null) {
            mProcess.descendants().forEach(ProcessHandle::destroyForcibly);
            mProcess.destroyForcibly();
        }
    }
}
