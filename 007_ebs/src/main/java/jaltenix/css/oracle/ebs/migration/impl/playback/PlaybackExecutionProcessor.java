package jaltenix.css.oracle.ebs.migration.impl.playback;

import jaltenix.core.browser.automation.PlaywrightBrowserManager;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.playwright.BrowserScreenshotCollector;
import jaltenix.css.migration.playwright.PlaywrightDriver;
import jaltenix.css.oracle.ebs.environment.OracleApiSessionContext;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.migration.impl.browser.OracleEBSDriver;
import jaltenix.css.oracle.ebs.migration.impl.playback.profile.PlaybackUserSessionProfileManager;
import jaltenix.css.remote.RemoteExecutionLifecycleFactory;
import jaltenix.css.remote.RemoteExecutionPlan;
import jaltenix.css.remote.RemoteExecutionResult;
import jaltenix.css.remote.endpoint.EndPoint;
import jaltenix.css.remote.lifecycle.RemoteExecutionLifecycle;
import jaltenix.css.remote.utils.FileSystemLock;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.externalprocess.ExternalProcess;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;

/**
 * Processes a playback migration: applies temporary profile overrides for the playback user, deploys
 * the playback file to the forms servers, opens the configured responsibility/function in a browser to
 * download the form JNLP file, launches it with Java Web Start and monitors the playback log for the
 * outcome. Temporary profiles, the launch process and the deployed playback files are cleaned up afterwards.
 */
public class PlaybackExecutionProcessor {

  private static final FlexLogger LOG = FlexLogger.getLogger(PlaybackExecutionProcessor.class.getName());
  private static final int MAX_PROCESS_WAIT_ATTEMPTS = 10;
  private static final long PROCESS_WAIT_INTERVAL = 1000; // 1 second

  private final MigrationPlaybackFile mPlaybackFile;
  private final OracleEBSEnvironment mEnvironment;
  private final MigrationExecutionContext mExecutionContext;
  private final PlaybackFormsServerScriptBuilder mScriptBuilder;
  private ExternalProcess mJnlpLaunchProcess;
  private PlaybackLauncher mPlaybackLauncher;
  private final String mResponsibilityName;
  private final String mFunctionName;
  private final MigrationStep mStep;

  /**
   * Output directory for playback screenshots.
   */
  private final Path mScreenshotOutputDirectory;

  public PlaybackExecutionProcessor(
      MigrationPlaybackFile pPlaybackFile,
      OracleEBSEnvironment pEnvironment,
      MigrationExecutionContext pExecutionContext,
      MigrationStep pStep,
      String pResponsibilityName,
      String pFunctionName,
      Path pScreenshotOutputDirectory) {
    mPlaybackFile = pPlaybackFile;
    mEnvironment = pEnvironment;
    mExecutionContext = pExecutionContext;
    mScriptBuilder = new PlaybackFormsServerScriptBuilder(pEnvironment);
    mStep = pStep;
    mResponsibilityName = pResponsibilityName;
    mFunctionName = pFunctionName;
    mScreenshotOutputDirectory = pScreenshotOutputDirectory;
  }

