/*
 * Holds the connection settings for one remote endpoint and derives path forms from them. When the
 * OS type is WINDOWS and the connection type is SSH_CYGWIN, the base directory and Java home
 * getters turn Windows drive paths into Cygwin paths, while the native getters return the stored
 * values with at most a trailing separator removed. Some getters store a default on first read,
 * and validateForTest checks that the required fields are present.
 */
package jaltenix.css.remote.endpoint;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.pojos.BasePOJO;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * EndPoint merely describes the "end point" that a script manager communicates with - it allows you to create an internal repository of IPs/addresses
 * with their associated connection information.  
 * 
 * Example: You may have a Windows IP for Windows scripts and a Unix IP for Unix scripts but give them the same type.
 */
public class EndPoint extends BasePOJO implements Cloneable {

	/**
	 * Generated serial version ID.
	 */
	private static final long serialVersionUID = 6291809917876319648L;

	private Long mEndPointId;
	
	private String mName;
	
	private String mDescription;
	
	private String mHostAddress;
	
	private Integer mPort;
	
	private String mUserName;
	
	private Long mPasswordCredentialId;
	
	private String mPassword;
	
	private Long mPrivateKeyCredentialId;
	
	private String mPrivateKey;

	private Long mPassphraseCredentialId;
	
	private String mPassPhrase;
	
	/**
	 * Compared in this class only against "UNIX" and "WINDOWS"; any other value takes the plain
	 * branches.
	 */
	private String mOperatingSystemType;
	
	private String mConnectionType;
	
	/**
	 * Stored exactly as set. getBaseDirectory returns a trimmed and possibly Cygwin-converted
	 * form, and getNativeBaseDirectory returns the raw value.
	 */
	private String mBaseDirectory;

	private String mJavaHome;
	
	private String mPrivilegeEscalation;
	
	private String mPrivilegeEscalationSyntax;
	
	private String mRunAsUserName;
	
	private String mEndpointSourceScript;
	
	private String mTransferProtocol;
	
	private Boolean mDisableHostnameVerification;

	private Integer mMaxConcurrent;
	
	public EndPoint() {
	}
	
	public void setEndPointId(Long pEndPointId) {
		this.mEndPointId = pEndPointId;
	}
	
	public Long getEndPointId() {
		return this.mEndPointId;
	}

	public void setName(String pName) {
		this.mName = pName;
	}
	
	public String getName() {
		return this.mName;
	}
	
	public void setDescription(String pDescription) {
		this.mDescription = pDescription;
	}
	
	public String getDescription() {
		return this.mDescription;
	}

	public void setHostAddress(String pHostAddress) {
		this.mHostAddress = pHostAddress;
	}
	
	public String getHostAddress() {
		return this.mHostAddress;
	}
	
	public void setPort(Integer pPort) {
		this.mPort = pPort;
	}
	
	public Integer getPort() {
		return this.mPort;
	}

	public void setUserName(String pUserName) {
		this.mUserName = pUserName;
	}
	
	public String getUserName() {
		return this.mUserName;
	}
	
	public void setPassword(String pPassword) {
		this.mPassword = pPassword;
	}
	
	public String getPassword() {
		return this.mPassword;
	}
	
	public Long getPrivateKeyCredentialId() {
		return this.mPrivateKeyCredentialId;
	}
	
	public void setPrivateKeyCredentialId(Long pPrivateKeyCredentialId) {
		this.mPrivateKeyCredentialId = pPrivateKeyCredentialId;
	}
	
	public void setPrivateKey(String pPrivateKey) {
		this.mPrivateKey = pPrivateKey;
	}
	
	public String getPrivateKey() {
		return this.mPrivateKey;
	}
	
	public void setPassPhrase(String pPassPhrase) {
		this.mPassPhrase = pPassPhrase;
	}
	
	public String getPassPhrase() {
		return this.mPassPhrase;
	}
	
	public void setOperatingSystemType(String pOperatingSystemType) {
		this.mOperatingSystemType = pOperatingSystemType;
	}
	
	public String getOperatingSystemType() {
		return this.mOperatingSystemType;
	}
	
	public void setConnectionType(String pConnectionType) {
		this.mConnectionType = pConnectionType;
	}
	
	public String getConnectionType() {
		return this.mConnectionType;
	}
	
	public void setBaseDirectory(String pBaseDirectory, String isBaseDirectoryExpression) {
		this.mBaseDirectory = pBaseDirectory;
	}

