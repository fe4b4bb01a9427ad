package jaltenix.ff.common.core.rest;

import javax.ws.rs.core.Response;

/**
 * The answer to a {@link FlexRESTClient} call; the body is read once, as text.
 */
public class FlexRESTClientResponse {
    private final Response mResponse;
    private final String mResponseString;

    FlexRESTClientResponse(Response pResponse) {
        mResponse = pResponse;
        mResponseString = pResponse.hasEntity() ? pResponse.readEntity(String.class) : "";
    }

    public int getResponseCode() {
        return mResponse.getStatus();
    }

    public String getResponseString() {
        return mResponseString;
    }

    public Response getResponse() {
        return mResponse;
    }
}
