/*
 * Pairs an endpoint with two execution contexts that are built once, at construction. The local
 * one is a clone of the current context, rooted in a "remote" subdirectory whose input, internal,
 * output and temp directories are created on disk. The remote one gets its root from the
 * endpoint's base directory. Replacing the endpoint through its setter does not rebuild either
 * context.
 */
package jaltenix.css.remote;

import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.remote.endpoint.EndPoint;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;

public class RemoteExecutionPlan {

	/**
	 * The endpoint.
	 */
	private EndPoint mEndpoint;
	
	/**
	 * The current ExecutionContext. All files are placed here and zipped up for remote execution.
	 */
	private ExecutionContext mLocalContext;
	
	/**
	 * The remote ExecutionContext. All local working directory files will be copied here.
	 */
	private RemoteExecutionContext mRemoteContext;

	/**
	 * The endpoint has to be stored before initialize runs, because initialize reads its operating
	 * system type and base directory.
	 */
	public RemoteExecutionPlan(ExecutionContext pCurrentContext, EndPoint pEndpoint) {
		this.mEndpoint = pEndpoint;
		this.initialize(pCurrentContext);
	}
	
	private void initialize(ExecutionContext pCurrentContext) {
		// Cloning leaves the caller's context untouched while the copy gets its own root; for
		// example "/data/run" becomes "/data/run/remote".
		this.mLocalContext = pCurrentContext.clone();
		this.mLocalContext.setExecutionRootDirectory(pCurrentContext.getExecutionRootDirectory() + pCurrentContext.getPathSeparator() + "remote");
		
		FlexFileUtils.ensureDirectory(new File(this.mLocalContext.getInputDirectory()));
		FlexFileUtils.ensureDirectory(new File(this.mLocalContext.getInternalDirectory()));
		FlexFileUtils.ensureDirectory(new File(this.mLocalContext.getOutputDirectory()));
		FlexFileUtils.ensureDirectory(new File(this.mLocalContext.getTempDirectory()));

		this.mRemoteContext = new RemoteExecutionContext();
		// The id and separator are set before the root directory because
		// initializeExecutionRootDirectory joins both into the path. Any OS type other than
		// WINDOWS, null included, gets "/".
		this.mRemoteContext.setExecutionId(pCurrentContext.getExecutionId());
		
		if ("WINDOWS".equals(this.mEndpoint.getOperatingSystemType())) {
			this.mRemoteContext.setPathSeparator("\\");
		} else {
			this.mRemoteContext.setPathSeparator("/");
		}
		this.mRemoteContext.initializeExecutionRootDirectory(this.mEndpoint.getBaseDirectory());
	}
	
	public EndPoint getEndpoint() {
		return this.mEndpoint;
	}
	
	public void setEndpoint(EndPoint pEndpoint) {
		this.mEndpoint = pEndpoint;
	}
	
	public RemoteExecutionContext getRemoteContext() {
		return this.mRemoteContext;
	}
	
	public void setRemoteContext(RemoteExecutionContext pRemoteContext) {
		this.mRemoteContext = pRemoteContext;
	}

	public ExecutionContext getLocalContext() {
		return this.mLocalContext;
	}

	public void setLocalContext(ExecutionContext pLocalContext) {
		this.mLocalContext = pLocalContext;
	}
	
}