	public String getNativeBaseDirectory() {
		return this.mBaseDirectory;
	}
	
	/**
	 * Null stays null. For WINDOWS over SSH_CYGWIN, a value whose second character is a colon
	 * becomes a Cygwin path with the drive letter's case kept, e.g. "C:\data\" gives
	 * "/cygdrive/C/data/".
	 */
	public String getBaseDirectory() {
		String path = null;
		if (this.mBaseDirectory != null) {
			if ("WINDOWS".equals(getOperatingSystemType()) && "SSH_CYGWIN".equals(getConnectionType())) {
				if (this.mBaseDirectory.length()>=2 && this.mBaseDirectory.charAt(1)==':') {
					path ="/cygdrive/" + this.mBaseDirectory.charAt(0) + this.mBaseDirectory.substring(2);
					path = path.replace('\\', '/');
				} else {
					path = this.mBaseDirectory;
				}
			} else {
				path = this.mBaseDirectory;
			}
			// Only one trailing slash or backslash is dropped, so "/cygdrive/C/data/" becomes
			// "/cygdrive/C/data" but "x//" only becomes "x/".
			if (path.endsWith("/") || path.endsWith("\\")) {
				path = path.substring(0, path.length() - 1);
			}
			return path;
		}
		
		return this.mBaseDirectory;
	}

	public void setJavaHome(String pJavaHome, String isJavaHomeExpression) {
		this.mJavaHome = pJavaHome;
	}
	
	/**
	 * Drops one trailing slash or backslash and leaves null and empty values as they are; no
	 * Cygwin conversion happens here.
	 */
	public String getNativeJavaHome() {
		String javaHome = this.mJavaHome;
		if (!FlexCommonUtils.isEmpty(javaHome) && (javaHome.endsWith("/") || javaHome.endsWith("\\"))) {
			javaHome = javaHome.substring(0, javaHome.length() - 1);
		}
		return javaHome;
	}
	
	/**
	 * Converts only for SSH_CYGWIN on WINDOWS. Because getCygwinPath returns null for forms it
	 * does not accept, such as "jdk" or "C:jdk", the result can be null in that case even when a
	 * Java home is set.
	 */
	public String getJavaHome() {
		String javaHome = this.getNativeJavaHome();
		if (javaHome != null) {
			if ("SSH_CYGWIN".equals(this.getConnectionType())) {
				if ("WINDOWS".equals(this.getOperatingSystemType())) {
					javaHome = getCygwinPath(javaHome);
				}
			}
		}
		return javaHome;
	}
	
	/**
	 * Accepts two forms and turns backslashes into slashes. A drive path such as "D:\jdk" gives
	 * "/cygdrive/D/jdk", and a rooted path such as "\jdk" is placed on drive c, giving
	 * "/cygdrive/c/jdk". Anything else, null included, returns null.
	 */
	public static String getCygwinPath(String pPath) {
		String cygpath = null;
		if (pPath != null) {
			if (pPath.length()>=3 && pPath.charAt(1)==':' && (pPath.charAt(2)=='\\' || pPath.charAt(2)=='/')) {
				cygpath ="/cygdrive/" + pPath.charAt(0) + pPath.substring(2);
				cygpath = cygpath.replace('\\', '/');
			} else if (pPath.length()>=1 && (pPath.charAt(0)=='/' || pPath.charAt(0)=='\\')) {
				cygpath ="/cygdrive/c" + pPath;
				cygpath = cygpath.replace('\\', '/');
			}
		}
		return cygpath;
	}
	
	/**
	 * Accepts exactly the two forms getCygwinPath converts, so it is true exactly when
	 * getCygwinPath returns a non-null value.
	 */
	public static boolean isWindowsAbsolutePath(String pValue) {
		boolean isPath = false;
		if (pValue != null) {
			if (pValue.length()>=3 && pValue.charAt(1)==':' && (pValue.charAt(2)=='\\' || pValue.charAt(2)=='/')) {
				isPath = true;
			} else if (pValue.length()>=1 && (pValue.charAt(0)=='/' || pValue.charAt(0)=='\\')) {
				isPath = true;
			}
		}
		return isPath;
	}

	public void setPrivilegeEscalation(String pPrivilegeEscalation) {
		this.mPrivilegeEscalation = pPrivilegeEscalation;
	}
	
