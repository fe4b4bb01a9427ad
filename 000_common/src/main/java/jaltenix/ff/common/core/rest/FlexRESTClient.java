package jaltenix.ff.common.core.rest;

import jaltenix.ff.common.core.exceptions.FlexRestException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

/**
 * A JAX-RS client for one URL. With response validation on (the default), a non-2xx answer fails
 * with {@link FlexRestException} unless its code was added with {@link #addOverrideCode}.
 */
public class FlexRESTClient {
    private static final String CLZ_NAM = FlexRESTClient.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final Set<Integer> mOverrideCodes = new HashSet<>();
    private String mUrl;
    private HttpAuthenticationFeature mAuthentication;
    private boolean mValidateResponse = true;

    /** Accepts this status code as an answer to inspect rather than a failure. */
    public void addOverrideCode(int pStatusCode) {
        mOverrideCodes.add(pStatusCode);
    }

    public FlexRESTClient url(String pUrl) {
        mUrl = pUrl;
        return this;
    }

    /** HTTP basic authentication, sent with the first request when pPreemptive, else only when challenged. */
    public FlexRESTClient basicauth(String pUser, String pPassword, boolean pPreemptive) {
        mAuthentication = pPreemptive ? HttpAuthenticationFeature.basic(pUser, pPassword)
                : HttpAuthenticationFeature.basicBuilder().nonPreemptive().credentials(pUser, pPassword).build();
        return this;
    }

    public FlexRESTClient setValidateResponse(boolean pValidateResponse) {
        mValidateResponse = pValidateResponse;
        return this;
    }

    public FlexRESTClientResponse post(Entity<?> pEntity) {
        final String methodName = "post";
        LOG.logFinerEntering(methodName, mUrl);
        Client client = ClientBuilder.newClient();
        try {
            if (mAuthentication != null) {
                client.register(mAuthentication);
            }
            FlexRESTClientResponse response = new FlexRESTClientResponse(client.target(mUrl).request().post(pEntity));
            int code = response.getResponseCode();
            if (mValidateResponse && response.getResponse().getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL
                    && !mOverrideCodes.contains(code)) {
                throw new FlexRestException(response.getResponse().getStatusInfo(),
                        "POST " + mUrl + " failed: " + response.getResponseString());
            }
            LOG.logFinerExiting(methodName, code);
            return response;
        } finally {
            client.close();
        }
    }
}
