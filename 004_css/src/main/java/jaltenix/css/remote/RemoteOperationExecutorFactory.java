/*
 * Eagerly created singleton that picks the remote operation executor for an SSH client and a plan.
 */
package jaltenix.css.remote;

import jaltenix.css.remote.endpoint.EndPoint;
import jaltenix.css.remote.endpoint.ssh.FlexSSHClient;
import jaltenix.css.remote.lifecycle.operation.RemoteOperationExecutor;
import jaltenix.css.remote.lifecycle.operation.ssh.UnixSSHRemoteOperationExecutor;

public class RemoteOperationExecutorFactory {

	private static final RemoteOperationExecutorFactory _instance = new RemoteOperationExecutorFactory();
	
	public static RemoteOperationExecutorFactory getInstance() {
		return _instance;
	}
	
	private RemoteOperationExecutorFactory() {
	}
	
	/**
	 * Only the endpoint's operating system type is checked, not its connection type. UNIX gives a
	 * Unix SSH executor; anything else, null included, throws IllegalArgumentException.
	 */
	public RemoteOperationExecutor getRemoteOperationExecutor(FlexSSHClient client, RemoteExecutionPlan plan) {
		EndPoint endpoint = plan.getEndpoint();
		if ("UNIX".equals(endpoint.getOperatingSystemType())) {
			return new UnixSSHRemoteOperationExecutor(client, plan);
		} else {
			throw new IllegalArgumentException("Unsupported operating system " + endpoint.getOperatingSystemType());
		}
	}
	
}
