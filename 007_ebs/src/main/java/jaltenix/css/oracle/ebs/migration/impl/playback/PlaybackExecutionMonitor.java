/*
 * Watches a playback run by repeatedly fetching a user log file from forms server endpoints and
 * judging progress from its size and closing lines. The public monitor method first calls
 * discoverActiveEndpoint, which sweeps every endpoint until one log size differs from its
 * pre-launch baseline. It then calls monitorActiveEndpoint, which polls only that endpoint until
 * the footer appears or the size stalls. Both phases use pollLogFile, which runs remote commands,
 * reads the fetched file, copies it out and checks whether the launcher has already failed.
 */
package jaltenix.css.oracle.ebs.migration.impl.playback;

import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.remote.RemoteExecutionLifecycleFactory;
import jaltenix.css.remote.RemoteExecutionPlan;
import jaltenix.css.remote.RemoteExecutionResult;
import jaltenix.css.remote.endpoint.EndPoint;
import jaltenix.css.remote.endpoint.EndPointPathHelper;
import jaltenix.css.remote.lifecycle.RemoteExecutionLifecycle;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexExternalProcessTimedoutException;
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
import java.util.Objects;

import org.apache.commons.io.FileUtils;

/**
 * Monitors playback execution across inflight active forms server endpoints.
 *
 * <p>Monitoring is performed in two phases:
 * <ol>
 *   <li>Poll all inflight endpoints until one reports a changed playback log
 *       file size relative to the initial size captured before launch.</li>
 *   <li>Poll only that active endpoint for log content until the playback log
 *       ends with the playback success footer.</li>
 * </ol>
 */
public class PlaybackExecutionMonitor {
    private static final FlexLogger LOG = FlexLogger.getLogger(PlaybackExecutionMonitor.class.getName());
    private static final String EXIT_MENU_LINE = "MENU CUSTOM FILE EXIT_ORACLE_APPLICATIONS";
    private static final String USER_EXIT_LINE = "USER_EXIT CHOICE OK";
    private static final int SUCCESS_TAIL_LINE_COUNT = 10;
    /**
     * How long the active log may keep an identical size before the run is judged a failure.
     */
    private static final long STABLE_SIZE_TIMEOUT_MS = 30_000; // 30 seconds
    private static final long POLL_INTERVAL_MS = 5_000; // 5 seconds
    private static final long DISCOVERY_TIMEOUT_MS = 5 * 60 * 1000; // 5 minutes

    private final MigrationExecutionContext mMigrationExecutionContext;
    private final PlaybackFormsServerScriptBuilder mScriptBuilder;
    /**
     * Baseline log sizes keyed by endpoint id. An endpoint with no entry here is never considered
     * during discovery.
     */
    private final Map<Long, Long> mInitialLogFileSizesByEndpoint;
    /**
     * Used both to build the remote poll commands and as the regex that finds the fetched file
     * locally.
     */
    private final String mUserLogFileName;
    /**
     * Receives a copy of every log fetched by a poll, so it ends up holding the latest copy.
     */
    private final Path mPlaybackLogFileOutputDirectory;
    private final List<EndPoint> mFormServerEndpoints;
    private final Map<Long, EndPoint> mEndPointById;
    /**
     * Checked after every poll so that a failed launch aborts monitoring instead of waiting for a
     * timeout.
     */
    private final PlaybackLauncher mPlaybackLauncher;

    public PlaybackExecutionMonitor(MigrationExecutionContext pMigrationExecutionContext,
                                    OracleEBSEnvironment pEnvironment,
                                    Map<Long, Long> pInitialLogFileSizesByEndpoint,
                                    String pUserLogFileName,
                                    List<EndPoint> pFormServerEndpoints,
                                    Path pPlaybackLogFileOutputDirectory,
                                    PlaybackLauncher pPlaybackLauncher) {
        mMigrationExecutionContext = pMigrationExecutionContext;
        mScriptBuilder = new PlaybackFormsServerScriptBuilder(pEnvironment);
        mInitialLogFileSizesByEndpoint = pInitialLogFileSizesByEndpoint;
        mUserLogFileName = pUserLogFileName;
        mFormServerEndpoints = pFormServerEndpoints;
        // The id map must exist before validation, which checks every baseline key against it.
        mEndPointById = buildEndPointByIdMap(pFormServerEndpoints);
        mPlaybackLogFileOutputDirectory = pPlaybackLogFileOutputDirectory;
        mPlaybackLauncher = pPlaybackLauncher;
        validateInitialSizesAlignWithEndpoints(pInitialLogFileSizesByEndpoint, mEndPointById);
    }

    /**
     * Returns false on a discovery timeout or a stalled log, and true once the footer is seen.
     * Poll and launcher failures surface as unchecked exceptions instead.
     */
    public boolean monitor() {
        String methodName = "monitor";
        LOG.logInfoEntering(methodName);

        Long activeEndpointId = discoverActiveEndpoint();
        if (activeEndpointId == null) {
            LOG.logInfoExiting(methodName, false);
            return false;
        }

        LOG.logInfo(methodName, "Playback script activity detected on forms server endpoint [{0}]", activeEndpointId);
        boolean success = monitorActiveEndpoint(activeEndpointId);
        LOG.logInfoExiting(methodName, success);
        return success;
    }

