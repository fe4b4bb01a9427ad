package jaltenix.css.remote.endpoint;

import jaltenix.css.remote.RemoteExecutionPlan;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;

public class EndPointPathHelper {

	private EndPointPathHelper() {
	}
	
	/**
	 * Returns the native root working directory for the endpoint of the specified plan.
	 * 
	 * @param plan
	 */
	public static String getNativeRootWorkingDirectory(RemoteExecutionPlan plan) {
		// Uses the raw base directory with no trimming or Cygwin conversion. Only UNIX gets "/";
		// every other OS, SSH_CYGWIN included, gets "\".
		EndPoint endPoint = plan.getEndpoint();
		return nativePath(plan, endPoint.getNativeBaseDirectory(), "work");
	}

	/**
	 * Returns the root working directory for the endpoint of the specified plan.
	 * 
	 * @param plan
	 */
	public static String getRootWorkingDirectory(RemoteExecutionPlan plan) {
		EndPoint endPoint = plan.getEndpoint();
		// Uses the converted, trimmed base, e.g. UNIX "/opt/fd/" gives "/opt/fd/work".
		return endPoint.getBaseDirectory() + getFileSeparator(endPoint) + "work";
	}

	/**
	 * Returns the scratch directory for the endpoint of the specified plan.
	 * 
	 * @param plan
	 */
	public static String getScratchDirectory(RemoteExecutionPlan plan) {
		EndPoint endpoint = plan.getEndpoint();
		return getScratchDirectory(endpoint);
	}

	/**
	 * Returns the scratch directory for the specified endpoint.
	 * 
	 * @param endpoint
	 */
	public static String getScratchDirectory(EndPoint endpoint) {
		return endpoint.getBaseDirectory() + getFileSeparator(endpoint) + "scratch";
	}
	
	/**
	 * Returns the scratch working directory for the endpoint of the specified plan.
	 * 
	 * @param plan
	 */
	public static String getRootScratchWorkingDirectory(RemoteExecutionPlan plan) {
		String scratchDir = getScratchDirectory(plan);
		return scratchDir + getFileSeparator(plan.getEndpoint()) + "work";
	}

	/**
	 * Returns the standard working directory for the endpoint of the specified plan.
	 * 
	 * @param plan
	 */
	public static String getBaseWorkingDirectory(RemoteExecutionPlan plan) {
		Long wfExecutionId = plan.getRemoteContext().getExecutionId();
		// Fixed at 1, matching RemoteExecutionContext.initializeExecutionRootDirectory, so both
		// sides name the same folder, e.g. "/opt/fd/work/1/42".
		long projectId = 1L;
		
		String workDir = getRootWorkingDirectory(plan);
	
		workDir = workDir + getFileSeparator(plan.getEndpoint()) + projectId;
		workDir = workDir + getFileSeparator(plan.getEndpoint()) + wfExecutionId;

		return workDir;
	}

	/**
	 * Returns the temporary directory for the endpoint of the specified plan.
	 * 
	 * @param plan
	 */
	public static String getTempDirectory(RemoteExecutionPlan plan) {
		String workDir = getBaseWorkingDirectory(plan);
		
		return workDir + getFileSeparator(plan.getEndpoint()) + "temp";
	}

	/**
	 * Returns the internal directory for the endpoint of the specified plan.
	 * 
	 * @param plan
	 */
	public static String getInternalDirectory(RemoteExecutionPlan plan) {
		String workDir = getBaseWorkingDirectory(plan);
		
		return workDir + getFileSeparator(plan.getEndpoint()) + "internal";
	}

	/**
	 * Returns the input directory for the endpoint of the specified plan.
	 * 
	 * @param plan
	 */
	public static String getInputDirectory(RemoteExecutionPlan plan) {
		String workDir = getBaseWorkingDirectory(plan);
		
		return workDir + getFileSeparator(plan.getEndpoint()) + "input";
	}