	public String getPrivilegeEscalation() {
		return this.mPrivilegeEscalation;
	}

	public void setPrivilegeEscalationSyntax(String pPrivilegeEscalationSyntax) {
		this.mPrivilegeEscalationSyntax = pPrivilegeEscalationSyntax;
	}
	
	/**
	 * Returns this privileged escalation syntax value.
	 */
	public String getPrivilegeEscalationSyntax() {
		return this.mPrivilegeEscalationSyntax;
	}
	
	public void setRunAsUserName(String pRunAsUser) {
		this.mRunAsUserName = pRunAsUser;
	}
	
	public String getRunAsUserName() {
		return this.mRunAsUserName;
	}
	
	public void setTransferProtocol(String pTransferProtocol) {
		this.mTransferProtocol = pTransferProtocol;
	}
	
	/**
	 * The SCP default is written into the field on first read, so later reads and clones see it as
	 * set.
	 */
	public String getTransferProtocol() {
		if (this.mTransferProtocol == null) {
			this.mTransferProtocol = "SCP";
		}
		return mTransferProtocol;
	}
	
	/**
	 * Made public so callers outside the class can copy an endpoint; the copy comes from the
	 * superclass clone.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * Checks the raw fields in a fixed order and throws on the first missing one. Base directory,
	 * Java home and connection type are always required; address, port, user name and OS type are
	 * required unless the connection type is LOCALHOST. Strings are checked with
	 * FlexCommonUtils.isEmpty, other values only for null.
	 */
	public void validateForTest() throws FlexCheckedException {
		
		if (FlexCommonUtils.isEmpty(this.mBaseDirectory)) {
			throw new FlexCheckedException("You must set a base directory");
		}
		if (FlexCommonUtils.isEmpty(this.mJavaHome)) {
			throw new FlexCheckedException("You must set a Java path");
		}
		if (this.mConnectionType == null) {
			throw new FlexCheckedException("You must set a connection type");
		}
		if (!"LOCALHOST".equals(this.mConnectionType)) {
			if (FlexCommonUtils.isEmpty(this.mHostAddress)) {
				throw new FlexCheckedException("You must set an endpoint address");
			}
			if (this.mPort == null) {
				throw new FlexCheckedException("You must set an endpoint port");
			}
			if (FlexCommonUtils.isEmpty(this.mUserName)) {
				throw new FlexCheckedException("You must set a username");
			}
			if (this.mOperatingSystemType == null) {
				throw new FlexCheckedException("You must set an OS type");
			}
		}
		
	}

	public void setEndpointSourceScript(String pEndpointSourceScript) {
		this.mEndpointSourceScript = pEndpointSourceScript;
	}
	
	public String getEndpointSourceScript() {
		return this.mEndpointSourceScript;
	}

	/**
	 * Clears any stored password so the credential id takes its place; a later setPassword call
	 * keeps both.
	 */
	public void setPasswordCredentialId(Long pPasswordCredentialId) {
		this.mPasswordCredentialId = pPasswordCredentialId;
		this.mPassword = null;
	}
	
	public Long getPasswordCredentialId() {
		return this.mPasswordCredentialId;
	}	
	
	/**
	 * Clears any stored pass phrase in the same way setPasswordCredentialId clears the password.
	 */
	public void setPassphraseCredentialId(Long pPassphraseCredentialId) {
		this.mPassphraseCredentialId = pPassphraseCredentialId;
		this.mPassPhrase = null;
	}	
	
	public Long getPassphraseCredentialId() {
		return this.mPassphraseCredentialId;
	}	
	
	public void setDisableHostnameVerification(Boolean pDisableHostnameVerification) {
		this.mDisableHostnameVerification = pDisableHostnameVerification;
	}
	
	public Boolean getDisableHostnameVerification() {
		return this.mDisableHostnameVerification;
	}

	public void setMaxConcurrent(Integer pMaxConcurrent) {
		this.mMaxConcurrent = pMaxConcurrent;
	}
	
	/**
	 * Null, zero or negative values are replaced by 5 and stored, so setMaxConcurrent(0) reads
	 * back as 5.
	 */
	public Integer getMaxConcurrent() {
		if (this.mMaxConcurrent==null || this.mMaxConcurrent.intValue() <= 0) {
			this.mMaxConcurrent = 5;
		}
		return this.mMaxConcurrent;
	}
	
}
