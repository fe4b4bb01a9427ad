/*
 * Runs security API calls on one shared scaling thread pool and wraps specific user,
 * login-attempt, token, realm and server-registry operations around it. invoke and consume submit
 * a GenericCall and block on its Future, while consumeBackground submits and returns at once;
 * failures in either path go to the inherited handleException. The same pool hosts three
 * background bots, submitted by startup and told to stop by shutdown. Password reset requests are
 * forwarded to the FD application owner when running elsewhere, or sent locally in the background
 * when running as FD.
 */
package jaltenix.core.security.api.internal;

import jaltenix.core.dataaccess.api.internal.AbstractAPIExecutor;
import jaltenix.core.dataaccess.api.internal.GenericCall;
import jaltenix.core.dataaccess.api.internal.ScalingThreadPoolExecutor;
import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.security.FlexHttpURLConnection;
import jaltenix.core.security.api.FlexAppCallAPI;
import jaltenix.core.security.api.FlexServerRegistryAPI;
import jaltenix.core.security.api.RealmsAPI;
import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.api.UserLoginAttemptsAPI;
import jaltenix.core.security.api.UserTokenAPI;
import jaltenix.core.security.enums.LoginStatusEnum;
import jaltenix.core.security.jdbc.generated.queries.user.FlxUserByUserTokenQueryResultRow;
import jaltenix.core.security.pojo.FlxRealmDataObject;
import jaltenix.core.security.pojo.FlxServerRegistryDataObject;
import jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject;
import jaltenix.core.security.pojo.InternalUserTokenKeyDataObject;
import jaltenix.core.security.pojo.SecureStringDataObject;
import jaltenix.core.security.pojo.UserAccountStatus;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexThreadFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Object used to access Core Security Services REST API.
 */
public class FlexCoreSecurityServicesAPIExecutor extends AbstractAPIExecutor {

    /** macro variable representing the fully qualified class name. */
    private static final String CLZ_NAM = FlexCoreSecurityServicesAPIExecutor.class.getName();

    /** logger object that is used for this class. */
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Created eagerly when the class loads, so the pool exists before startup is called and every
     * caller shares it.
     */
    private static final FlexCoreSecurityServicesAPIExecutor sSingleton = new FlexCoreSecurityServicesAPIExecutor();

    private final ExecutorService mService;

    /** Constructor */
    private FlexCoreSecurityServicesAPIExecutor() {
        // The pool grows from 1 to at most 25 threads, with a 15 minute keep-alive; the three bots
        // submitted by startup occupy pool threads for as long as they run, leaving the rest for
        // API calls.
        mService = ScalingThreadPoolExecutor.newScalingThreadPool(1, 25, 15L, TimeUnit.MINUTES,
                new FlexThreadFactory("SecurityAPICall", true));
    }

    /**
     * Returns singleton for this class.
     * @return The singleton for this class.
     */
    public static FlexCoreSecurityServicesAPIExecutor singleton() {
        return sSingleton;
    }


    /**
     * Startup background threads.
     */
    public void startup() {
        final String methodName = "startup";
        LOG.logInfoEntering(methodName);
        mService.submit(HeartBeatBot.singleton());
        mService.submit(ExpiredTokenPurgeBot.singleton());
        mService.submit(InactivateUserPurgeBot.singleton());
        LOG.logInfoExiting(methodName);
    }

    /**
     * Shutdown background threads.
     */
    public void shutdown() {
        final String methodName = "shutdown";
        LOG.logInfoEntering(methodName);
        // Only the bots are signalled here; the executor itself is not shut down by this method.
        HeartBeatBot.singleton().stop();
        ExpiredTokenPurgeBot.singleton().stop();
        InactivateUserPurgeBot.singleton().stop();
        LOG.logInfoExiting(methodName);
    }

    @SuppressWarnings("unused")
	public <T, C> T invoke(final Class<C> pAPIClazz, final Function<C,T> pGetter) {
        final String methodName = "invoke";
        LOG.logFinestEntering(methodName, pAPIClazz, pGetter);

        T result = null;
        
        final GenericCall<T, C> call = new GenericCall<>(pAPIClazz, pGetter);

        try {
            // The caller blocks until the call finishes; an exception thrown inside the call
            // arrives wrapped in an ExecutionException, and an interrupt while waiting is caught
            // the same way, so if handleException returns normally the result stays null.
            final Future<T> future = mService.submit(call);
            result = future.get();
        } catch (final Exception e) {
            handleException(e);
        }

        LOG.logFinestExiting(methodName, result);
        return result;
    }