  public void process() {
    final String lMethod = "process";
    LOG.logInfoEntering(lMethod);

    List<Long> formsServerIds = mEnvironment.getFormsServers();

    validateInputs();

    //--------------------------------------------
    // Establish a unique lock file for this user and environment
    //--------------------------------------------
    String lockFileName = String.format("%s-%s", mEnvironment.getName(),
                                        mEnvironment.getAppUsername().toUpperCase());
    LOG.logFinest(lMethod, "Using lock file name {0}", new Object[]{lockFileName});

    File lockDir = Paths.get(mExecutionContext.getApplicationRootDirectory(),"locks","playback").toFile();
    FlexFileUtils.ensureDirectory(lockDir);
    FileSystemLock lock = FileSystemLock.getInstance();
    try {
      LOG.logInfo(lMethod,"Locking file: " + lockDir + "/" + lockFileName);

      lock.lock(lockDir, lockFileName);

      // Apply temporary profile overrides for the playback user; they are restored in the finally block
      PlaybackUserSessionProfileManager profileManager = createProfileManager();
      try {
        profileManager.applyProfiles();

        RemoteExecutionPlan remotePlan = stagePlaybackFileForRemoteServers();
        //--------------------------------------------
        // Deploy playback files to forms server for each endpoint
        //--------------------------------------------
        String playbackFileName = mPlaybackFile.getFileName();
        String userPlaybackLogFileName = mScriptBuilder.getUserPlaybackLogFileName();

        Map<Long, Long> initialLogFileSizesByEndpoint = transferPlaybackFilesAndGetExistingLogFileSizes(playbackFileName, userPlaybackLogFileName);
        //--------------------------------------------
        // Transfer complete so wipe all files from the staged input directory so we don't accumulate cruft
        // over time
        //--------------------------------------------
        try {
          FileUtils.cleanDirectory(new File(remotePlan.getLocalContext().getInputDirectory()));
        } catch (Exception pE) {
          LOG.logWarning(lMethod, pE,"Ignoring exception while cleaning remote input directory");
        }

        //--------------------------------------------
        // Launch browser, navigate to the designated forms page (responsibility + function) and download
        // the JNLP file to initiate the forms launch.
        //--------------------------------------------
        triggerPlaybackFileExecution();

        List<EndPoint> formsServerEndpoints = mEnvironment.getFormsServers().stream()
          .map(this::getEndpoint).toList();

        boolean lSuccess = new PlaybackExecutionMonitor(mExecutionContext, mEnvironment,
                                     initialLogFileSizesByEndpoint, userPlaybackLogFileName,
                                     formsServerEndpoints,
                                     mPlaybackFile.getFilePath().getParent(),
                                     mPlaybackLauncher).monitor();

        if (!lSuccess) {
          throw new RuntimeException(String.format("Playback script execution failed or did not complete successfully on forms server. " +
            "Check the %s log file in the step's output for more details.", userPlaybackLogFileName));
        }
      } finally {
        try {
          //--------------------------------------------
          // Always attempt to restore the original profile values,
          // regardless of whether the playback execution succeeded or failed.
          //--------------------------------------------
          profileManager.restoreProfiles();
        } catch (RuntimeException pE) {
          // Don't let an exception in restoring the profile mask any exception generated by
          // the first part of this try block
          LOG.logWarning(lMethod, pE, "Failed to restore playback user session profile overrides");
        }
        cleanupFormsJnlpProcess();
        cleanupPlaybackFilesOnFormsServers(formsServerIds);
      }
    } finally {
      LOG.logInfo(lMethod,"Unlocking file: " + lockDir + "\\" + lockFileName);
      lock.unlock(lockDir, lockFileName);
    }

    LOG.logInfoExiting(lMethod);
  }

  /**
   * Downloads the form JNLP file through the browser and launches it with Java Web Start to
   * execute the playback file.
   */
  private void triggerPlaybackFileExecution() {
    Path jnlpPath = launchBrowserAndDownloadJnlpFile();
    initiateFormJnlpFile(jnlpPath);
  }

