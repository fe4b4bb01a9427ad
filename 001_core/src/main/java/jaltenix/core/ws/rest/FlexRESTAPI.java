package jaltenix.core.ws.rest;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.cache.UserDetailsCache;
import jaltenix.core.security.cache.UserLastLoginCache;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.shiro.FlexShiroIntegration;
import jaltenix.core.security.shiro.subject.FlexShiroSubjectUtils;
import jaltenix.core.security.shiro.token.FlexAPIToken;
import jaltenix.core.ws.rest.pojo.RestErrorResponse;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.context.NamedContext;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexDateTimeUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriBuilder;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

/**
 * Base class for REST API.
 */

public class FlexRESTAPI {
	private static final String CLZ_NAM = FlexRESTAPI.class.getName();
	
    /** Logger instance. */
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	@Context
	protected HttpServletRequest mHttpRequest;

	protected FlexUserProfile getUserProfile() {
		return FlexContext.singleton().getUserProfile();
	}

	/**
	 * Sets up FlexContext for this thread using HttpServletRequest.
	 */
	protected void setup() {
		String methodName = "setup";
		LOG.logFinestEntering(methodName);
		
		boolean apiTokenAuth = FlexAPIToken.isApiTokenAuth();

		NamedContext flexContext = FlexContext.singleton()
				.getFlexFoundationContext();
		flexContext.putString("callContextId", UUID.randomUUID().toString());

		String userName = getUserName();
		if (FlexCommonUtils.isNotEmpty(userName)) {
			FlexUserProfile userProfile = FlexContext.singleton().getUserProfile();

			// We may have a user logged in
			// Get details of that user
			FlxUserDataObject user = UserDetailsCache.singleton().getUserDetails(userName);

			userProfile.setUserName(userName);
			if (user != null) {
				userProfile.setUserInternalId(user.getUserId());
				userProfile.setFirstName(user.getFirstName());
				userProfile.setLastName(user.getLastName());
				userProfile.setEmail(user.getEmail());
			}

			if ("flex_internal_user".equalsIgnoreCase(userName)) {
				String contextUserNameFromHeader = mHttpRequest.getHeader("CONTEXT_USER_NAME");
				if (contextUserNameFromHeader != null) {
					userProfile.setUserName(contextUserNameFromHeader);
				}
			}
			
			if(!UserLastLoginCache.singleton().isUpdatedUserLastLogin(userName)) {
				FlexCoreSecurityServicesAPIExecutor.singleton().updateLastLoginTime(userName);
				if(!apiTokenAuth) {
					Collection<String> extGroups = (new FlexShiroIntegration()).getUserExternalFlexGroups();
					FlexCoreSecurityServicesAPIExecutor.singleton().syncExtGroups(userName, extGroups);
				}
			}
			
			if(userProfile.getRoles() == null) {
				userProfile.setRoles(Collections.unmodifiableCollection(
						(new FlexShiroIntegration()).getUserExternalAndInternalFlexGroups()));
			}

			HttpSession session = mHttpRequest.getSession(false);
			if (session != null) {
				session.setAttribute("userProfile", userProfile); // read by UserSessionRevoker
			}

			LOG.logFiner(methodName, "UserProfile is {0}", userProfile);
		}

		LOG.logFinestExiting(methodName);
	}

	/**
	 * Redirects the response to the given URL.
	 *
	 * @param pUri
	 *            a String instance representing path to where the redirect should point to (either external url or an
	 *            internal resource)
	 * @return a {@link Response} instance with the URI defined as a Location header parameter
	 */
	protected Response redirectTo(String pUri) {
		try {
			return redirectTo(new URI(pUri));
		} catch (URISyntaxException pE) {
			return handleException(pE, "redirectTo - " + pUri);
		}
	}

	/**
	 * Redirects the response to the given URL.
	 *
	 * @param pUri
	 *            a URI instance representing path to where the redirect should point to (either external url or an
	 *            internal resource)
	 * @return a {@link Response} instance with the URI defined as a Location header parameter
	 */
	protected Response redirectTo(URI pUri) {
		String methodName = "redirectTo";
		LOG.logFinestEntering(methodName, pUri);

		Response response;
		String reqForwardedProto = mHttpRequest.getHeader("x-forwarded-proto");
		String reqScheme = mHttpRequest.getScheme();
		if (reqForwardedProto != null &&
				reqScheme != null &&
				!reqForwardedProto.equalsIgnoreCase(reqScheme)) {

			URI redirectUri = UriBuilder.fromUri(pUri).scheme(reqForwardedProto).build();

			LOG.logFiner(methodName,
					"Changing response scheme according to x-forwarded-proto header. Redirecting to {0}",
					redirectUri.toString());

			response = Response.seeOther(redirectUri).build();
		} else {
			LOG.logFiner(methodName, "Redirecting to {0}", pUri.toString());
			response = Response.seeOther(pUri).build();
		}

		LOG.logFinestExiting(methodName, response);
		return response;
	}

