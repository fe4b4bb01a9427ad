/*
 * Runs checks and file transfers on a Unix endpoint by sending POSIX shell commands through the
 * inherited executeCommand methods, with every path wrapped by quote. The checks read only the
 * exit status of those commands. With no run-as user name, upload and download go straight through
 * uploadInternal and downloadInternal. With a run-as user, data is staged in a scratch copy of the
 * remote path and moved with remote chmod, mkdir and cp commands. The scratch copy is removed in a
 * finally block even when a step fails.
 */
package jaltenix.css.remote.endpoint.ssh;

import jaltenix.css.remote.RemoteExecutionPlan;
import jaltenix.css.remote.endpoint.EndPointPathHelper;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.schmizz.sshj.common.SSHException;

public class UnixSSHClient extends FlexSSHClient
{
    /** Logger setup */
    private static final String CLZ_NAM = UnixSSHClient.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Holds the folder names that folderForPermissionChange looks for; the static block adds only
     * "output", and DOWNLOAD_FROM_FOLDERS exposes the list as a read-only view.
     */
    private static final List< String > sDownloadFromFolders = new ArrayList<>();
    private static final List< String > DOWNLOAD_FROM_FOLDERS;
    static
    {
	sDownloadFromFolders.add( "output" );
	DOWNLOAD_FROM_FOLDERS = Collections.unmodifiableList(sDownloadFromFolders);
    }
    
    public UnixSSHClient(RemoteExecutionPlan plan) throws IOException, FlexCheckedException
    {
	super(plan);
    }

    /**
     * Wraps a value in single quotes so the remote shell treats it as a single literal word.
     */
    private static String quote(String pValue)
    {
	// Each embedded single quote closes the quoting, adds an escaped quote and reopens it, so a'b
	// becomes 'a'\''b'. A null value becomes the word null.
	return "'" + String.valueOf(pValue).replace("'", "'\\''") + "'";
    }

    /**
     * Method returns the command to be run on remote endpoint for checking connection
     * 
     * @param path
     *            , the path to check
     * @return the generated command
     */
    @Override
    protected String prepareCheckConnectionCommand(String path)
    {
	return "ls " + quote(path) + " > /dev/null 2>&1";
    }

    @Override
    public boolean pathExists(String path) throws FlexCheckedException, SSHException
    {
	// ls exits with 0 only when it can list the path, so a missing path gives false.
	int exitStatus = executeCommand("ls " + quote(path) + " > /dev/null 2>&1", false, true, 20L);
	return (exitStatus == 0);
    }

    @Override
    public boolean isDirectoryEmpty(String directoryPath) throws FlexCheckedException, SSHException
    {
	// ls -A lists hidden entries but not . and .., and wc -l counts them; the test exits 0 only
	// for a count of zero, so an empty directory gives true.
	int exitStatus = executeCommand("rc=`ls -A " + quote(directoryPath) + " | wc -l` ; [ $rc -eq 0 ] ; exit $?", false, true);
	return (exitStatus == 0);
    }

    @Override
    public boolean isDirectory(String path) throws FlexCheckedException, SSHException
    {
	// The backticks print nothing, so the line's status is that of the test, and exit $? returns
	// it; 0 means the path is a directory.
	int exitStatus = executeCommand("`[ -d " + quote(path) + " ]`; exit $?", false, true);
	return (exitStatus == 0);
    }

    @Override
    public boolean isRegularFile(String path) throws FlexCheckedException, SSHException
    {
	int exitStatus = executeCommand("`[ -f " + quote(path) + " ]`; exit $?", false, true);
	return (exitStatus == 0);
    }

    @Override
    public void testConnection() throws FlexCheckedException, SSHException
    {
	String methodName = "testConnection";
	LOG.logInfo(methodName, "Test connection to endpoint");
	int exitStatus;
	try
	{
	    exitStatus = executeCommand("echo", true, true, 20L);
	    LOG.logInfo(methodName, "Return code {0}", new Object[] { Integer.valueOf(exitStatus) });
	} catch (FlexCheckedException fce)
	{
	    // Any failure of the echo becomes a connection error code, with text from
	    // parseCommandExecutionLogs added to the message.
	    throw new FlexCheckedException("ENDP_SVC__ERROR_CONNECTING_TO_ENDPOINT", "Unable to connect to endpoint - " + parseCommandExecutionLogs(fce));
	}
    }

    @Override
    public void testBaseDirectory() throws FlexCheckedException, SSHException
    {
	String methodName = "testBaseDirectory";
	String baseDir = getEndPoint().getBaseDirectory();
	LOG.logInfo(methodName, "Test if we can create file in base directory {0}", new Object[] { baseDir });
	int exitStatus;
	try
	{
	    // Proves write access by creating or overwriting test.txt in the base directory.
	    exitStatus = executeCommand("echo writeable > " + quote(baseDir + "/test.txt"), true, true, 20L);
	    LOG.logInfo(methodName, "Return code {0}", new Object[] { Integer.valueOf(exitStatus) });
	} catch (FlexCheckedException fce)
	{
	    String msg = "Unable to write to " + getEndPoint().getBaseDirectory() + " - " + parseCommandExecutionLogs(fce);
	    throw new FlexCheckedException("ENDP_SVC__ERROR_WRITING_WORKDIR_FOR_ENDPOINT", msg);
	}
    }

