/*
 * Static factory that picks the lifecycle implementation for a plan from its endpoint's connection
 * type and operating system type.
 */
package jaltenix.css.remote;

import jaltenix.css.remote.endpoint.EndPoint;
import jaltenix.css.remote.lifecycle.RemoteExecutionLifecycle;
import jaltenix.css.remote.lifecycle.UnixRemoteLifecycle;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.IOException;

public class RemoteExecutionLifecycleFactory {
	
	private RemoteExecutionLifecycleFactory() {
	}
	
	/**
	 * Only the SSH plus UNIX pair yields a lifecycle. Every other pair, null types included,
	 * throws IllegalArgumentException, so the method never returns null.
	 */
	public static RemoteExecutionLifecycle createRemoteExecutionLifecycle(RemoteExecutionPlan pPlan) throws IOException, FlexCheckedException {
		RemoteExecutionLifecycle client = null;
		EndPoint endpoint = pPlan.getEndpoint();
		String connType = endpoint.getConnectionType();
		String osType = endpoint.getOperatingSystemType();
		if ("SSH".equals(connType)) {
			if ("UNIX".equals(osType)) {
				client = new UnixRemoteLifecycle(pPlan);
			} else {
				throw new IllegalArgumentException("Unsupported operating system " + osType);
			}
		} else {
			throw new IllegalArgumentException("Unsupported connection type " + connType + " and os type " + osType);
		}
		
		return client;
	}

}