  private void initiateFormJnlpFile(Path pFormJnlpPath) {
    final String lMethod = "initiateFormJnlpFile";

    // The launch script runs in the background. On Linux it runs under xvfb with a timeout
    // so no display is needed.
    LOG.logFine(lMethod, "Launching java web start to initiate playback execution.");

    String java8Home = Java8HomeValidator.validateJava8HomeDirectory(
        mEnvironment.getJava8HomeDirectory());
    LOG.logInfo(lMethod, "Java 8 home directory validated: {0}", new Object[]{java8Home});

    String launchJnlpScriptFileName = FlexCommonUtils.isWindows() ? "launchJnlpForm.bat" : "launchJnlpForm.sh";
    File launchJnlpScriptFile = new File(Paths.get(mExecutionContext.getTempDirectory(),
      launchJnlpScriptFileName).toUri());

    if (FlexCommonUtils.isWindows()) {
      FlexFileUtils.write(launchJnlpScriptFile, List.of(String.format("javaws \"%s\"", pFormJnlpPath)));
    } else {
      FlexFileUtils.write(launchJnlpScriptFile, List.of(
        String.format("PATH=\"%s/bin\":$PATH", java8Home),
        String.format("timeout -k 10s 360s xvfb-run -a -s \"-screen 0 1920x1080x24\" javaws -Xtrustall -verbose \"%s\"", pFormJnlpPath)));
    }
    if (!launchJnlpScriptFile.setExecutable(true, true)) {
      LOG.logWarning(lMethod, "Could not set executable flag on {0}", new Object[]{launchJnlpScriptFile.getAbsolutePath()});
    }

    mJnlpLaunchProcess = new ExternalProcess(launchJnlpScriptFile.getParentFile(),
      String.format("./%s", launchJnlpScriptFileName));

    // Ensure JAVA_HOME is set properly for the external process
    Map<String, String> environment = new HashMap<>(System.getenv());
    environment.put("JAVA_HOME", java8Home);
    for (Map.Entry<String, String> entry : environment.entrySet()) {
      mJnlpLaunchProcess.addEnvironment(entry.getKey(), entry.getValue(), false);
    }
    mPlaybackLauncher = new PlaybackLauncher(mJnlpLaunchProcess);
    mPlaybackLauncher.start();
    try {
      mPlaybackLauncher.waitForStarted();
    } catch (InterruptedException pE) {
      Thread.currentThread().interrupt();
      throw new RuntimeException("Interrupted while waiting for PlaybackLauncher to start", pE);
    }
  }

  /**
   * Launches a playwright-driven browser to perform a login and then navigate to the
   * responsibility / function to download the playback form jnlp file.
   *
   * @return - the downloaded file path
   */
  private Path launchBrowserAndDownloadJnlpFile() {
    final String lMethod = "launchBrowserAndDownloadJnlpFile";

    AtomicReference<Path> formPath = new AtomicReference<>();
    PlaywrightDriver driver = new PlaywrightDriver(mExecutionContext,
                                                   PlaywrightBrowserManager.BrowserEnum.CHROMIUM,
                                                   true,
                                                   new BrowserScreenshotCollector(mScreenshotOutputDirectory));
    try {
      driver.getEngine().onDownload(pDownload -> {
          Path lDownloadPath = Paths.get(mExecutionContext.getTempDirectory(), pDownload.suggestedFilename());
          pDownload.saveAs(lDownloadPath);
          LOG.logInfo(lMethod, "Downloaded {0}", new Object[]{lDownloadPath});
          formPath.set(lDownloadPath);
      });
      LOG.logFiner(lMethod, "Launching EBS Responsibility page in the browser.");
      OracleEBSDriver ebsUi = new OracleEBSDriver(driver);
      ebsUi.login(mEnvironment);
      ebsUi.expandResponsibilityAndCallFunction(mEnvironment, mResponsibilityName, mFunctionName);

      LOG.logFiner(lMethod, "Opened the function form. Waiting 5 seconds to allow form jnlp to download.");
      FlexCommonUtils.sleep(5000);
      driver.waitForLoad();
    } finally {
      driver.close();
    }
    LOG.logFiner(lMethod, "Closed the browser");
    if (formPath.get() == null) {
      throw new RuntimeException("The form jnlp file was not downloaded from the function form.");
    }
    return formPath.get();
  }

  /**
   * Transfers the playback file to all forms servers and captures the initial log file size for each endpoint.
   */
  private Map<Long, Long> transferPlaybackFilesAndGetExistingLogFileSizes(String playbackFileName, String userPlaybackLogFileName) {
    Map<Long, Long> initialLogFileSizesByEndpoint = new HashMap<>();
    for (Long endpointId : mEnvironment.getFormsServers()) {
      EndPoint endpoint = getEndpoint(endpointId);
      try {
        Long finalInitialLogFileSize = deployPlaybackFileToFormsServer(endpoint, playbackFileName,
          userPlaybackLogFileName);
        initialLogFileSizesByEndpoint.put(endpointId, finalInitialLogFileSize);
      } catch (FlexCheckedException | IOException pE) {
        throw new RuntimeException(
          String.format("Failed to deploy playback file to forms server endpoint [%s]",
            endpoint.getName()), pE);
      }
    }
    return initialLogFileSizesByEndpoint;
  }

