package jaltenix.css.remote.endpoint.ssh;

import jaltenix.css.remote.RemoteExecutionPlan;
import jaltenix.css.remote.StreamGobbler;
import jaltenix.css.remote.endpoint.EndPoint;
import jaltenix.css.remote.endpoint.rsync.RsyncCommandLine;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.externalprocess.ExternalProcess;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.schmizz.keepalive.KeepAliveProvider;
import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.DisconnectReason;
import net.schmizz.sshj.common.SSHException;
import net.schmizz.sshj.connection.ConnectionException;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.transport.verification.PromiscuousVerifier;
import net.schmizz.sshj.userauth.UserAuthException;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.password.PasswordUtils;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.RandomStringUtils;

/**
 * SSH Client wrapper that support all the efforts needed to use an endpoint.
 */
public abstract class FlexSSHClient
{

  private static final String CLZ_NAM = FlexSSHClient.class.getName();

  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  private static final int DEFAULT_CONNECTION_TIMEOUT = 10 * 1000;

  private static final int DEFAULT_SSH_TIMEOUT_MILLIS = 60 * 1000;

  private static final int MAX_CONNECT_RETRIES = 3;

  public static final long COMMAND_TIMEOUT_SECONDS = 20;

  private SSHClient mSSHClient = null;
  private EndPoint mEndPoint;
  private final List<String> mCommandLogs = new ArrayList<>();
  private final RemoteExecutionPlan mPlan;


  private static final long CONNECTION_CHECK_INTERVAL = 60 * 1000;

  protected long mConnectionCheckedOn = -1;

  public FlexSSHClient(RemoteExecutionPlan pPlan)
      throws IOException, FlexCheckedException
  {
    init(pPlan.getEndpoint());
    mPlan = pPlan;
  }

  /**
   * Common method to see if a connection check against endpoint should be done or not
   * Mainly to avoid using up resources on endpoint if we happen to use the connection regularly anyway
   */
  private boolean connectionCheckTimeExpired()
  {
    return (System.currentTimeMillis() - mConnectionCheckedOn) > CONNECTION_CHECK_INTERVAL;
  }

  private void init(EndPoint pEndPoint)
      throws IOException, FlexCheckedException
  {

    final String methodName = "init";
    LOG.logFinestEntering(methodName, pEndPoint);

    mEndPoint = pEndPoint;
    initClientConnection();

    LOG.logFinestExiting(methodName);
  }

  /**
   * Attempt to create a client connection. Failure to do so may be caused by a transport disconnect,
   * so we'll retry after a random wait.
   */
  private void initClientConnection() throws IOException, FlexCheckedException
  {
    final String methodName = "initClientConnection";
    LOG.logFinestEntering(methodName);

    int retryCount = 0;
    boolean connected = false;

    // Serialize connection attempts per endpoint.
    synchronized (("connect-" + mEndPoint.getEndPointId()).intern())
    {
      while (!connected)
      {
        try
        {
          connect();
          connected = true;
          mConnectionCheckedOn = System.currentTimeMillis();
          if (retryCount > 0)
          {
            LOG.logFinest(methodName, "SSH connection successful after {0} retries.", retryCount);
          }
        }
        catch (TransportException te)
        {
          //We did not connect, so try again.
          retryCount++;
          final String hostname = mEndPoint.getHostAddress();
          final DisconnectReason reason = te.getDisconnectReason();
          LOG.logInfo(methodName, "SSH disconnect for endpoint {0} with reason {1}.", hostname, reason);
          LOG.logFinest(methodName, te, "An SSH disconnect was encountered.");
          try
          {
            if (retryCount > MAX_CONNECT_RETRIES)
            {
              LOG.logInfo(methodName, "SSH connection failed after {0} retries.", MAX_CONNECT_RETRIES);
              throw te;
            }
            // Randomly wait between 5-15 seconds.
            int sleepTime = 5000 + (new Random().nextInt(10000));
            Thread.sleep(sleepTime);
          }
          catch (InterruptedException e)
          {
            LOG.logWarning(methodName, e, "Thread interrupted during SSH connection retry.");
            Thread.currentThread().interrupt();
            throw te;
          }
          // and drop on through...
        }
        catch (IOException | FlexCheckedException e)
        {
          if (mSSHClient != null && mSSHClient.isConnected())
          {
            try
            {
              mSSHClient.disconnect();
            }
            catch (IOException de)
            {
              e.addSuppressed(de);
            }
          }
          throw e;
        }
      }
    }

    LOG.logFinestExiting(methodName);
  }

