package jaltenix.core.ui.filters;

import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Tells the kinds of request the security filters treat apart: calls from the Next UI (pages under
 * /{ctx}/next/), websocket requests, and websocket requests carrying Basic credentials in the query
 * parameter {@code x}.
 */
public class FlexFilterUtils {

    private static final String WEBSOCKET_AUTH_PARAM = "x";

    private FlexFilterUtils() {
    }

    /**
     * @return true when the request comes from a page of the Next UI (its Referer lies under /{ctx}/next/)
     */
    public static boolean isCalledFromNextUI(ServletRequest pRequest) {
        String referer = ((HttpServletRequest) pRequest).getHeader("Referer");
        String uiPath = '/' + FlexSettingsProviderFactory.getInstance().getApplicationContextRoot() + "/next/";
        return FlexCommonUtils.isNotEmpty(referer) && referer.contains(uiPath);
    }

    /**
     * @return true for a websocket upgrade request
     */
    public static boolean isWebsocketRequest(ServletRequest pRequest) {
        return "websocket".equalsIgnoreCase(((HttpServletRequest) pRequest).getHeader("Upgrade"));
    }

    /**
     * @return true for a websocket request that carries its credentials in the query parameter x
     */
    public static boolean isWebsocketBasicRequest(ServletRequest pRequest) {
        return isWebsocketRequest(pRequest) && pRequest.getParameter(WEBSOCKET_AUTH_PARAM) != null;
    }
}