  /**
   * Assembles a RemoteExecutionPlan for the first configured forms server, copies the playback file into
   * the plan's local input directory, and returns the plan.
   */
  private RemoteExecutionPlan stagePlaybackFileForRemoteServers() {
    final String lMethod = "stagePlaybackFileForRemoteServers";
    try {
      List<Long> formsServers = mEnvironment.getFormsServers();
      EndPoint referenceEndpoint = getEndpoint(formsServers.get(0));
      RemoteExecutionPlan lPlan = new RemoteExecutionPlan(mExecutionContext, referenceEndpoint);

      File lInputDirectory = new File(lPlan.getLocalContext().getInputDirectory());
      FlexFileUtils.ensureDirectory(lInputDirectory);
      File lTargetFile = new File(lInputDirectory, mPlaybackFile.getFileName());
      FlexFileUtils.copyFile(mPlaybackFile.getFilePath().toFile(), lTargetFile);
      LOG.logInfo(lMethod, "Staged playback file to {0}", new Object[]{lTargetFile.getAbsolutePath()});
      return lPlan;
    } catch (Exception pE) {
      throw new RuntimeException("Failed to stage playback file " + mPlaybackFile.getFileName(), pE);
    }
  }

  /**
   * Deploys playback file to the provided forms server endpoint and establishes a baseline for log file monitoring
   * by returning the size of the playback log file collected into the local output directory.
   *
   * @param pEndpoint                  - the endpoint to deploy the playback file to
   * @param pPlaybackFileName          - the name of the playback source file to deploy
   * @param pUserPlaybackLogFileName   - the user playback log file name, used to locate the existing log file
   * @return the size of the playback log file. 0 if no log file was found.
   * @throws FlexCheckedException
   * @throws IOException
   */
  private Long deployPlaybackFileToFormsServer(EndPoint pEndpoint, String pPlaybackFileName,
                                              String pUserPlaybackLogFileName)
    throws FlexCheckedException, IOException {
    final String lMethod = "deployPlaybackFileToFormsServer";
    LOG.logInfoEntering(lMethod, pEndpoint.getName(), pPlaybackFileName);

    // Create a remote execution plan based on the endpoint to get connection directories
    RemoteExecutionPlan plan = new RemoteExecutionPlan(mExecutionContext, pEndpoint);
    String lRemoteInputDir = plan.getRemoteContext().getInputDirectory();
    String lRemoteOutputDir = plan.getRemoteContext().getOutputDirectory();
    //--------------------------------------------
    // Use the script builder to build the commands that deploy the playback file
    // on the forms server
    //--------------------------------------------
    List<String> lCommands = mScriptBuilder.buildDeployCommands(pEndpoint, lRemoteInputDir, lRemoteOutputDir, pPlaybackFileName,
                                                                pUserPlaybackLogFileName);

    LOG.logInfo(lMethod, "Executing commands: {0}", new Object[]{String.join("\n", lCommands)});
    //--------------------------------------------
    // Clear the local output directory so only the output of this execution is collected
    //--------------------------------------------
    try {
      FileUtils.cleanDirectory(new File(plan.getLocalContext().getOutputDirectory()));
    } catch (Exception pE) {
      LOG.logWarning(lMethod, pE,"Ignoring error while cleaning remote output directory");
    }

    // Execute the commands through the Remote Execution Lifecycle
    RemoteExecutionLifecycle lifecycle = RemoteExecutionLifecycleFactory.createRemoteExecutionLifecycle(plan);
    RemoteExecutionResult executionResult = lifecycle.executeLifecycle(lCommands);

    if (executionResult.getExitCode() != 0) {
      throw new RuntimeException(String.format("Playback script file transfer failed with exit code %s. Logs:\n %s",
        executionResult.getExitCode(), String.join("\n", executionResult.getLogs())));
    }

    //--------------------------------------------
    // After copying the playback script to the forms server, collect the initial file size
    // of the expected playback log from the local output directory for monitoring.
    //--------------------------------------------
    List<File> lLogFiles = new ArrayList<>(FlexFileUtils.getListOfFilesMatchingRegex(
      new File(plan.getLocalContext().getOutputDirectory()),
      pUserPlaybackLogFileName));

    long lInitialLogFileSize = 0L;
    if (FlexCommonUtils.isNotEmpty(lLogFiles)) {
      lInitialLogFileSize = lLogFiles.get(0).length();
    }
    LOG.logInfoExiting(lMethod, lInitialLogFileSize);
    return lInitialLogFileSize;
  }

