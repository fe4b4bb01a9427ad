/*
 * Runs an external process on its own daemon thread and records the outcome in synchronized fields
 * that other threads poll. run sets the started flag first, which wakes callers blocked in
 * waitForStarted, then calls execute. It stores the result and any exception afterwards.
 */
package jaltenix.css.oracle.ebs.migration.impl.playback;

import jaltenix.ff.common.core.externalprocess.ExternalProcess;
import jaltenix.ff.common.core.logging.FlexLogger;

public class PlaybackLauncher extends Thread {

  private static final FlexLogger LOG = FlexLogger.getLogger(PlaybackLauncher.class.getName());

  private final ExternalProcess mProcess;
  private boolean mStarted = false;
  /**
   * Null until run ends, then true or false; isCompleted tests only for non-null.
   */
  private Boolean mSuccess;
  private Exception mException;

  public PlaybackLauncher(ExternalProcess pProcess) {
    mProcess = pProcess;
    // A daemon thread does not keep the JVM alive while the process is still executing.
    setDaemon(true);
  }

  public synchronized boolean isCompleted() {
    return mSuccess != null;
  }

  public synchronized boolean isSuccessful() {
    return Boolean.TRUE.equals(mSuccess);
  }

  public synchronized void setSuccessful(boolean pSuccess) {
    mSuccess = pSuccess;
  }

  public synchronized Exception getFailedException() {
    return mException;
  }

  public synchronized void setFailedException(Exception pException) {
    mException = pException;
  }

  public synchronized boolean isStarted() {
    return mStarted;
  }

  public synchronized void setStarted(boolean pStarted) {
    mStarted = pStarted;
    // Wakes every thread blocked in waitForStarted on this monitor.
    this.notifyAll();
  }

  public synchronized void waitForStarted() throws InterruptedException {
    // The loop re-checks the flag, so a spurious wakeup does not end the wait early.
    while (!mStarted) {
      this.wait();
    }
  }

  @Override
  public void run() {
    final String methodName = "run";
    try {
      setStarted(true);

      mProcess.execute();
      LOG.logFiner(methodName, "Finished launching java form with exit code {0}", mProcess.getReturnCode());
      // Success means only that execute returned without throwing; a nonzero return code is logged
      // but still counts as success.
      setSuccessful(true);
    }
    catch (Exception pE) {
      LOG.logWarning(methodName, pE, "Failed to launch java form.");
      setSuccessful(false);
      setFailedException(pE);
    }
  }
}
