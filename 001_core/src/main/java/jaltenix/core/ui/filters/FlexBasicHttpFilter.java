/*
 * Shiro basic-auth filter for REST callers that also accepts API tokens and records each login
 * outcome. It runs only for requests that are not from the next UI. For websocket requests it runs
 * only when they are websocket-basic, and those take their credentials from a Base64
 * "user:password" query parameter instead of the header. Credentials end up in the four-argument
 * createToken override, which tries the password (or a lone username) as an API token before
 * falling back to a username/password token. Success and failure both pass through
 * recordLoginAttempt, which stores source, IP, status and realm through the security services
 * singleton.
 */
package jaltenix.core.ui.filters;

import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.enums.LoginSourceEnum;
import jaltenix.core.security.enums.LoginStatusEnum;
import jaltenix.core.security.enums.LoginTwoFactorTypeEnum;
import jaltenix.core.security.jdbc.generated.queries.user.FlxUserByUserTokenQueryResultRow;
import jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject;
import jaltenix.core.security.shiro.token.FlexAPIToken;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.BasicHttpAuthenticationFilter;

/**
 * Extension of BasicHttpAuthenticationFilter that records REST login attempts
 * and accepts API tokens.
 */
public class FlexBasicHttpFilter extends BasicHttpAuthenticationFilter {

	private static final String CLZ_NAM = FlexBasicHttpFilter.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
	
	
	@Override
	protected boolean isLoginAttempt(ServletRequest request, ServletResponse response) {
		// Websocket-basic requests carry credentials in the query string rather than an
		// Authorization header, so they count as login attempts without the header check the
		// superclass makes.
		if (FlexFilterUtils.isWebsocketBasicRequest(request)) {
			return true;
		}
		return super.isLoginAttempt(request, response);
	}
	
	@Override
	protected boolean onLoginSuccess(AuthenticationToken pToken, Subject pSubject, ServletRequest pRequest,
			ServletResponse pResponse) throws Exception {
		// The attempt is recorded before the superclass decides how the chain continues, so a
		// success is stored even if that later step fails.
		recordLoginAttempt(pToken, pSubject, pRequest);
		return super.onLoginSuccess(pToken, pSubject, pRequest, pResponse);
	}


	@Override
	protected boolean onLoginFailure(AuthenticationToken pToken, AuthenticationException e, ServletRequest pRequest,
			ServletResponse pResponse) {
		// Passing a null subject is what makes recordLoginAttempt mark the attempt as FAILED.
		recordLoginAttempt(pToken, null, pRequest);
		return super.onLoginFailure(pToken, e, pRequest, pResponse);
	}

	/**
	 * Record the attempt
	 * @param pToken auth token
	 * @param pSubject auth subject (if successful)
	 * @param pRequest servlet request so we can examine IP
	 */
	private void recordLoginAttempt(AuthenticationToken pToken, Subject pSubject, ServletRequest pRequest) {
		// only if REST
		if (! FlexFilterUtils.isCalledFromNextUI(pRequest)) {
			// Only username/password tokens with an empty username are skipped; any other token
			// type is recorded.
			boolean doNotTrack = false;
			if (pToken instanceof UsernamePasswordToken upToken) {
				if (FlexCommonUtils.isEmpty(upToken.getUsername())) {
					doNotTrack = true;
				}
			}
			if (! doNotTrack) {
				FlxUserLoginAttemptsDataObject loginAttempt = new FlxUserLoginAttemptsDataObject();
				// A token of neither type is still recorded, but with no user name or login source
				// set.
				if (pToken instanceof UsernamePasswordToken upToken) {
					loginAttempt.setUserName(upToken.getUsername());
					loginAttempt.setLoginSource(LoginSourceEnum.REST_PW);
				}
				else if (pToken instanceof FlexAPIToken apiToken) {
					loginAttempt.setUserName(apiToken.getUsername());
					loginAttempt.setLoginSource(LoginSourceEnum.REST_TOK);
				}
				loginAttempt.setAttemptedOn(new Timestamp(System.currentTimeMillis()));
				loginAttempt.setTwoFactorAuth(LoginTwoFactorTypeEnum.NONE);
				
				HttpServletRequest httpRequest = (HttpServletRequest)pRequest;
				String xForwardedForIP = httpRequest.getHeader("X-Forwarded-For");
				String ipAddressRequestCameFrom = httpRequest.getRemoteAddr();
				// Only the first X-Forwarded-For entry is kept, without trimming, so "A, B" yields
				// "A"; without the header the socket's remote address is used.
				var ip = (xForwardedForIP != null) ? xForwardedForIP.split(",")[0] : ipAddressRequestCameFrom;
				loginAttempt.setIpAddress(ip);
				// Stays null for failures and for a subject without principals, and is passed on
				// as null in those cases.
				String realmName = null;
				if (pSubject == null) {
					loginAttempt.setStatus(LoginStatusEnum.FAILED);
				}
				else {
					loginAttempt.setStatus(LoginStatusEnum.SUCCESS);
					if (pSubject.getPrincipals() != null) {
						// take the first realm in case there is more than one
						Set<String> realms = pSubject.getPrincipals().getRealmNames();
						realmName = realms.iterator().next();
					}
				}
				FlexCoreSecurityServicesAPIExecutor.singleton().recordLoginAttempt(loginAttempt, realmName);
			}
		}
	}