    private Long discoverActiveEndpoint() {
        String methodName = "discoverActiveEndpoint";
        long discoveryStartTime = System.currentTimeMillis();

        while (true) {
            // The deadline is checked only at the start of each sweep, so one full sweep can run
            // past five minutes.
            if ((System.currentTimeMillis() - discoveryStartTime) >= DISCOVERY_TIMEOUT_MS) {
                LOG.logSevere(methodName,
                        "No forms server showed playback log activity within {0} seconds. Execution will fail.",
                        DISCOVERY_TIMEOUT_MS / 1000);
                return null;
            }

            // Endpoints are polled in list order and the first one whose size differs wins.
            // Endpoints with a null id or no baseline are skipped.
            for (EndPoint tEndpoint : mFormServerEndpoints) {
                Long tEndpointId = tEndpoint.getEndPointId();
                if (tEndpointId == null) {
                    continue;
                }

                Long tInitialSize = mInitialLogFileSizesByEndpoint.get(tEndpointId);
                if (tInitialSize == null) {
                    continue;
                }

                try {
                    LogPollResult tLogPollResult = pollLogFile(tEndpoint);
                    long tCurrentSize = tLogPollResult.getSize();

                    // A poll that finds no log reports size 0, so an endpoint with a nonzero
                    // baseline whose log is absent also counts as changed.
                    if (!Objects.equals(tCurrentSize, tInitialSize)) {
                        LOG.logInfo(methodName,
                                "Endpoint [{0}] log size changed from {1} to {2}",
                                tEndpointId,
                                tInitialSize,
                                tCurrentSize);
                        return tEndpointId;
                    }
                } catch (FlexCheckedException | IOException pE) {
                    // One failed poll aborts discovery instead of moving on to the next endpoint.
                    throw new RuntimeException(String.format("Failed to poll playback log on forms server endpoint [%s]", tEndpointId), pE);
                }
            }

            sleepPollInterval();
        }
    }

    private boolean monitorActiveEndpoint(Long pActiveEndpointId) {
        String methodName = "monitorActiveEndpoint";

        EndPoint tActiveEndpoint = mEndPointById.get(pActiveEndpointId);
        Long tLastObservedSize = null;
        // The stall timer restarts whenever the size changes. The first poll always sets the
        // baseline because the last observed size starts as null.
        long tLastSizeChangeTime = System.currentTimeMillis();

        while (true) {
            try {
                LogPollResult tLogPollResult = pollLogFile(tActiveEndpoint);
                long tCurrentSize = tLogPollResult.getSize();

                // The footer is checked before the stall test, so a log that has finished and
                // stopped growing still returns true.
                if (tLogPollResult.getLocalLogFile() != null && logContainsSuccessFooter(tLogPollResult.getLocalLogFile())) {
                    LOG.logInfo(methodName, "Playback completed successfully on endpoint [{0}]", pActiveEndpointId);
                    return true;
                }

                if (tLastObservedSize == null || tCurrentSize != tLastObservedSize) {
                    tLastObservedSize = tCurrentSize;
                    tLastSizeChangeTime = System.currentTimeMillis();
                } else if ((System.currentTimeMillis() - tLastSizeChangeTime) >= STABLE_SIZE_TIMEOUT_MS) {
                    LOG.logWarning(methodName,
                            "Playback log size unchanged for {0} ms on endpoint [{1}]; treating as failure",
                            STABLE_SIZE_TIMEOUT_MS,
                            pActiveEndpointId);
                    return false;
                }
            } catch (FlexCheckedException | IOException pE) {
                throw new RuntimeException(String.format("Failed to poll playback log on active forms server endpoint [%s]", pActiveEndpointId), pE);
            }

            sleepPollInterval();
        }
    }

