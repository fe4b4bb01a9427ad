/*
 * Mutable, serializable holder; the exit code is 0 until set, and the log list starts empty rather
 * than null.
 */
package jaltenix.css.remote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Exit code and output lines of a script run on an endpoint.
 */
public class RemoteExecutionResult implements Serializable {
    private static final long serialVersionUID = 2300478218735092143L;

    private int mExitCode;
    private List<String> mLogs = new ArrayList<>();

    public int getExitCode() {
        return mExitCode;
    }

    public void setExitCode(int pExitCode) {
        mExitCode = pExitCode;
    }

    public List<String> getLogs() {
        return mLogs;
    }

    public void setLogs(List<String> pLogs) {
        mLogs = pLogs;
    }

    @Override
    public String toString() {
        // Prints the number of lines, counting a null list as zero, rather than the lines
        // themselves, so the string stays short however much output there was.
        return "RemoteExecutionResult{mExitCode=" + mExitCode + ", mLogLines=" + (mLogs == null ? 0 : mLogs.size()) + "}";
    }
}