	/**
	 * Converts an exception into HTTP Response with appropriate error code and JSON error body.
	 *
	 * @param pException
	 *            exception received during REST invocation.
	 * @param pMethodName
	 *            method name in which the exception occurred.
	 * @return a {@link Response} instance with the exception converted either to HTTP Response with an appropriate
	 *         error code and JSON error body or re-thrown as a {@link javax.ws.rs.WebApplicationException}
	 */
	protected Response handleException(Throwable pException, String pMethodName) {
		RestErrorResponse errorResponse = new RestErrorResponse(pException.getMessage());
		Response response = null;

		LOG.logSevere(pMethodName, errorResponse.getErrorMessage(), pException);

		if (pException instanceof FlexAPIException) {
			FlexAPIException theFflexApiException = (FlexAPIException) pException;
			errorResponse.setErrorMessage(theFflexApiException.getPlainMessage());
			errorResponse.setErrorAttributeName(theFflexApiException.getErrorAttributeName());
		}

		if (pException instanceof FlexSecurityViolationException) {
			errorResponse.setErrorCode(((FlexSecurityViolationException)pException).getCode());
			response = Response.status(Status.FORBIDDEN).entity(errorResponse).type(MediaType.APPLICATION_JSON).build();
		} else if (pException instanceof FlexRowNotFoundException) {
			throwNotFound(errorResponse);
		} else if (pException instanceof WebApplicationException) {
			WebApplicationException waException = (WebApplicationException) pException;
			response = waException.getResponse();
		} else if (pException instanceof FlexCheckedException){
			errorResponse.setErrorCode(((FlexCheckedException)pException).getCode());
			errorResponse.setErrorMessage(((FlexCheckedException)pException).getPlainMessage());
			response = Response.status(Status.BAD_REQUEST).entity(errorResponse).type(MediaType.APPLICATION_JSON).build();
		} else if (pException instanceof IllegalArgumentException) {
			response = Response.status(Status.BAD_REQUEST).entity(errorResponse).type(MediaType.APPLICATION_JSON).build();
		} else if (pException instanceof FlexAPIException){
			errorResponse.setErrorCode(((FlexAPIException)pException).getCode());
			response = Response.status(Status.BAD_REQUEST).entity(errorResponse).type(MediaType.APPLICATION_JSON).build();
		} else {
			errorResponse.setErrorMessage("Unexpected error in " + pMethodName + ": " + pException.getMessage());
			LOG.logSevere(pMethodName, errorResponse.getErrorMessage(), pException);
			response = Response.status(Status.INTERNAL_SERVER_ERROR).entity(errorResponse).type(MediaType.APPLICATION_JSON).build();
		}

		LOG.logWarning(pMethodName, "Error: {0}", new Object[]{response});
		return response;
	}

	/**
	 * Resets FlexContext for this thread.
	 */
	protected void cleanup() {
		String methodName = "cleanup";
		LOG.logFinestEntering(methodName);
		try {
			Boolean keepSession = shouldKeepSession();
			if (!keepSession) {
				restAPILogout();
				// Invalidates the HTTP session attached to the HTTP request (if any and if it's not already invalidated).
				if (mHttpRequest != null) {
					HttpSession session = mHttpRequest.getSession(false);
					if (session != null) {
						LOG.logFinest(methodName, "Invalidating HTTP session.");
						session.invalidate();
					}
					else {
						LOG.logFinest(methodName, "No HTTP Session present.");
					}
				} else {
					LOG.logFinest(methodName, "No HTTP Request present.");
				}
			}
		} catch (Exception e) {
			LOG.logSevere(methodName, "Exception occurred while cleaning up the session.", e);
		}
		
		LOG.logFinestExiting(methodName);
		
		FlexAPIToken.clearApiTokenAuth();
		FlexContext.singleton().removeRootContext();
	}

	private Boolean shouldKeepSession() {
		String keepSession = mHttpRequest.getHeader("x-keep-session");
		if (keepSession != null) {
			return true;
		}

		if (mHttpRequest.isRequestedSessionIdFromCookie()) {
			return true;
		}

		return false;
	}

	/**
	 * Converts a string to a date object.
	 * 
	 * @param pDateAsString
	 *            a String instance representing string format of the data (for example, 2016-05-15T22:15:55+02:00).
	 * @return a Date instance.
	 * @throws FlexCheckedException
	 *             if string date could not be converted to a Date object.
	 */
	public Date convertStringToDate(String pDateAsString) throws FlexCheckedException {
		String methodName = "convertStringToDate";
		LOG.logFinestEntering(methodName, pDateAsString);
		Date date = FlexDateTimeUtils.stringToDate(pDateAsString, "yyyy-MM-dd'T'HH:mm:ssXXX", TimeZone.getDefault());
		LOG.logFinestExiting(methodName, date);
		return date;
	}
	