  private void connect() throws IOException, FlexCheckedException
  {
    final DefaultConfig config = new DefaultConfig();
    config.setKeepAliveProvider(KeepAliveProvider.KEEP_ALIVE);
    mSSHClient = new SSHClient(config);

    // Enable heartbeat support on the connection.
    final int keepAliveInterval = 240;
    mSSHClient.getConnection().getKeepAlive().setDaemon(true);
    mSSHClient.getConnection().getKeepAlive().setKeepAliveInterval(keepAliveInterval);
    // And the read/write timeout on the socket.
    mSSHClient.setTimeout(DEFAULT_SSH_TIMEOUT_MILLIS);
    mSSHClient.getTransport().setTimeoutMs(DEFAULT_SSH_TIMEOUT_MILLIS);

    mSSHClient.useCompression();
    mSSHClient.addHostKeyVerifier(new PromiscuousVerifier());
    mSSHClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);

    // Connect does not give us a whole lot of options concerning timeouts, except one. This should be
    // used to govern the max timeout that connect will achieve on the socket.
    int soTimeout = mSSHClient.getTimeout();
    try
    {
      if ((soTimeout == 0) || (soTimeout > 120000))
      {
        mSSHClient.setTimeout(120000);
      }
      mSSHClient.connect(mEndPoint.getHostAddress(), mEndPoint.getPort());
    }
    finally
    {
      //For useCompression to work, necessary key negotiation needs to complete during mSSHClient.connect
      // after connect is done we set main session timeout to DEFAULT_SSH_TIMEOUT_MILLIS
      mSSHClient.setTimeout(soTimeout);
    }

    String endpointName = mEndPoint.getName();
    String userName = mEndPoint.getUserName();
    String privateKey = mEndPoint.getPrivateKey();
    String passphrase = mEndPoint.getPassPhrase();