  private void cleanupFormsJnlpProcess() {
    final String lMethod = "cleanupFormsJnlpProcess";
    LOG.logFinerEntering(lMethod);
    //--------------------------------------------
    // Allow a brief period for the java process to shutdown on its own.
    // If it hasn't shutdown in this time, then destroy the process.
    //--------------------------------------------
    if (mJnlpLaunchProcess != null &&
        mJnlpLaunchProcess.getProcess() != null &&
        mJnlpLaunchProcess.getProcess().isAlive()) {
      try {
        int waitLoops = 0;
        while (waitLoops < MAX_PROCESS_WAIT_ATTEMPTS) {
          FlexCommonUtils.sleep(PROCESS_WAIT_INTERVAL);
          if (!mJnlpLaunchProcess.getProcess().isAlive()) {
            return;
          }
          waitLoops++;
        }
        if (mJnlpLaunchProcess.getProcess().isAlive()) {
          LOG.logInfo(lMethod, "External process for launching java form was still alive after waiting {0} seconds. Destroying process", new Object[]{MAX_PROCESS_WAIT_ATTEMPTS});
          mJnlpLaunchProcess.destroyProcess();
        }
      } catch (Exception pE) {
        LOG.logWarning(lMethod, "Failed to destroy external process for launching java form: {0}", new Object[]{pE.getMessage()});
      }
    }
    LOG.logFinerExiting(lMethod);
  }

  /**
   * Cleans up playback files from all forms servers after processing is complete.
   * This method is called from the finally block to ensure cleanup happens regardless of the outcome.
   *
   * @param pFormsServerIds - list of EndPoint IDs to cleanup
   */
  private void cleanupPlaybackFilesOnFormsServers(List<Long> pFormsServerIds) {
    final String lMethod = "cleanupPlaybackFilesOnFormsServers";
    LOG.logInfoEntering(lMethod);

    String userPlaybackFileName = mScriptBuilder.getUserPlaybackFileName();
    String userPlaybackLogFileName = mScriptBuilder.getUserPlaybackLogFileName();

    for (Long endpointId : pFormsServerIds) {
      EndPoint endpoint = null;
      try {
        endpoint = getEndpoint(endpointId);
        cleanupPlaybackFilesOnFormsServer(endpoint, userPlaybackFileName, userPlaybackLogFileName);
      } catch (FlexCheckedException | IOException | RuntimeException pE) {
        // Log the error but don't let it prevent cleanup of other endpoints
        LOG.logWarning(lMethod, "Failed to clean up playback files on forms server endpoint [{0}]: {1}",
                      new Object[]{endpoint != null ? endpoint.getName() : endpointId, pE.getMessage()});
      }
    }

    LOG.logInfoExiting(lMethod);
  }

  /**
   * Cleans up playback files from a single forms server endpoint.
   * Executes cleanup commands using the script builder and remote execution lifecycle.
   *
   * @param pEndpoint - the endpoint to clean up
   * @param pUserPlaybackFileName - the name of the playback file to remove
   * @param pUserPlaybackLogFileName - the name of the playback log file
   * @throws FlexCheckedException if commands fail
   * @throws IOException if file operations fail
   */
  private void cleanupPlaybackFilesOnFormsServer(EndPoint pEndpoint, String pUserPlaybackFileName,
                                                  String pUserPlaybackLogFileName)
    throws FlexCheckedException, IOException {
    final String lMethod = "cleanupPlaybackFilesOnFormsServer";
    LOG.logInfoEntering(lMethod, pEndpoint.getName());

    // Create a remote execution plan based on the endpoint to get connection directories
    RemoteExecutionPlan plan = new RemoteExecutionPlan(mExecutionContext, pEndpoint);

    // Use the script builder to generate cleanup commands
    List<String> lCommands = mScriptBuilder.buildCleanupCommands(pEndpoint, pUserPlaybackFileName, pUserPlaybackLogFileName);

    // Execute the commands through the Remote Execution Lifecycle
    RemoteExecutionLifecycle lifecycle = RemoteExecutionLifecycleFactory.createRemoteExecutionLifecycle(plan);
    RemoteExecutionResult executionResult = lifecycle.executeLifecycle(lCommands);

    if (executionResult.getExitCode() != 0) {
      throw new RuntimeException(String.format("Playback file cleanup failed with exit code %s on endpoint [%s]. Logs:\n %s",
        executionResult.getExitCode(), pEndpoint.getName(), String.join("\n", executionResult.getLogs())));
    }

    LOG.logInfoExiting(lMethod);
  }