    @SuppressWarnings("unused")
	public <C> void consumeBackground(final Class<C> pAPIClazz, final Consumer<C> pGetter) {
        final String methodName = "consumeBackground";
        LOG.logFinestEntering(methodName, pAPIClazz, pGetter);

        final GenericCall<Void, C> call = new GenericCall<>(pAPIClazz, pGetter);

        try {
            // Only a failure to submit reaches handleException; an exception thrown inside the
            // call is held in the discarded Future and never surfaces here.
            mService.submit(call);
        } catch (final Exception e) {
            handleException(e);
        }

        LOG.logFinestExiting(methodName);
    }

    /**
     * Execute a command that returns no value and wait for it to finish.
     *
     * @param <C> API type
     * @param pAPIClazz     The API class
     * @param pGetter       A consumer to run against the API.
     */
    @SuppressWarnings({"unused", "Sonar_UnusedPrivateMethod"})
    public <C> void consume(final Class<C> pAPIClazz, final Consumer<C> pGetter) {
        final String methodName = "consume";
        LOG.logFinestEntering(methodName, pAPIClazz, pGetter);

        final GenericCall<Void, ?> call = new GenericCall<>(pAPIClazz, pGetter);

        try {
            // Waiting on the Future makes the caller see the call's failure through
            // handleException, unlike consumeBackground.
            final Future<Void> future = mService.submit(call);
            future.get();
        } catch (final Exception e) {
            handleException(e);
        }

        LOG.logFinestExiting(methodName);
    }

    /**
     * Call FlexDeploy to send an email for reset password request.
     * @param pUsername The user name
     */
    public void requestPasswordReset(final String pUsername) {
        final String methodName = "requestPasswordReset";
        LOG.logInfoEntering(methodName, pUsername);
        // When not running as FD, the request goes to the FD server at
        // /rest/core/user/requestpasswordreset/<owner>/<user>, with processRequestPasswordReset
        // driving the connection.
        if (FlexSettingsProviderFactory.getInstance().getApplicationOwner() != ApplicationOwnerEnum.FD) {
            LOG.logInfo(methodName, "Call FlexDeploy to send password reset email.");
            final FlexAppCallAPI flexAppCallAPI = new FlexAppCallAPI();
            flexAppCallAPI.makeSystemAppCall(ApplicationOwnerEnum.FD, "/rest/core/user/requestpasswordreset/"
                            + FlexSettingsProviderFactory.getInstance().getApplicationOwner().name() + "/" + pUsername,
                    null, FlexCoreSecurityServicesAPIExecutor::processRequestPasswordReset);
        } else {
            LOG.logInfo(methodName, "Running in FlexDeploy, invoke API to send password reset email.");
            // The base URL check runs before the email check, so with both missing the caller sees
            // FSEC-41104 first; either failure throws before any work is queued.
            if (!FlexSettingsProviderFactory.getInstance().isServerBaseURLConfigured()) {
                throw new FlexValidationException("FSEC-41104");
            }
            if (!FlexSettingsProviderFactory.getInstance().isOutgoingEmailConfigurationValid()) {
                throw new FlexValidationException("FSEC-41101");
            }
            // The URL is built on the calling thread so the background lambda captures a finished
            // string.
            final String finalUrl = getFlexDeployURLWithAppContext();
            // Runs in the background, so this method returns before the email is sent and errors
            // inside the call are not reported to the caller.
            consumeBackground(UserAPI.class, t->t.requestPasswordReset(pUsername, finalUrl));
        }
        LOG.logInfoExiting(methodName);
    }

    /**
     * Process remote call.
     * @param pFlexHttpURLConnection The connection
     * @return null
     */
    private static Object processRequestPasswordReset(final FlexHttpURLConnection pFlexHttpURLConnection) {
        try {
            // The request is sent as DELETE; a non-200 status and an IOException are both only
            // logged, and the method always returns null.
            pFlexHttpURLConnection.setRequestMethod(FlexHttpURLConnection.REST_METHOD.DELETE);
            pFlexHttpURLConnection.connect();
            if (pFlexHttpURLConnection.getResponseCode() != 200) {
                LOG.logWarning("processRequestPasswordReset", "Unable to send password reset request on remote "
                        + "server.");
            }
        } catch (final IOException e) {
            LOG.logWarning("processRequestPasswordReset", e, "Failed to send password reset request " +
                    "on remote server.");
        }
        return null;
    }

