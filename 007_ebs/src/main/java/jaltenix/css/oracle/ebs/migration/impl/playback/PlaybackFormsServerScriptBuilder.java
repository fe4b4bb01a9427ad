package jaltenix.css.oracle.ebs.migration.impl.playback;

import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.remote.endpoint.EndPoint;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds shell scripts for deploying, cleaning, and polling EBS Forms trace playback files.
 */
public class PlaybackFormsServerScriptBuilder {

  private final OracleEBSEnvironment mEnvironment;
  private final String mAppUsername;

  public PlaybackFormsServerScriptBuilder(OracleEBSEnvironment pEnvironment) {
    mEnvironment = pEnvironment;
    mAppUsername = pEnvironment.getAppUsername();
  }

  /** File name for the user-specific playback file copied to $FORMS_TRACE_DIR, given an app username. */
  public static String userPlaybackFileName(String pAppUsername) {
    // Upper-cases the username, so "jdoe" gives "CM_PB_JDOE.fld". Each app user gets a separate
    // file in the shared trace directory. A null username throws NullPointerException.
    return String.format("CM_PB_%s.fld", pAppUsername.toUpperCase());
  }

  /** File name for the user-specific playback log file in $FORMS_TRACE_DIR, given an app username. */
  public static String userPlaybackLogFileName(String pAppUsername) {
    // Same naming rule with a "_log" suffix, so "jdoe" gives "CM_PB_JDOE_log.fld".
    return String.format("CM_PB_%s_log.fld", pAppUsername.toUpperCase());
  }

  /** File name for the user-specific playback file copied to $FORMS_TRACE_DIR. */
  public String getUserPlaybackFileName() {
    return userPlaybackFileName(mAppUsername);
  }

  /** File name for the user-specific playback log file in $FORMS_TRACE_DIR. */
  public String getUserPlaybackLogFileName() {
    return userPlaybackLogFileName(mAppUsername);
  }

  // ---------------------------------------------------------------------------
  // Deploy Script
  // ---------------------------------------------------------------------------

  /**
   * Build the shell script that copies the uploaded playback file from the remote
   * input directory to $FORMS_TRACE_DIR, optionally copying any existing log file
   * back to the remote output directory.
   *
   * @param pEndpoint               endpoint for environment sourcing
   * @param pRemoteInputDir         remote directory containing the uploaded file
   * @param pRemoteOutputDir        remote directory for output files
   * @param pPlaybackFileName       name of the playback file in the input directory
   * @param pUserPlaybackLogFileName user-specific playback log file name in $FORMS_TRACE_DIR
   * @return list of shell commands
   */
  public List<String> buildDeployCommands(EndPoint pEndpoint, String pRemoteInputDir, String pRemoteOutputDir,
      String pPlaybackFileName, String pUserPlaybackLogFileName) {
    // The input directory is joined with a single "/", so it should not end in a slash. For
    // example "/tmp/in" and "a.fld" give "/tmp/in/a.fld".
    final String remotePlaybackFile = pRemoteInputDir + "/" + pPlaybackFileName;
    final String userPlaybackFileName = getUserPlaybackFileName();

    List<String> commands = newScript();
    appendEbsEnvironment(commands, pEndpoint);
    commands.add("echo \"FORMS_TRACE_DIR is $FORMS_TRACE_DIR\"");
    // Double quotes let the shell expand $FORMS_TRACE_DIR while keeping paths with spaces as one
    // word.
    commands.add("cp \"" + remotePlaybackFile + "\" \"$FORMS_TRACE_DIR/" + userPlaybackFileName + "\"");
    commands.add("echo \"Copied playback file to $FORMS_TRACE_DIR/" + userPlaybackFileName + "\"");
    // The upload is removed only after the cp line. When set -e is active, a failed cp stops the
    // script before the rm.
    commands.add("rm \"" + remotePlaybackFile + "\"");
    String traceLogFile = "$FORMS_TRACE_DIR/" + pUserPlaybackLogFileName;
    // A missing log file is not an error. Only a log left in the trace directory is copied out.
    commands.add("if [ -f \"" + traceLogFile + "\" ]; then");
    commands.add("  cp \"" + traceLogFile + "\" \"" + pRemoteOutputDir + "/\"");
    commands.add("  echo \"Found existing log file (" + pUserPlaybackLogFileName + ") and copied it to remote output directory\"");
    commands.add("fi");
    return commands;
  }

  // ---------------------------------------------------------------------------
  // Cleanup Script
  // ---------------------------------------------------------------------------