    @Override
    public void upload(String localPath, String remotePath) throws IOException, FlexCheckedException
    {

	if (FlexCommonUtils.isEmpty(getEndPoint().getRunAsUserName()))
	{
	    uploadInternal(localPath, remotePath);
	} else
	{
	    String baseWorkingDir = getEndPoint().getBaseDirectory();
	    String scratchPath = EndPointPathHelper.getScratchDirectory(getEndPoint());
	    // Every occurrence of the base directory is swapped for the scratch directory, so with
	    // base /base and scratch /scratch, /base/app/a.jar is staged at /scratch/app/a.jar.
	    String baseScratchPath = remotePath.replace(baseWorkingDir, scratchPath);
	    String baseName = new File(localPath).getName();
	    try
	    {
		executeCommandNoSudo("mkdir -p " + quote(baseScratchPath));
		uploadInternal(localPath, baseScratchPath);
		String permission = EndPointPathHelper.getStandardPermissions();
		executeCommand("chmod -R " + permission + " " + quote(scratchPath), false, false);
		// Chooses by whether remotePath already exists on the endpoint as a regular file: a file
		// is copied alone, and otherwise remotePath is made as a directory and receives the staged
		// contents.
		if (isRegularFile(remotePath))
		{
		    // The parent is everything before the last slash of remotePath. For example,
		    // /base/app/a.jar gives /base/app.
		    String parentRemotePath = remotePath.substring(0, remotePath.lastIndexOf('/'));
		    executeCommand("mkdir -p " + quote(parentRemotePath));
		    executeCommand("cp " + quote(baseScratchPath) + " " + quote(remotePath));
		} else
		{
		    executeCommand("mkdir -p " + quote(remotePath));
		    executeCommand("cp -r " + quote(baseScratchPath) + "/* " + quote(remotePath));
		}
	    } finally
	    {
		// Runs whether or not the copies succeeded, so staged data does not stay in the scratch
		// area.
		executeCommandNoSudo("rm -Rf " + quote(baseScratchPath));
	    }
	}
    }
    
    /**
     * Cuts remotePath just after the first listed folder it contains, so /base/job/output/log.txt
     * gives /base/job/output; if no folder matches, the whole path is returned.
     */
    private String folderForPermissionChange(String remotePath)
    {
	String methodName = "folderForPermissionChange";
	LOG.logFinestEntering( methodName, new Object[] { remotePath } );
	for ( String lookFor : DOWNLOAD_FROM_FOLDERS )
	{
	    lookFor = "/" + lookFor;
	    int index = remotePath.indexOf( lookFor );
	    if ( index > -1)
	    {
		String result = remotePath.substring( 0, index+lookFor.length() );
		LOG.logFinestExiting( methodName, result );
		return result;
	    }
	}
	LOG.logFinestExiting( methodName, remotePath );
	return remotePath;
    }

    @Override
    public void download(String remotePath, String localPath) throws IOException, FlexCheckedException
    {
	if (FlexCommonUtils.isEmpty(getEndPoint().getRunAsUserName()))
	{
	    downloadInternal(remotePath, localPath);
	} else
	{
	    String baseWorkingDir = getEndPoint().getBaseDirectory();
	    String scratchPath = EndPointPathHelper.getScratchDirectory(getEndPoint());
	    String baseScratchPath = remotePath.replace(baseWorkingDir, scratchPath);
	    try
	    {
		String permission = EndPointPathHelper.getStandardPermissions();
		// Applies the standard permissions to the enclosing output folder, or to remotePath
		// itself, before the copies into scratch read from it.
		executeCommand("chmod -R " + permission + " " + quote(folderForPermissionChange(remotePath)) );
		if (isRegularFile(remotePath))
		{
		    String fileName = new File(baseScratchPath).getName();
		    // Drops the file name and the slash before it, so /scratch/app/a.log gives
		    // /scratch/app.
		    String parentScratchPath = baseScratchPath.substring(0, baseScratchPath.lastIndexOf(fileName) - 1);
		    executeCommandNoSudo("mkdir -p " + quote(parentScratchPath));
		    executeCommandNoSudo("cp " + quote(remotePath) + " " + quote(baseScratchPath));
		} else
		{
		    executeCommandNoSudo("mkdir -p " + quote(baseScratchPath));
		    executeCommandNoSudo("cp -r " + quote(remotePath) + "/* " + quote(baseScratchPath));
		}
		downloadInternal(baseScratchPath, localPath);
	    } finally
	    {
		executeCommandNoSudo("rm -Rf " + quote(baseScratchPath));
	    }
	}
    }

    @Override
    public void checkPbrunInstall() throws FlexCheckedException, SSHException
    {
	String methodName = "checkPbrunInstall";
	LOG.logInfo(methodName, "Verifying pbrun is installed");
	try
	{
	    // A FlexCheckedException from pbrun -v is turned into the no-pbrun error code.
	    int exitStatus = executeCommand("pbrun -v", true, false, 20L);
	    LOG.logInfo(methodName, "Return code {0}", new Object[] { Integer.valueOf(exitStatus) });
	} catch (FlexCheckedException fce)
	{
	    throw new FlexCheckedException("ENDP_SVC__ERROR_NO_PBRUN_INSTALL", "No pbrun install found on endpoint - " + parseCommandExecutionLogs(fce));
	}
    }

}