    if (privateKey != null)
    {
      if (passphrase != null)
      {
        try
        {
          final KeyProvider keyProvider = mSSHClient.loadKeys(privateKey, null, PasswordUtils.createOneOff(passphrase.toCharArray()));
          mSSHClient.authPublickey(userName, keyProvider);
        }
        catch (UserAuthException ioe)
        {
          final String msg = "Unable to connect to Endpoint " + endpointName
              + ".  Please ensure that the configured passphrase is correct.";
          throw new FlexCheckedException(msg, ioe);
        }
      }
      else
      {
        try
        {
          final KeyProvider keyProvider = mSSHClient.loadKeys(privateKey, null, null);
          mSSHClient.authPublickey(mEndPoint.getUserName(), keyProvider);
        }
        catch (UserAuthException ioe)
        {
          final String msg = "Unable to connect to Endpoint " + endpointName
              + ".  Please ensure that the public SSH key has been uploaded.";
          throw new FlexCheckedException(msg, ioe);
        }
      }
    }
    else if (mEndPoint.getPassword() != null)
    {
      try
      {
        mSSHClient.authPassword(mEndPoint.getUserName(), mEndPoint.getPassword());
      }
      catch (UserAuthException ioe)
      {
        final String msg = "Unable to connect to Endpoint " + endpointName
            + ".  Please ensure that the configured password is correct.";
        throw new FlexCheckedException(msg, ioe);
      }
    }
    else
    {
      final String msg = "A private key or password is required to connect to " + mEndPoint.getName();
      throw new FlexCheckedException(msg);
    }
  }

  /**
   * Method for checking the connection between this client and the endpoint host.
   * Reconnects if the check command fails.
   */
  public void checkConnection()
      throws FlexCheckedException
  {
    final String methodName = "checkConnection";

    if (connectionCheckTimeExpired())
    {
      LOG.logFinest(methodName, "Connection check initiated for {0}", this);

      String endPointBaseDir = mEndPoint.getBaseDirectory();

      try
      {
        String chkCommand = prepareCheckConnectionCommand(endPointBaseDir);
        // Internal call not to perform another connection check beyond this one.
        executeCommand(chkCommand, false, true, COMMAND_TIMEOUT_SECONDS, false);
        mConnectionCheckedOn = System.currentTimeMillis();
      }
      catch (ConnectionException te)
      {
        if (te.getMessage() != null && te.getMessage().contains("Timeout expired"))
        {
          //This is severe illness, no point in continuing, this will result in a stuck thread.
          throw new FlexCheckedException("Timeout expired", te);
        }

        // If we got a connection failure, try to reconnect one more time to displace the issue
        LOG
            .logWarning(methodName, "SSH Client may be disconnected, will attempt to disconnect and reconnect.", te);
        reconnect();
      }
      catch (Exception e)
      {
        // If we got a connection failure, try to reconnect one more time to displace the issue
        LOG
            .logWarning(methodName, "SSH Client may be disconnected, will attempt to disconnect and reconnect.", e);
        reconnect();
      }
    }
    else
    {
      LOG.logFinest(methodName, "Connection check not needed (only done at regular time interval) for {0}", this);
    }
  }

  public void reconnect()
      throws FlexCheckedException
  {
    final String methodName = "reconnect";
    LOG.logInfoEntering(methodName);
    try
    {
      mSSHClient.disconnect();
    }
    catch (Exception e)
    {
      //Ignoring exception, if reconnect exception will be handled by re-connect block.
      LOG
          .logWarning(methodName, "Exception occurred while disconnecting, will ignore and attempt to reconnect again",
              e);
    }

    try
    {
      initClientConnection();
    }
    catch (IOException ioe)
    {
      LOG.logWarning(methodName, ioe, "IOException occurred while reconnecting client");
      throw new FlexCheckedException(ioe);
    }

    LOG.logInfoExiting(methodName);
  }

  protected abstract String prepareCheckConnectionCommand(String pEndPointBaseDir);

  /**
   * Test whether the given path exists on the endpoint.
   */
  public abstract boolean pathExists(String path) throws FlexCheckedException, SSHException;
  /**
   * Method to test whether the given {@code path} point to Directory which is empty or non-empty.
   *
   * @param path To differentiate   the File and folder
   * @return true if the given {@code path} point to emptyDirectory(no data) else false
   * @throws FlexCheckedException - whenever the command failed to execute as expected and returns with error
   */
  public abstract boolean isDirectoryEmpty(String path) throws FlexCheckedException, SSHException;

  /**
   * Method to test whether the given {@code path} is Directory or not
   *
   * @param path To differentiate   the File and folder
   * @return true if the given {@code path} point to Directory,If it's empty or
   *         non-empty else false
   * @throws FlexCheckedException - If any exception occurred during the check
   */
  public abstract boolean isDirectory(String path) throws FlexCheckedException, SSHException;

  /**
   * Method to test whether the given {@code path} is Regular file  or not
   *
   * @param path To differentiate   the File and folder
   * @return true if the given {@code path} point to Regular-file else false
   * @throws FlexCheckedException - If any exception occurred during the check
   */
  public abstract boolean isRegularFile(String path) throws FlexCheckedException, SSHException;

  public abstract void testConnection() throws FlexCheckedException, SSHException;

  /**
   * Test whether base directory exists.
   */
  public abstract void testBaseDirectory() throws FlexCheckedException, SSHException;

  public int executeCommand(String pCommand) throws FlexCheckedException, SSHException
  {
    return executeCommand(pCommand, true, true, null);
  }

  public int executeCommandNoSudo(String pCommand) throws FlexCheckedException, SSHException
  {
    return executeCommand(pCommand, true, false, null);
  }

  public int executeCommand(String pCommand, boolean pThrowExceptionOnFailure, boolean pRunSudo)
      throws FlexCheckedException, SSHException
  {
    return executeCommand(pCommand, pThrowExceptionOnFailure, pRunSudo, null);
  }

  public int executeCommand(String pCommand, boolean pThrowExceptionOnFailure, boolean pRunSudo, Long pTimeoutSeconds)
      throws FlexCheckedException, SSHException
  {
    return executeCommand(pCommand, pThrowExceptionOnFailure, pRunSudo,
        pTimeoutSeconds, true);
  }

  /**
   * @param pCommand                  String The command to execute against the remote host.
   * @param pThrowExceptionOnFailure   indicate whether an exception should be thrown
   *                                   for non-zero exit codes.
   * @param pRunSudo                  indicates whether to use sudo-user for executing the command in endpoint
   * @param pTimeoutSeconds           If non-null, only wait this many seconds for the command to
   *                                  complete before returning.
   * @param pCheckConnection          flag to indicate whether to check the connection as part of this execution.
   * @return the exit status of the command, or -1 if none was received
   */
  private int executeCommand(String pCommand, boolean pThrowExceptionOnFailure, boolean pRunSudo,
      Long pTimeoutSeconds,
      boolean pCheckConnection)
      throws FlexCheckedException, SSHException
  {

    final String methodName = "executeCommand";

    Session session = null;
    Session.Command cmd;
    try
    {
      // Empty the logs collected in a previous command.  The logs were intended
      // to enable accessing the logs if an exception occured during the command.
      synchronized (mCommandLogs)
      {
        mCommandLogs.clear();
      }

      if (pCheckConnection)
      {
        // check the connection before executing the command.
        checkConnection();
      }

      session = mSSHClient.startSession();
      String runAsUser = getEndPoint().getRunAsUserName();
      if (pRunSudo && FlexCommonUtils.isNotEmpty(runAsUser))
      {
        session.allocatePTY("vt220", 80, 24, 0, 0, Collections.emptyMap());
        LOG.logFiner(methodName, "Using run as user - {0}", runAsUser);
        String commandWithSudo = getEndPoint().getPrivilegeEscalationSyntax();
        commandWithSudo = commandWithSudo.replace("${{USER_NAME}}", getEndPoint().getUserName());
        commandWithSudo = commandWithSudo.replace("${{RUN_AS_USER_NAME}}", getEndPoint().getRunAsUserName());
        commandWithSudo = commandWithSudo.replace("${{COMMAND}}", pCommand);
        commandWithSudo = commandWithSudo.replace("${{ENDPOINT_ADDRESS}}", getEndPoint().getHostAddress());
        LOG.logFinest(methodName, "executing {0}", commandWithSudo);
        cmd = session.exec(commandWithSudo);
      }
      else
      {
        LOG.logFinest(methodName, "executing {0}", pCommand);
        cmd = session.exec(pCommand);
      }


      // stdout and stderr are collected into the same list, so their output is merged.
      new StreamGobbler(cmd.getInputStream(), mCommandLogs);
      new StreamGobbler(cmd.getErrorStream(), mCommandLogs);
      if (pTimeoutSeconds == null)
      {
        //block indefinitely.
        cmd.join();
      }
      else
      {
        cmd.join(pTimeoutSeconds, TimeUnit.SECONDS);
      }
    }
    finally
    {
      if (session != null)
      {
        session.close();
      }
    }

    //process exit status.
    Integer exitStatusObject = cmd.getExitStatus();
    int exitStatus = -1;
    if (exitStatusObject != null)
    {
      exitStatus = exitStatusObject;
    }
    else
    {
      LOG.logFine(methodName, "Exit status was null, so use -1 and consider it failed.");
    }

    if ((exitStatus != 0) && pThrowExceptionOnFailure)
    {
      FlexCommonUtils.sleep(100);
      StringBuilder logs = new StringBuilder();
      synchronized (mCommandLogs)
      {
        for (String line : mCommandLogs)
        {
          if (FlexCommonUtils.isNotEmpty(line) && !line.contains("ECHO is on."))
          {
            logs.append(line);
            logs.append("\n");
          }
        }
      }
      LOG.logWarning(methodName, "Exit code {0} for command {1} with logs {2}.", exitStatus, pCommand, logs);
      throw new FlexCheckedException("SSH command returned " + exitStatusObject + "-\n" + logs);
    }
    LOG.logFinest(methodName, "Exit code {0} for command {1} with logs {2}.", exitStatus, pCommand, mCommandLogs);
    return exitStatus;
  }

  /**
   * @return parsed error message from the {@link FlexCheckedException}
   */
  public String parseCommandExecutionLogs(FlexCheckedException pException)
  {
    String error = pException.getPlainMessage();
    if (error.startsWith("SSH command returned ") && error.contains("-"))
    {
      final String marker = "-";
      error = error.substring(error.indexOf(marker) + 1).trim();
    }
    return error;
  }

  public abstract void upload(String pLocalFilePath, String pRemoteFilePath) throws IOException, FlexCheckedException;

  protected void uploadInternal(String pLocalFilePath, String pRemoteFilePath) throws IOException, FlexCheckedException
  {
    final String methodName = "uploadInternal";
    LOG.logFinest(methodName, "Uploading to remote {0} from local {1}", pRemoteFilePath, pLocalFilePath);

    if ("RSYNC".equals(mEndPoint.getTransferProtocol())) {
      LOG.logFinest(methodName, "Using rsync transfer protocol to transfer files");

      final int timeout = 10;

      boolean copyCurrentDir = !pRemoteFilePath.endsWith(pLocalFilePath.substring(pLocalFilePath.lastIndexOf(File.separator) + 1));
      String remoteHost = mEndPoint.getUserName() + "@" + mEndPoint.getHostAddress();

      // paths without an extension are treated as directories and get a trailing separator
      pLocalFilePath = (FlexCommonUtils.isEmpty(FilenameUtils.getExtension(pLocalFilePath)) && !copyCurrentDir) ? pLocalFilePath + File.separator : pLocalFilePath;
      pRemoteFilePath = (FlexCommonUtils.isEmpty(FilenameUtils.getExtension(pRemoteFilePath))) ? pRemoteFilePath + File.separator : pRemoteFilePath;
      pRemoteFilePath = remoteHost + ":" + pRemoteFilePath;

      RsyncCommandLine commandLine = RsyncCommandLine
          .with(RsyncCommandLine.RsyncArg.ARCHIVE)
          .and(RsyncCommandLine.RsyncArg.COMPRESS)
          .and(RsyncCommandLine.RsyncArg.RECURSIVE)
          .and(RsyncCommandLine.RsyncArg.PROGRESS)
          .and(RsyncCommandLine.RsyncArg.TIMEOUT, "" + timeout)
          .fromPath(pLocalFilePath, RsyncCommandLine.EscapeMode.DoubleQuote)
          .toPath(pRemoteFilePath, RsyncCommandLine.EscapeMode.DoubleQuote);

      processRsyncCommandLine(commandLine);
    }
    else {
      checkConnection();
      mSSHClient.newSCPFileTransfer().upload(pLocalFilePath, pRemoteFilePath);
    }

    LOG.logFinest(methodName, "Upload complete");
  }

  private void processRsyncCommandLine(RsyncCommandLine pCommandLine) throws FlexCheckedException, IOException
  {
    String wfExecTempDir = mPlan.getLocalContext().getTempDirectory();
    String tempPrivateKeyName = "tempKey-".concat(RandomStringUtils.randomAlphanumeric(3));
    File tempPrivateKey = null;
    try {
      if (FlexCommonUtils.isNotEmpty(mEndPoint.getPrivateKey())) {
        tempPrivateKey = new File(wfExecTempDir, ".ssh");
        FlexFileUtils.ensureDirectory(tempPrivateKey);
        FlexFileUtils.setOwnerOnlyFilePermissions(tempPrivateKey);
        tempPrivateKey = new File(tempPrivateKey, tempPrivateKeyName);
        FlexFileUtils.writeBytesToFile(tempPrivateKey, mEndPoint.getPrivateKey().getBytes());
        FlexFileUtils.setOwnerOnlyFilePermissions(tempPrivateKey);
      }
      List<String> commands = generateRsyncScript(pCommandLine, tempPrivateKey != null ? tempPrivateKey.getAbsolutePath() : null);
      executeRsyncScript(commands);
    }
    finally {
      if (tempPrivateKey != null && tempPrivateKey.isFile()) {
        FlexFileUtils.deleteSafely(tempPrivateKey);
      }
    }
  }

  private void executeRsyncScript(List<String> pCommands) throws FlexCheckedException
  {
    final String methodName = "executeRsyncScript";
    LOG.logFinestEntering(methodName);

    String workingDirPath = System.getProperty("java.io.tmpdir");
    String tempScriptName = "temp-" + RandomStringUtils.randomAlphanumeric(3) + ".sh";

    File tempScript = new File(workingDirPath, tempScriptName);
    try {
      Files.createFile(tempScript.toPath(),
          PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")));
    }
    catch (IOException e) {
      throw new FlexCheckedException(e);
    }
    FlexFileUtils.write(tempScript, pCommands);
    tempScript.setExecutable(true, true);

    ExternalProcess proc = new ExternalProcess(new File(workingDirPath), tempScript.getAbsolutePath());
    proc.setWaitForProcess(true);
    proc.setThrowExceptionOnProcessFailure(true);
    proc.setPrintOutput(true);
    try {
      proc.execute();
    }
    finally {
      FlexFileUtils.delete(tempScript);
    }

    if (proc.getReturnCode() != 0)
    {
      throw new FlexCheckedException("Rsync command execution returned - "
          + proc.getReturnCode() + " with the error - " + proc.getProcessError());
    }

    LOG.logFinestExiting(methodName);
  }

  private List<String> generateRsyncScript(RsyncCommandLine pCommandLine, String pPrivateKeyTempPath)
  {
    final String methodName = "generateRsyncScript";
    LOG.logFinestEntering(methodName, pCommandLine);

    final String EXPECT_SHELL = "#!/usr/bin/expect";
    final String PASSPHRASE_STR = "Enter passphrase for key ";
    final String PASSWORD_STR = " password:";
    final String CONTINUE_CONNECTING_STR = "Are you sure you want to continue connecting";
    final String EXPECT_CMD = " expect ";
    final String SEND_CMD = " send ";
    final String LN_TRMTR = ";";
    final String EXP_CONTINUE_CMD = " exp_continue ";
    final String TCL_RETURN = "\\r";
    final String OPN_BRACE = " { ";
    final String CLS_BRACE = " } ";

    String passphrase = mEndPoint.getPassPhrase();
    String password = mEndPoint.getPassword();
    String runAsUser = mEndPoint.getRunAsUserName();
    List<String> commands = new ArrayList<>();
    String credStr = "";
    commands.add(EXPECT_SHELL);
    commands.add(EXPECT_CMD + OPN_BRACE);
    commands.add(RsyncCommandLine.EscapeMode.DoubleQuote.escapedPath(CONTINUE_CONNECTING_STR) + OPN_BRACE + SEND_CMD
        + RsyncCommandLine.EscapeMode.DoubleQuote.escapedPath("yes" + TCL_RETURN) + LN_TRMTR + EXP_CONTINUE_CMD + CLS_BRACE);
    if (pPrivateKeyTempPath != null)
    {
      pCommandLine.and(RsyncCommandLine.RsyncArg.REMOTE_SHELL, RsyncCommandLine.EscapeMode.DoubleQuote.escapedPath("ssh -i " + RsyncCommandLine.EscapeMode.DoubleQuote.escapedPath(pPrivateKeyTempPath)));
      if (passphrase != null)
      {
        LOG.logFiner(methodName, "Using Private Key with Passphrase authentication to connect to endpoint");
        credStr = SEND_CMD + RsyncCommandLine.EscapeMode.DoubleQuote.escapedPath(passphrase + TCL_RETURN) + LN_TRMTR;
        commands.add(RsyncCommandLine.EscapeMode.DoubleQuote.escapedPath(PASSPHRASE_STR) + OPN_BRACE + credStr + EXP_CONTINUE_CMD + CLS_BRACE);
      }
      else
      {
        LOG.logFiner(methodName, "Using only Private Key authentication without Passphrase to connect to endpoint");
      }
    }
    else if (password != null)
    {
      credStr = SEND_CMD + RsyncCommandLine.EscapeMode.DoubleQuote.escapedPath(password + TCL_RETURN) + LN_TRMTR;
      commands.add(RsyncCommandLine.EscapeMode.DoubleQuote.escapedPath(PASSWORD_STR) + OPN_BRACE + credStr + EXP_CONTINUE_CMD + CLS_BRACE);
      LOG.logFiner(methodName, "Using Username and Password authentication to connect to endpoint");
    }
    commands.add(CLS_BRACE);

    if (FlexCommonUtils.isNotEmpty(runAsUser)) {
      String rsyncCommand = mEndPoint.getPrivilegeEscalationSyntax();
      rsyncCommand = rsyncCommand.substring(0, rsyncCommand.indexOf("bash")).trim() + " rsync";
      rsyncCommand = rsyncCommand.replace("${{USER_NAME}}", mEndPoint.getUserName());
      rsyncCommand = rsyncCommand.replace("${{RUN_AS_USER_NAME}}", runAsUser);
      rsyncCommand = rsyncCommand.replace("${{ENDPOINT_ADDRESS}}", mEndPoint.getHostAddress());
      pCommandLine.and(RsyncCommandLine.RsyncArg.REMOTE_RSYNC_PATH,
          RsyncCommandLine.EscapeMode.DoubleQuote.escapedPath(rsyncCommand));
    }

    commands.add(1, " spawn " + pCommandLine.toString() + LN_TRMTR);

    // mask the credential line, if any, before logging the script
    String loggedCommands = credStr.isEmpty() ? commands.toString()
        : commands.toString().replace(credStr, " send \"*****\";");
    LOG.logFinestExiting(methodName, loggedCommands);
    return commands;
  }

  public void checkPbrunInstall() throws FlexCheckedException, SSHException
  {
    throw new FlexCheckedException("Method checkPbrunInstall not supported");
  }

  /**
   * Download a file from the endpoint to the local machine.
   */
  public abstract void download(String pRemoteFilePath, String pLocalFilePath) throws IOException, FlexCheckedException;

  protected void downloadInternal(String pRemoteFilePath, String pLocalFilePath) throws IOException, FlexCheckedException
  {
    final String methodName = "downloadInternal";

    LOG.logFinest(methodName, "Downloading remote {0} to local {1}", pRemoteFilePath, pLocalFilePath);

    if ("RSYNC".equals(mEndPoint.getTransferProtocol())) {
      LOG.logFinest(methodName, "Using rsync transfer protocol to transfer files");

      final int timeout = 10;
      String remote = mEndPoint.getUserName() + "@" + mEndPoint.getHostAddress();
      pLocalFilePath = FlexCommonUtils.isEmpty(FilenameUtils.getExtension(pLocalFilePath)) ? pLocalFilePath + File.separator : pLocalFilePath;
      pRemoteFilePath = FlexCommonUtils.isEmpty(FilenameUtils.getExtension(pRemoteFilePath)) ? pRemoteFilePath + File.separator : pRemoteFilePath;
      pRemoteFilePath = remote + ":" + pRemoteFilePath;

      RsyncCommandLine commandLine = RsyncCommandLine
          .with(RsyncCommandLine.RsyncArg.ARCHIVE)
          .and(RsyncCommandLine.RsyncArg.COMPRESS)
          .and(RsyncCommandLine.RsyncArg.RECURSIVE)
          .and(RsyncCommandLine.RsyncArg.PROGRESS)
          .and(RsyncCommandLine.RsyncArg.TIMEOUT, "" + timeout)
          .fromPath(pRemoteFilePath, RsyncCommandLine.EscapeMode.DoubleQuote)
          .toPath(pLocalFilePath, RsyncCommandLine.EscapeMode.DoubleQuote);

      processRsyncCommandLine(commandLine);
    }
    else {
      checkConnection();
      mSSHClient.newSCPFileTransfer().download(pRemoteFilePath, pLocalFilePath);
    }

    LOG.logFinest(methodName, "Download complete");
  }

  public void disconnect() throws IOException
  {
    mSSHClient.disconnect();
  }

  public SSHClient getSSHClient()
  {
    return mSSHClient;
  }

  public void setEndPoint(EndPoint pEndPoint)
  {
    this.mEndPoint = pEndPoint;
  }

  public EndPoint getEndPoint()
  {
    return mEndPoint;
  }

}
