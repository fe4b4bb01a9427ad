/*
 * Execution context placed on a remote endpoint, with its operation code fixed to SCRIPT.
 */
package jaltenix.css.remote;

import jaltenix.css.plugin.ExecutionContext;

public class RemoteExecutionContext extends ExecutionContext {


	private static final long serialVersionUID = -4787948136140340518L;

	/**
	 * Path separator and execution id must be set first; base "/opt/x", separator "/" and id 42
	 * give "/opt/x/work/1/42".
	 */
	public void initializeExecutionRootDirectory(String pApplicationRootDirectory) {
		setExecutionRootDirectory(pApplicationRootDirectory + this.getPathSeparator() + "work" + this.getPathSeparator() + "1" + this.getPathSeparator() + this.getExecutionId());
	}
	
	@Override
	public String getOperationCode() {
		return "SCRIPT";
	}
	
}