    /**
     * Builds a fresh execution plan for the endpoint on each call and derives the remote output
     * directory from it. The remote commands are built from that directory and the log name.
     */
    private LogPollResult pollLogFile(EndPoint pEndpoint) throws FlexCheckedException, IOException {
        String methodName = "pollLogFile";

        RemoteExecutionPlan tPlan = new RemoteExecutionPlan(mMigrationExecutionContext, pEndpoint);
        String tRemoteOutputDir = EndPointPathHelper.getOutputDirectory(tPlan);
        List<String> tCommands = mScriptBuilder.buildPollLogCommands(pEndpoint, tRemoteOutputDir, mUserLogFileName);

        try {
            // Emptying the local output directory first ensures the regex match below sees only
            // files fetched by this poll. A cleaning error is only logged.
            FileUtils.cleanDirectory(new File(tPlan.getLocalContext().getOutputDirectory()));
        } catch (Exception pE) {
            LOG.logWarning(methodName, pE, "Ignoring error while cleaning remote output directory");
        }

        RemoteExecutionLifecycle tLifecycle = RemoteExecutionLifecycleFactory.createRemoteExecutionLifecycle(tPlan);
        RemoteExecutionResult tRemoteExecutionResult = tLifecycle.executeLifecycle(tCommands);
        // Any nonzero exit code aborts the caller's loop, with the remote logs included in the
        // message.
        if (tRemoteExecutionResult.getExitCode() != 0) {
            throw new RuntimeException(String.format("Playback log poll failed with exit code %s on endpoint [%s]. Logs:\n %s", tRemoteExecutionResult.getExitCode(), pEndpoint.getEndPointId(), String.join("\n", tRemoteExecutionResult.getLogs())));
        }

        File tLocalOutputDir = new File(tPlan.getLocalContext().getOutputDirectory());
        List<File> tMatchingLogFiles = new ArrayList<>(FlexFileUtils.getListOfFilesMatchingRegex(tLocalOutputDir, mUserLogFileName));
        // With no fetched log the result is size 0 and a null file. The launcher is still checked,
        // so an early launch failure is reported.
        if (FlexCommonUtils.isEmpty(tMatchingLogFiles)) {
            validatePlaybackLauncherCompleted();
            return new LogPollResult(0, null);
        }

        // Only the first regex match is used; any other matches are ignored.
        File tLocalLogFile = tMatchingLogFiles.get(0);
        FlexFileUtils.copyFile(tLocalLogFile, Paths.get(mPlaybackLogFileOutputDirectory.toString(), tLocalLogFile.getName()).toFile());
        validatePlaybackLauncherCompleted();
        return new LogPollResult(tLocalLogFile.length(), tLocalLogFile);
    }

    private boolean logContainsSuccessFooter(File pLogFile) throws IOException {
        List<String> tLastLines = readLastLines(pLogFile);
        // Both lines must appear somewhere in the trimmed tail. Their order and exact position are
        // not checked.
        return tLastLines.contains(EXIT_MENU_LINE) && tLastLines.contains(USER_EXIT_LINE);
    }

    private List<String> readLastLines(File pLogFile) {
        List<String> tAllLines = FlexFileUtils.read(pLogFile);
        if (FlexCommonUtils.isEmpty(tAllLines)) {
            return List.of();
        }

        List<String> tTail = new ArrayList<>();
        int tStartIndex = Math.max(0, tAllLines.size() - SUCCESS_TAIL_LINE_COUNT);
        for (int tIndex = tStartIndex; tIndex < tAllLines.size(); tIndex++) {
            // Trimming lets lines with indentation or trailing spaces still equal the footer
            // constants exactly.
            tTail.add(tAllLines.get(tIndex).trim());
        }
        return tTail;
    }

    private void sleepPollInterval() {
        try {
            Thread.sleep(POLL_INTERVAL_MS);
        } catch (InterruptedException pE) {
            // The interrupt flag is restored before unwinding so that callers further up can still
            // see it.
            Thread.currentThread().interrupt();
            throw new RuntimeException("Playback monitoring interrupted", pE);
        }
    }

    /**
     * Endpoints with a null id are left out, and a later endpoint with a duplicate id replaces an
     * earlier one.
     */
    private Map<Long, EndPoint> buildEndPointByIdMap(List<EndPoint> pFormServerEndpoints) {
        Map<Long, EndPoint> tEndPointById = new HashMap<>();
        for (EndPoint tEndpoint : pFormServerEndpoints) {
            Long tEndpointId = tEndpoint.getEndPointId();
            if (tEndpointId != null) {
                tEndPointById.put(tEndpointId, tEndpoint);
            }
        }
        return tEndPointById;
    }

    private void validatePlaybackLauncherCompleted() {
        // Does nothing while the launcher is still running or after it succeeded.
        if (mPlaybackLauncher.isCompleted() && !mPlaybackLauncher.isSuccessful()) {
            Exception tException = mPlaybackLauncher.getFailedException();
            if (tException instanceof FlexExternalProcessTimedoutException tpte) {
                // The timeout exception is rethrown unchanged, so it must be unchecked since the
                // method declares no throws clause. Other failures are wrapped in a
                // RuntimeException.
                throw tpte;
            }
            throw new RuntimeException(tException);
        }
    }

    private void validateInitialSizesAlignWithEndpoints(Map<Long, Long> pInitialLogFileSizesByEndpoint,
                                                        Map<Long, EndPoint> pEndPointById) {
        // Only baseline keys are checked, so endpoints without a baseline are allowed but never
        // discovered.
        for (Long tEndpointId : pInitialLogFileSizesByEndpoint.keySet()) {
            if (!pEndPointById.containsKey(tEndpointId)) {
                throw new IllegalArgumentException("No forms server EndPoint provided for endpoint id [" + tEndpointId + "] in initial log file size map.");
            }
        }
    }

    /**
     * A size of 0 with a null file means the poll found no log.
     */
    private record LogPollResult(long mSize, File mLocalLogFile) {
        private long getSize() {
            return mSize;
        }

        private File getLocalLogFile() {
            return mLocalLogFile;
        }
    }
}