	/* (non-Javadoc)
	 * @see org.apache.shiro.web.filter.authc.BasicHttpAuthenticationFilter#isEnabled(javax.servlet.ServletRequest, javax.servlet.ServletResponse, java.lang.String, java.lang.Object)
	 */
	@Override
	public boolean isEnabled(ServletRequest request, ServletResponse response, String path, Object mappedValue) {
		// Plain REST call gives true, websocket call without basic credentials gives false, and
		// any call from the next UI gives false.
		boolean fromRestClient = ! FlexFilterUtils.isCalledFromNextUI(request);
		return fromRestClient && (!FlexFilterUtils.isWebsocketRequest(request) || FlexFilterUtils.isWebsocketBasicRequest(request));
	}
	
	@Override
	protected AuthenticationToken createToken(ServletRequest request, ServletResponse response) {
		if (FlexFilterUtils.isWebsocketBasicRequest(request)) {
			String[] userPass = getUserPasswordFromWebsocketAuthParam(request);
			// When the query parameter cannot be parsed, header-based credential parsing is used
			// instead.
			if (userPass == null) {
				return super.createToken(request, response); 
			}
			return super.createToken(userPass[0], userPass[1], request, response);

		}
		return super.createToken(request, response);

	}
	
	private String[] getUserPasswordFromWebsocketAuthParam(ServletRequest pRequest) {
		String methodName = "getUserPasswordFromWebsocketAuthParam";
		HttpServletRequest httpRequest = (HttpServletRequest)pRequest;
		String qString = httpRequest.getQueryString(); // shorthand cache so no double call needed
		if (FlexCommonUtils.isEmpty(qString)) {
			LOG.logWarning(methodName, "Invalid empty query string while trying to parse websocket auth param"); //$NON-NLS-1$
			return null;
		}
		// The query string must be one name=value pair: "a=X&b=Y" gives three parts and is
		// rejected, while "a=XYZ==" gives ["a","XYZ"] because split drops trailing empty strings,
		// and the decoder accepts the missing padding.
		String[] paramParts = qString.split("="); //$NON-NLS-1$
		if (paramParts.length != 2) {
			LOG.logWarning(methodName, "Invalid websocket auth param."); //$NON-NLS-1$
			return null;
		}
		String token = qString.split("=")[1]; //$NON-NLS-1$
		byte[] decoded;
		try {
			// Uses the standard Base64 alphabet; any character outside it throws
			// IllegalArgumentException, which is turned into a null result here.
			decoded = Base64.getDecoder().decode(token);
		} catch (IllegalArgumentException e) {
			LOG.logWarning(methodName, "Invalid websocket auth param."); //$NON-NLS-1$
			return null;
		}
		String decodedStr =  new String(decoded, StandardCharsets.UTF_8);
		// A decoded value without a colon has no user/password boundary, so null is returned and
		// the header path is used.
		if (! decodedStr.contains(":")) { //$NON-NLS-1$
			LOG.logWarning(methodName, "Invalid websocket auth param."); //$NON-NLS-1$
			return null;

		}
		// split on the first colon only so the password may contain colons or be empty
		return decodedStr.split(":", 2); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.apache.shiro.web.filter.authc.BasicHttpAuthenticationFilter#createToken(java.lang.String, java.lang.String, boolean, java.lang.String)
	 */
	@Override
	protected AuthenticationToken createToken(String pUsername, String pPassword, boolean pRememberMe, String pHost) {
		String methodName = "createToken"; //$NON-NLS-1$
		LOG.logFinerEntering(methodName);
		// Every credential pair reaching this overload is first checked as a possible API token.
		AuthenticationToken token = createAPIToken(pUsername, pPassword, pRememberMe, pHost);
		LOG.logFinerExiting(methodName, token);
		return token;
	}

	/**
	 * Check if password field is actually an API token
	 * @param pUsername username but may be null
	 * @param pPassword password or token
	 * @param pRememberMe flag for configuring persistent logins
	 * @param pHost host
	 * @return token
	 */
	private AuthenticationToken createAPIToken(String pUsername, String pPassword, boolean pRememberMe,
			String pHost) {
		String methodName = "createAPIToken"; //$NON-NLS-1$
		LOG.logFinerEntering(methodName);
		// Sometimes postman put just the token in the username
		String usernameValue = pUsername;
		String tokenValue = pPassword;
		// If the password is empty, the username is used as the token and the lookup runs with a
		// null username.
		if (FlexCommonUtils.isEmpty(tokenValue)) {
			tokenValue = usernameValue;
			usernameValue = null;
		}
		// A null row means no stored token matched, so the ordinary password path is taken.
		FlxUserByUserTokenQueryResultRow userRow = 
				FlexCoreSecurityServicesAPIExecutor.singleton().getUserDetailByToken(usernameValue, tokenValue);
		Object o;
		if (userRow == null) {
			// Only a warning is logged; the token is still built from the original, unswapped
			// arguments.
			if (FlexCommonUtils.isEmpty(pUsername)) {
				LOG.logWarning(methodName, "Username is empty, authentication will fail."); //$NON-NLS-1$
			}
			// Falls back to the superclass, which builds a username/password token from the
			// original arguments.
			o = super.createToken(pUsername, pPassword, pRememberMe, pHost);
		}
		else {
			String userName = userRow.getUserName();
			LOG.logInfo(methodName, "Received APIToken for user {0}", new Object[]{userName}); //$NON-NLS-1$
			String tokenHash = userRow.getTokenHash();
			// Uses the user name and token hash from the matched row, not the caller's values, and
			// drops the remember-me flag.
			o = new FlexAPIToken(userName, tokenHash, pHost);
		}
		LOG.logFinerExiting(methodName, o);
		return (AuthenticationToken)o;
	}
	


}
