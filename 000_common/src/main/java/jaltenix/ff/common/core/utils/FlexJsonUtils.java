/*
 * Turns JSON text into an org.json JSONObject. The text is given either directly or as a REST
 * response, whose body string goes to the String overload.
 */
package jaltenix.ff.common.core.utils;

import jaltenix.ff.common.core.rest.FlexRESTClientResponse;

import org.json.JSONObject;

/**
 * Parses JSON objects.
 */
public final class FlexJsonUtils {

    private FlexJsonUtils() {
    }

    public static JSONObject getJSON(String pJson) {
        return new JSONObject(pJson);
    }

    public static JSONObject getJSON(FlexRESTClientResponse pResponse) {
        return getJSON(pResponse.getResponseString());
    }
}