  /**
   * Build the shell script that removes the playback and log files from $FORMS_TRACE_DIR.
   *
   * @param pEndpoint               endpoint for environment sourcing
   * @param pUserPlaybackFileName    user-specific playback file name in $FORMS_TRACE_DIR
   * @param pUserPlaybackLogFileName user-specific playback log file name in $FORMS_TRACE_DIR
   * @return list of shell commands
   */
  public List<String> buildCleanupCommands(EndPoint pEndpoint, String pUserPlaybackFileName, String pUserPlaybackLogFileName) {
    List<String> commands = newScript();
    appendEbsEnvironment(commands, pEndpoint);
    commands.add("rm -f \"$FORMS_TRACE_DIR/" + pUserPlaybackFileName + "\"");
    commands.add("echo \"Removed playback file $FORMS_TRACE_DIR/" + pUserPlaybackFileName + "\"");
    commands.add("rm -f \"$FORMS_TRACE_DIR/" + pUserPlaybackLogFileName + "\"");
    commands.add("echo \"Removed playback log file $FORMS_TRACE_DIR/" + pUserPlaybackLogFileName + "\"");
    return commands;
  }

  // ---------------------------------------------------------------------------
  // Poll Log Script
  // ---------------------------------------------------------------------------

  /**
   * Build the shell script that checks for the playback log file on the EBS host,
   * copies it to the remote output directory, and returns its size.
   *
   * Output format: PLAYBACK_LOG_SIZE=&lt;bytes&gt; (0 if not found)
   *
   * @param pEndpoint       endpoint for environment sourcing
   * @param pRemoteOutputDir remote directory for output files
   * @param pUserLogFileName user-specific playback log file name in $FORMS_TRACE_DIR
   * @return list of shell commands
   */
  public List<String> buildPollLogCommands(EndPoint pEndpoint, String pRemoteOutputDir, String pUserLogFileName) {
    List<String> commands = newScript();
    appendEbsEnvironment(commands, pEndpoint);
    String logFile = "$FORMS_TRACE_DIR/" + pUserLogFileName;
    commands.add("LOG_FILE=\"" + logFile + "\"");
    commands.add("if [ -f \"$LOG_FILE\" ]; then");
    commands.add("  cp \"$LOG_FILE\" \"" + pRemoteOutputDir + "/\"");
    // wc -c reads from stdin so it prints no file name. tr strips any padding spaces, so the
    // caller sees e.g. "PLAYBACK_LOG_SIZE=1234".
    commands.add("  echo \"PLAYBACK_LOG_SIZE=$(wc -c < \"$LOG_FILE\" | tr -d ' ')\"");
    commands.add("else");
    commands.add("  echo \"PLAYBACK_LOG_SIZE=0\"");
    commands.add("fi");
    return commands;
  }

  // ---------------------------------------------------------------------------
  // Shared helpers
  // ---------------------------------------------------------------------------

  private List<String> newScript() {
    List<String> commands = new ArrayList<>();
    commands.add("#!/bin/bash");
    // set -e is turned on when BASH_VERSINFO is empty or its major version is 4 or higher. The "x"
    // prefix keeps the test valid when the variable is empty.
    commands.add("if [ \"x${BASH_VERSINFO}\" = \"x\" ] || [ \"${BASH_VERSINFO}\" -ge \"4\" ]");
    commands.add("then");
    commands.add("  set -e");
    commands.add("fi");
    return commands;
  }

  /**
   * Append EBS environment sourcing commands (EBS env script + endpoint-specific script).
   */
  private void appendEbsEnvironment(List<String> pCommands, EndPoint pEndpoint) {
    // Source the EBS environment
    String ebsEnvScript = mEnvironment.getEnvironmentScript();
    // Strips a leading ". " from the configured script, so ". env.sh" becomes "env.sh". Backticks
    // run the pipeline in a subshell.
    pCommands.add("export EBS_SOURCE_SCRIPT=`echo \"" + ebsEnvScript + "\" | sed -e \"s/^\\. //\"`");
    pCommands.add("echo \"EBS_SOURCE_SCRIPT is $EBS_SOURCE_SCRIPT\"");
    // Either way the script is sourced with "run" as argument; a trailing " run" in the name is stripped first
    pCommands.add("if [[ \"$EBS_SOURCE_SCRIPT\" = *\\ run ]]; then");
    pCommands.add("  . \"${EBS_SOURCE_SCRIPT% run}\" run");
    // An empty script name skips sourcing entirely rather than sourcing "".
    pCommands.add("elif [ \"$EBS_SOURCE_SCRIPT\" != \"\" ]; then");
    pCommands.add("  . \"$EBS_SOURCE_SCRIPT\" run");
    pCommands.add("fi");

    // Source the endpoint-specific environment script if it exists
    String endpointSourceScript = pEndpoint.getEndpointSourceScript();
    // The endpoint script is added only when configured and sourced only if the file exists.
    // Because it comes after the EBS script, its settings win.
    if (FlexCommonUtils.isNotEmpty(endpointSourceScript)) {
      pCommands.add("if [ -f \"" + endpointSourceScript + "\" ]");
      pCommands.add("then");
      pCommands.add("  . \"" + endpointSourceScript + "\"");
      pCommands.add("fi");
    }
  }
}