	/**
	 * Returns the output directory for the endpoint of the specified plan.
	 * 
	 * @param plan
	 */
	public static String getOutputDirectory(RemoteExecutionPlan plan) {
		String workDir = getBaseWorkingDirectory(plan);
		
		return workDir + getFileSeparator(plan.getEndpoint()) + "output";
	}

	/**
	 * Returns the standard (required to run scripts) permissions - i.e. 755.
	 */
	public static String getStandardPermissions() {
		return "755";
	}
	
	/**
	 * Returns the open permissions - i.e. 777.
	 */
	public static String getOpenPermissions() {
		return "777";
	}

	/**
	 * Append the specified append path to the specified base path for the endpoint of the specified plan.
	 * 
	 * @param plan
	 * @param pBasePath
	 * @param pAppendPath
	 */
	public static String appendPath(RemoteExecutionPlan plan, String pBasePath, String pAppendPath) {
		String basePath = pBasePath;
		String appendPath = pAppendPath;

		// Drops one leading separator so the joined path has no doubled separator, e.g. "/opt/fd"
		// and "/bin/run.sh" give "/opt/fd/bin/run.sh". A null append path throws
		// NullPointerException.
		if (pAppendPath.startsWith("/") || pAppendPath.startsWith("\\")) {
			appendPath = pAppendPath.substring(1);
		}
		String newPath = basePath.concat(getFileSeparator(plan.getEndpoint())).concat(appendPath);

		return newPath;
	}

	/**
	 * Append the script extension to specified base path for the endpoint of the specified plan.
	 * 
	 * @param plan
	 * @param pBasePath
	 */
	public static String appendScriptExtension(RemoteExecutionPlan plan, String pBasePath) {
		return pBasePath + getScriptExtension(plan.getEndpoint());
	}


	/**
	 * Appends the specified end directory to the specified begin path.
	 * 
	 * @param plan
	 * @param pBeginPath
	 * @param pEndDirectory
	 */
	private static String nativePath(RemoteExecutionPlan plan, String pBeginPath, String pEndDirectory) {
		EndPoint endPoint = plan.getEndpoint();
		String path = pBeginPath;
		
		if ("UNIX".equals(endPoint.getOperatingSystemType())) {
			path = path.concat("/");
		} else {
			path = path.concat("\\");
		}
		
		path = path.concat(pEndDirectory);

		return path;
	}
	
	/**
	 * Returns the file separator to use for the specified end point.
	 * 
	 * @param pEndPoint
	 */
	private static String getFileSeparator(EndPoint pEndPoint) {
		// WINDOWS over SSH uses "\", WINDOWS over SSH_CYGWIN and UNIX use "/". Any other or null
		// OS type falls back to the separator of the JVM running this code.
		String connType = pEndPoint.getConnectionType();
		String osType = pEndPoint.getOperatingSystemType();

		String separator = null;
		
		if ("WINDOWS".equals(osType)) {
			if ("SSH".equals(connType)) {
				separator = "\\";
			} else if ("SSH_CYGWIN".equals(connType)) {
				separator = "/";
			}
		} else if ("UNIX".equals(osType)) {
			separator = "/";
		} else {
			separator = File.separator;
		}

		return separator;
	}

	/**
	 * Returns the script extension to use for the specified end point.
	 * 
	 * @param pEndPoint
	 */
	private static String getScriptExtension(EndPoint pEndPoint) {
		// Follows the same matrix as getFileSeparator. An unknown OS type falls back to the local
		// platform: ".bat" on Windows, ".sh" elsewhere.
		String connType = pEndPoint.getConnectionType();
		String osType = pEndPoint.getOperatingSystemType();

		String extension = null;

		if ("WINDOWS".equals(osType)) {
			if ("SSH".equals(connType)) {
				extension = ".bat";
			} else if ("SSH_CYGWIN".equals(connType)) {
				extension = ".sh";
			}
		} else if ("UNIX".equals(osType)){
			extension = ".sh";
		} else {
			if (FlexCommonUtils.isWindows()) {
				extension = ".bat";
			} else {
				extension = ".sh";
			}
		}

		return extension;
	}
	
}