	/**
	 * Clears the session and logouts user in case of invalid login.
	 */
	protected void clearSessionAndLogout() {
		String methodName = "clearSessionAndLogout";

		Subject subject = SecurityUtils.getSubject();

		LOG.logInfo(methodName, "Invalid login detected {0}, perform logout.", subject);
		subject.logout();

		HttpSession session = mHttpRequest.getSession(false);
		if (session != null) {
			LOG.logInfo(methodName, "Invalidating HTTP session.");
			session.invalidate();
		}
	}

	/**
	 * Throws a NotFoundException with an appropriate HTTP Response code and an error message.
	 *
	 * @param pErrorResponse
	 *            a {@link RestErrorResponse} instance containing the error whose message becomes the response body.
	 * @throws NotFoundException
	 *             an instance of WebApplicationException with the appropriate Response depicting an error.
	 */
	public void throwNotFound(RestErrorResponse pErrorResponse) throws NotFoundException {
		if (FlexCommonUtils.isEmpty(pErrorResponse.getErrorMessage())) {
			pErrorResponse.setErrorMessage(mHttpRequest.getRequestURI() + " not found.");
		}

		throw new NotFoundException(Response.status(Status.NOT_FOUND).entity(pErrorResponse.getErrorMessage()).type(MediaType.APPLICATION_JSON)
				.build());
	}

	/**
	 * Throws a NotFoundException with an appropriate HTTP Response code and an error message.
	 * 
	 * @param pObjectType
	 *            a type name of an object that is not found.
	 * @param pId
	 *            a Long type object id that is not found.
	 * @throws NotFoundException
	 *             an instance of WebApplicationException with the appropriate Response depicting an error.
	 */
	public void throwNotFound(String pObjectType, Long pId) throws NotFoundException {
		RestErrorResponse errorResponse = new RestErrorResponse(pObjectType + " not found: " + pId);
		throwNotFound(errorResponse);
	}

	/**
	 * Throws a NotFoundException with an appropriate HTTP Response code and an error message.
	 * 
	 * @param pObjectType
	 *            a type name of an object that is not found.
	 * @param pName
	 *            a String type object name that is not found.
	 * @throws NotFoundException
	 *             an instance of WebApplicationException with the appropriate Response depicting an error.
	 */
	public void throwNotFound(String pObjectType, String pName) throws NotFoundException {
		RestErrorResponse errorResponse = new RestErrorResponse(pObjectType + " not found: " + pName);
		throwNotFound(errorResponse);
	}

	protected String getUserName() {
		return FlexShiroSubjectUtils.getLowerCaseUserName();
	}

	protected Response setupAndInvokeWithErrorHandling(Supplier<Response> responseGenerator, String methodName) {
		Response response = null;
		boolean cleanupAfterStream = false;
		try {
			setup();

			response = responseGenerator.get();
			if (response != null && response.hasEntity() && response.getEntity() instanceof StreamingOutput) {
				StreamingOutput body = (StreamingOutput) response.getEntity();
				response = Response.fromResponse(response)
						.entity(withCleanupAfterStream(body))
						.build();

				cleanupAfterStream = true;
			}
		} catch (Exception e) {
			response = handleException(e, methodName);
			return response;
		} finally {
			if (!cleanupAfterStream) {
				cleanup();
			}
		}

		return response;
	}

	protected final StreamingOutput withCleanupAfterStream(StreamingOutput body) {
		return os -> {
			try {
				body.write(os);
			} catch (FlexRowNotFoundException rowEx) {
				RestErrorResponse errorResponse = new RestErrorResponse(rowEx.getMessage());
				errorResponse.setErrorMessage(rowEx.getPlainMessage());
				errorResponse.setErrorAttributeName(rowEx.getErrorAttributeName());
				throwNotFound(errorResponse);
			} finally {
				cleanup();
			}
		};
	}
	
	public void restAPILogout() {
		String methodName = "logout";

		LOG.logFinestEntering(methodName);

		Subject subject = SecurityUtils.getSubject();
		subject.logout();

		LOG.logFinestExiting(methodName);
	}

	/**
	 * Helper method to verify that only internal user can access this {@link FlexRESTAPI}.
	 * If the user in FlexContext is not the internal user, an exception is thrown.
	 */
	protected void assertInternalUser() {
		UserAPI userAPI = new UserAPI();
		long internalUserId = userAPI.getInternalUserId();
		if (internalUserId != FlexContext.singleton().getUserProfile().getUserInternalId()) {
			throw new WebApplicationException(Response.status(Response.Status.UNAUTHORIZED).build());
		}
	}
}
