/*
 * Runs a lifecycle's commands over SSH through one client per instance. The constructor creates
 * that client from the plan, so an unsupported operating system type makes construction fail.
 * Command execution passes the client and plan to an executor from RemoteOperationExecutorFactory
 * and returns that executor's result. The remaining lifecycle steps are left to subclasses.
 */
package jaltenix.css.remote.lifecycle;

import jaltenix.css.remote.RemoteExecutionPlan;
import jaltenix.css.remote.RemoteExecutionResult;
import jaltenix.css.remote.RemoteOperationExecutorFactory;
import jaltenix.css.remote.endpoint.EndPoint;
import jaltenix.css.remote.endpoint.ssh.FlexSSHClient;
import jaltenix.css.remote.endpoint.ssh.SSHClientFactory;
import jaltenix.css.remote.lifecycle.operation.RemoteOperationExecutor;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.IOException;
import java.util.List;

public abstract class SSHRemoteLifecycle extends RemoteExecutionLifecycle
{
    /** logger setup */
    private static final String CLZ_NAM = SSHRemoteLifecycle.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private FlexSSHClient mSSHClient =  null;

    public SSHRemoteLifecycle(RemoteExecutionPlan pRemoteExecutionPlan) throws IOException, FlexCheckedException
    {
	super(pRemoteExecutionPlan);
	mSSHClient = SSHClientFactory.createSSHClient(pRemoteExecutionPlan);
    }


    /**
     * The endpoint argument is only logged; the method calls checkConnection on the client made in
     * the constructor and then returns that client.
     */
    protected FlexSSHClient getSSHClient(EndPoint pEndPoint) throws FlexCheckedException
    {
	String methodName =  "getSSHClient";
	LOG.logFinestEntering(methodName,  new Object[]{pEndPoint});
	
	mSSHClient.checkConnection();
	LOG.logFinestExiting(methodName, mSSHClient);
	return mSSHClient;
    }

    @Override
    protected RemoteExecutionResult executeCommands(List<String> pCommands) throws FlexCheckedException
    {
	String methodName =  "executeCommands";
	LOG.logFinestEntering(methodName);
	FlexSSHClient client = getSSHClient(getPlan().getEndpoint());
	// The executor is looked up again on each call, for this client and plan.
	RemoteOperationExecutor operationExecutor = RemoteOperationExecutorFactory.getInstance().getRemoteOperationExecutor(client, getPlan());
	RemoteExecutionResult result = operationExecutor.executeOperation(pCommands);
	LOG.logFinestExiting(methodName);
	return result;    
    }


    @Override
    public void disconnect() throws IOException
    {
	if (mSSHClient != null)
	{	   
	    mSSHClient.disconnect();
	}
    }
}
