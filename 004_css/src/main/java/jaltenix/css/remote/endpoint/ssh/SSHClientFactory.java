/*
 * Picks the SSH client for a remote execution plan from its endpoint's operating system type. Only
 * the type "UNIX" yields a client, a UnixSSHClient built from the plan. Any other type ends in a
 * FlexCheckedException that names both the operating system type and the connection type.
 */
package jaltenix.css.remote.endpoint.ssh;

import jaltenix.css.remote.RemoteExecutionPlan;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.IOException;

public class SSHClientFactory
{
	private SSHClientFactory()
	{

	}

	public static FlexSSHClient createSSHClient(RemoteExecutionPlan pPlan) throws IOException, FlexCheckedException
	{
		// For non-supported types, add new types in the below 'if' conditions
		FlexSSHClient client = null;

		/** for Unix **/
		if("UNIX".equals(pPlan.getEndpoint().getOperatingSystemType()))
		{
			client = new UnixSSHClient(pPlan);
		}
		if(client == null)
		{
			throw new FlexCheckedException("SSH not support for os type " + pPlan.getEndpoint().getOperatingSystemType() + " and Connection Type "
					+ pPlan.getEndpoint().getConnectionType());
		}

		return client;
	}
}