    /**
     * Return FlexDeploy URL with application context.
     * @return The FlexDeploy URL with application context.
     */
    @NotNull
    private static String getFlexDeployURLWithAppContext() {
        String url = FlexSettingsProviderFactory.getInstance().getServerBaseURL();
        if (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        url = url + "/" + FlexSettingsProviderFactory.getInstance().getApplicationContextRoot();
        return url;
    }

    public void updateLastLoginTime(final String pUserName) {
        // A null or empty name skips the call entirely, here and in the other user-name wrappers
        // below.
        if (FlexCommonUtils.isNotEmpty(pUserName)) {
            consume(UserAPI.class, t->t.updateLastLoginTime(pUserName));
        }
    }

    public void recordLoginAttempt(final FlxUserLoginAttemptsDataObject pPojo, final String pRealmName) {

        try {
            // Every attempt is recorded except non-failed ones for "flex_internal_user" (matched
            // ignoring case); a failed attempt for that user is still recorded.
            if (pPojo != null && (!"flex_internal_user".equalsIgnoreCase(pPojo.getUserName()) ||
                        LoginStatusEnum.FAILED == pPojo.getStatus())) {
                consume(UserLoginAttemptsAPI.class, t->t.recordLoginAttempt(pPojo, pRealmName));
            }
        } catch (final Exception e) {
            // Any exception from consume, including one rethrown by handleException, is logged and
            // swallowed so recording never breaks the login flow.
            LOG.logWarning("recordLoginAttempt", "Ignoring error while recording login attempt {0}. Exception - {1}",
                    pPojo, e);
        }
    }

    public void updateLastAccessedOnTimeAndOrigin(final String pUserName, final String pOrigin,
                                                  final String pTokenHash) {
        if (FlexCommonUtils.isNotEmpty(pUserName)) {
            consume(UserTokenAPI.class, t->t.updateLastAccessedOnTimeAndOrigin(pUserName, pOrigin, pTokenHash));
        }
    }

    public void syncExtGroups(final String pUserName, final Collection<String> pExtGroups) {
        if (FlexCommonUtils.isNotEmpty(pUserName)) {
            // Copying into a fresh list turns a null collection into an empty one and gives the
            // lambda its own list.
            final List<String> extGroups = new ArrayList<>();
            if (pExtGroups != null) {
                extGroups.addAll(pExtGroups);
            }
            consume(UserAPI.class, t->t.syncExtGroups(pUserName, extGroups));
        }
    }

    public List<String> getValidSyncedExtGroupNames(final String pUserName) {
        // An empty name yields an empty list; otherwise the result is whatever invoke returns,
        // which is null if handleException returns normally.
        List<String> groupNames = new ArrayList<>();
        if (FlexCommonUtils.isNotEmpty(pUserName)) {
            groupNames = invoke(UserAPI.class, t->t.getValidSyncedExtGroupNames(pUserName));
        }
        return groupNames;
    }

    public void resetFailAttemptsAndLastFailedLoginTime(final String pUserName) {
        if (FlexCommonUtils.isNotEmpty(pUserName)) {
            consume(UserAPI.class, t->t.resetFailAttemptsAndLastFailedLoginTime(pUserName));
        }
    }

    public UserAccountStatus increaseFailAttemptsAndReturnTotalFailedAttempts(final String pUserName) {
        // Stays null when the name is empty, so callers must handle a null status.
        UserAccountStatus usrAccStatus = null;
        if (FlexCommonUtils.isNotEmpty(pUserName)) {
            usrAccStatus = invoke(UserAPI.class, t->t.increaseFailAttemptsAndReturnTotalFailedAttempts(pUserName));
        }
        return usrAccStatus;
    }

    public FlxUserByUserTokenQueryResultRow getUserDetailByToken(final String pUserNameOrToken, final String pCredentialsOrToken) {
        // Unlike the user-name wrappers, no empty check is made; both arguments pass straight to
        // UserTokenAPI.
        return invoke(UserTokenAPI.class, t->t.getUserDetailByToken(pUserNameOrToken, pCredentialsOrToken));
    }

    @SuppressWarnings("Sonar_UnusedPrivateMethod")
    public List<FlxRealmDataObject> getAllRealms() {
        return invoke(RealmsAPI.class, RealmsAPI::getAllRealms);
    }

    public SecureStringDataObject loadToken(final InternalUserTokenKeyDataObject pKey) {
        return invoke(UserTokenAPI.class, t->t.loadToken(pKey));
    }

    public String getBaseUrlForApplicationOwner(final ApplicationOwnerEnum appOwner) {
    	// Uses the uncached registry lookup on every call.
    	return invoke(FlexServerRegistryAPI.class, t->t.getBaseUrlForApplicationOwnerUncached(appOwner));
    }

    public List<FlxServerRegistryDataObject> getServerRegistryUncached() {
    	return invoke(FlexServerRegistryAPI.class, t->t.getServerRegistryUncached());
    }

}
