package jaltenix.core.security.cache;

import jaltenix.core.security.FlexHttpURLConnection;
import jaltenix.core.security.api.FlexAppCallAPI;
import jaltenix.core.security.api.FlexServerRegistryAPI;
import jaltenix.core.security.pojo.FlxServerRegistryDataObject;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.IOException;
import java.util.List;

/**
 * Helper functions for handling server registry data.
 *
 */
public class ServerRegistryUtil {
    /** macro variable representing the fully qualified class name. */
    private static final String CLZ_NAM = ServerRegistryUtil.class.getName();
    /** logger object that is used for this class. */
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * constructor method for this class.
     */
    private ServerRegistryUtil() {
        /* empty method, do nothing. */
    }

    /**
     * Sends a DELETE request for the given REST path to all other application owners in the server registry.
     * @param pathSuffix The REST path below "/rest/"
     */
    public static void makeRemoteCall(String pathSuffix) {
        final String methodName = "makeRemoteCall";

        // Call all the other application owners in the server registry.
        while (pathSuffix.startsWith("/")) {
            pathSuffix = pathSuffix.substring(1);
        }
        pathSuffix = "/rest/"+ pathSuffix;
        try {
            // If the registry cannot be loaded, the failure is logged and no server is called.
            final List<FlxServerRegistryDataObject> registry = new FlexServerRegistryAPI().getServerRegistry();
            for (final FlxServerRegistryDataObject obj : registry) {
                // Skips entries for this server's own application owner, so the local server is
                // never called back.
                if (obj.getApplicationOwner() != FlexSettingsProviderFactory.getInstance().getApplicationOwner()) {
                    final FlexAppCallAPI flexAppCallAPI = new FlexAppCallAPI();
                    // A non-200 reply or an IOException is logged inside processRemoteCall and
                    // does not stop the loop. An exception thrown out of makeSystemAppCall ends
                    // the loop, and later owners are not called.
                    flexAppCallAPI.makeSystemAppCall(obj.getApplicationOwner(), pathSuffix, null,
                            ServerRegistryUtil::processRemoteCall);
                }
            }
        } catch (final Exception e) {
            LOG.logWarning(methodName, e, "Unable to clear remote caches.");
        }
    }

    /**
     * Process remote call. Sends a DELETE request and logs a warning on failure.
     * @param pFlexHttpURLConnection The connection
     * @return null
     */
    private static Object processRemoteCall(final FlexHttpURLConnection pFlexHttpURLConnection) {
        try {
            pFlexHttpURLConnection.setRequestMethod(FlexHttpURLConnection.REST_METHOD.DELETE);
            pFlexHttpURLConnection.connect();
            // Only 200 counts as success; any other status is only logged.
            if (pFlexHttpURLConnection.getResponseCode() != 200) {
                LOG.logWarning("processRemoteCall", "unable to perform call on remote server.");
            }
        } catch (final IOException e) {
            LOG.logWarning("processRemoteCall", e, "unable to perform call on remote server.");
        }
        return null;
    }
}
