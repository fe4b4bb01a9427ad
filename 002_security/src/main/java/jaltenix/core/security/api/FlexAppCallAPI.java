/*
 * Builds a URL from the target application's base URL in the server registry, a path and encoded
 * query parameters, opens it with Basic authentication as the internal user and passes the
 * connection to a caller's handler, which sets the method, sends and reads. The two public methods
 * differ only in whether the current user's name goes along in the CONTEXT_USER_NAME header. The
 * handler's result is returned, an IOException becomes FlexAppConnectException for the target
 * owner, and the connection is disconnected on every path, so the handler must read all it needs
 * before returning.
 */
package jaltenix.core.security.api;

import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.FlexHttpURLConnection;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.exceptions.FlexAppConnectException;
import jaltenix.core.security.pojo.InternalUserTokenKeyDataObject;
import jaltenix.core.security.pojo.SecureStringDataObject;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Calls another application of the server registry as the internal user.
 */
public class FlexAppCallAPI
{
    private static final String CLZ_NAM = FlexAppCallAPI.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Works on the open connection and returns the call's result.
     */
    @FunctionalInterface
    public interface AppCallHandler<T>
    {
        T handle(FlexHttpURLConnection pConnection) throws IOException;
    }

    /**
     * Opens base URL of pApplicationOwner + pPath (+ pQueryParameters), authenticated with the
     * internal user's API token, and hands it to pHandler.
     */
    public <T> T makeSystemAppCall(ApplicationOwnerEnum pApplicationOwner, String pPath, Map<String, String> pQueryParameters,
                                   AppCallHandler<T> pHandler)
    {
        return makeAppCall("makeSystemAppCall", null, pApplicationOwner, pPath, pQueryParameters, pHandler);
    }

    /**
     * Like makeSystemAppCall, but the called application acts as the current user (header
     * CONTEXT_USER_NAME).
     */
    public <T> T makeUserContextAppCall(ApplicationOwnerEnum pApplicationOwner, String pPath, Map<String, String> pQueryParameters,
                                        AppCallHandler<T> pHandler)
    {
        // The current user is read from FlexContext when the call is made, so a user profile must
        // be set there.
        return makeAppCall("makeUserContextAppCall", FlexContext.singleton().getUserProfile().getUserName(), pApplicationOwner, pPath,
                           pQueryParameters, pHandler);
    }

    private <T> T makeAppCall(String pMethodName, String pContextUserName, ApplicationOwnerEnum pApplicationOwner, String pPath,
                              Map<String, String> pQueryParameters, AppCallHandler<T> pHandler)
    {
        final String methodName = pMethodName;
        LOG.logFinerEntering(methodName, pApplicationOwner, pPath);
        String baseUrl = new FlexServerRegistryAPI().getBaseUrlForApplicationOwner(pApplicationOwner);
        // Exactly one slash joins base and path: one trailing slash is cut and a missing leading
        // slash added. Example: base 'a/b/' and path 'c' give 'a/b/c'.
        StringBuilder url = new StringBuilder(baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl)
            .append(pPath.startsWith("/") ? pPath : "/" + pPath);
        if (pQueryParameters != null && !pQueryParameters.isEmpty())
        {
            char separator = '?';
            for (Map.Entry<String, String> entry : pQueryParameters.entrySet())
            {
                // Keys and values are form-encoded in UTF-8, so an entry q = 'a b' appends
                // '?q=a+b'; later entries use '&' in the map's iteration order. Keys and values
                // must not be null.
                url.append(separator).append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
                separator = '&';
            }
        }
        // The token is keyed by this application's own owner, not the target's, and is loaded
        // before the try, so its failures are not turned into FlexAppConnectException.
        SecureStringDataObject token = FlexCoreSecurityServicesAPIExecutor.singleton()
            .loadToken(new InternalUserTokenKeyDataObject(FlexSettingsProviderFactory.getInstance().getApplicationOwner()));
        FlexHttpURLConnection connection = null;
        try
        {
            connection = new FlexHttpURLConnection(new URL(url.toString()));
            // The Basic credentials are the internal user name and the token joined by a colon,
            // Base64-encoded from their UTF-8 bytes.
            String credentials = FlexCoreSecurityServicesConstants.FLEX_INTERNAL_USER_NAME + ":" + token.getValue();
            connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            if (pContextUserName != null)
            {
                // the called application runs the request as this user (FlexRESTAPI.setup)
                connection.setRequestProperty("CONTEXT_USER_NAME", pContextUserName);
            }
            T result = pHandler.handle(connection);
            LOG.logFinerExiting(methodName, result);
            return result;
        }
        catch (IOException e)
        {
            // Also covers a malformed URL, since MalformedURLException is an IOException; only the
            // message is kept.
            throw new FlexAppConnectException(pApplicationOwner, e.getMessage());
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
}
