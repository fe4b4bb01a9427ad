package jaltenix.css.remote.lifecycle.operation.ssh;

import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.remote.RemoteExecutionPlan;
import jaltenix.css.remote.RemoteExecutionResult;
import jaltenix.css.remote.endpoint.EndPoint;
import jaltenix.css.remote.endpoint.EndPointPathHelper;
import jaltenix.css.remote.endpoint.ssh.FlexSSHClient;
import jaltenix.css.remote.lifecycle.operation.RemoteOperationExecutor;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.util.List;

/**
 * Implementation of RemoteOperationExecutor that is intended for Unix systems.<br>
 */
public class UnixSSHRemoteOperationExecutor implements RemoteOperationExecutor {

    private final FlexSSHClient mClient;
    private final RemoteExecutionPlan mPlan;


    /**
     * Constructor
     * @param client SSHClient to interact with an endpoint
     */
    public UnixSSHRemoteOperationExecutor( FlexSSHClient client, RemoteExecutionPlan plan ) {
        mClient = client;
        mPlan = plan;
    }

    /**
     * The directory must exist before temp.sh can be written inside it.
     */
    private String generateExecuteScript( List<String> pCommands , File targetLocation ) {

        File scriptFile = new File( targetLocation, "temp.sh" );

        FlexFileUtils.ensureDirectory( targetLocation );
        FlexFileUtils.write( scriptFile, pCommands );

        return scriptFile.getAbsolutePath();
    }

    /**
     * Execute script and return the result
     *
     * A file named execute.sh will be kept in the directory where the scripts was executed.
     * temp.sh is just the temporary version that will be converted to unix format and saved as execute.sh
     *
     * @return the execution result with the logs and exit code of the script.
     */
    @Override
    public RemoteExecutionResult executeOperation( List<String> pCommands ) throws FlexCheckedException {

        final String methodName = "executeOperation";
        LOG.logFinestEntering( methodName );

        RemoteExecutionResult result = null;
        ExecutionContext localContext = mPlan.getLocalContext();
        EndPoint endPoint = mPlan.getEndpoint();
        // Staging is kept per endpoint id, so two endpoints never write the same local temp.sh.
        File localInternalDir = new File( localContext.getInternalDirectory() + File.separator + endPoint.getEndPointId() );
        String endPointInternalDir = EndPointPathHelper.getInternalDirectory( mPlan );

        int returnCode = -1;

        try {

            String script = generateExecuteScript( pCommands, localInternalDir );

            // The remote path built below assumes the upload keeps the file name temp.sh.
            mClient.upload( script, endPointInternalDir );

            // Joined with "/" because the endpoint is Unix, whatever the local separator is.
            String tempScript = endPointInternalDir + "/temp.sh";
            String executeScript = endPointInternalDir + "/execute.sh";

            // Convert tempScript file to unix version and save it as execute.
            mClient.executeCommand( "tr -d \"\\r\" < " + tempScript + " > " + executeScript );
            // Set permissions
            mClient.executeCommand( "chmod 754 " + executeScript );

            SSHCommand cmd = new SSHCommand( mClient );
            // Runs through SSHCommand so that run-as-user wrapping and log capture apply to the
            // script.
            returnCode = cmd.execute( executeScript, mPlan );

            // A non-zero exit code is not an error here; the caller inspects the exit code on the
            // result.
            result = new RemoteExecutionResult();
            result.setLogs( cmd.getLogs() );
            result.setExitCode( returnCode );

            String msg = "Execution on endpoint {0} returned code {1}.";
            LOG.logInfo( methodName, msg, new Object[] { endPoint.getName(), String.valueOf(returnCode) });

        }
        catch ( Exception e ) {
            String msg = String.format( "A failure occurred preparing remote operation for execution on endpoint [%s]. ", endPoint.getName() );
            throw new FlexCheckedException( msg, e );
        }

        LOG.logFinestExiting( methodName, result );
        return result;
    }

    public FlexSSHClient getClient() {
        return mClient;
    }

    public RemoteExecutionPlan getPlan() {
        return mPlan;
    }

    private static final String CLZ_NAM = UnixSSHRemoteOperationExecutor.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
}