  private EndPoint getEndpoint(Long pEndpointId) {
    return mExecutionContext.getResolvedEndpoints().get(pEndpointId);
  }

  /**
   * Creates a PlaybackUserSessionProfileManager configured with the appropriate
   * language and API session context for the current execution.
   */
  private PlaybackUserSessionProfileManager createProfileManager() {
    // Get language from replacement tokens, default to "US"
    String planLanguage = mExecutionContext.getReplacementTokens().get("Language");
    if (FlexCommonUtils.isEmpty(planLanguage)) {
      planLanguage = "US";
    }

    // Get EBS user ID by querying the database using the app username
    long ebsUserId = lookupEbsUserId(mEnvironment.getAppUsername());

    OracleApiSessionContext apiContext = new OracleApiSessionContext(
      mEnvironment.getAppUsername(),
      mResponsibilityName,
      mStep.getModuleCode()
    );

    return new PlaybackUserSessionProfileManager(
      mEnvironment,
      ebsUserId,
      planLanguage,
      apiContext,
      mExecutionContext.getReplacementTokens()
    );
  }

  /**
   * Looks up the EBS user ID for the given username by querying the database.
   */
  private long lookupEbsUserId(String pEbsUserName) {
    // Escape single quotes in username to prevent SQL injection
    final String lEscapedUsername = pEbsUserName.toUpperCase().replace("'", "''");

    String lFindUserIdSql = String.format("""
      SELECT user_id
      FROM   fnd_user
      WHERE  user_name = '%s'
      """,
      lEscapedUsername
    );

    try {
      List<Long> lResult = mEnvironment.fetchDataForSql(lFindUserIdSql, pRow -> CoreUtils.toLong(pRow.get("USER_ID")));
      if (FlexCommonUtils.isEmpty(lResult)) {
        throw new RuntimeException("No EBS user found for name [" + pEbsUserName + "]");
      } else if (lResult.size() > 1) {
        throw new RuntimeException("Multiple EBS users found for name [" + pEbsUserName + "]");
      }
      return lResult.get(0);
    } catch (EnvironmentConnectionException | EnvironmentFetchingException pE) {
      throw new RuntimeException("Failed to look up EBS user id for [" + pEbsUserName + "]", pE);
    }
  }

  private void validateInputs() {
    List<Long> formsServerIds = mEnvironment.getFormsServers();
    if (FlexCommonUtils.isEmpty(formsServerIds)) {
      throw new RuntimeException("Oracle EBS Forms Server endpoint(s) must be configured for playback migration.");
    }
    if (FlexCommonUtils.isEmpty(mEnvironment.getEnvironmentScript())) {
      throw new RuntimeException("Environment script must be configured for playback migration.");
    }
    if (FlexCommonUtils.isEmpty(mEnvironment.getAppUrl())) {
      throw new RuntimeException("Oracle EBS Application URL must be configured for playback migration.");
    }
    if (FlexCommonUtils.isEmpty(mEnvironment.getAppUsername())) {
      throw new RuntimeException("Oracle EBS Application username must be configured for playback migration.");
    }
    if (FlexCommonUtils.isEmpty(mEnvironment.getAppPassword())) {
      throw new RuntimeException("Oracle EBS Application password must be configured for playback migration.");
    }
    if (FlexCommonUtils.isEmpty(mResponsibilityName)) {
      throw new RuntimeException("Responsibility Name must be configured for playback migration.");
    }
    if (FlexCommonUtils.isEmpty(mFunctionName)) {
      throw new RuntimeException(String.format("Function name for step [%s-%s] must be configured for playback migration.",
        mStep.getModuleCode(), mStep.getName()));
    }
  }
}
