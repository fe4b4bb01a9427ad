package jaltenix.core.ui.filters;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.filter.authc.UserFilter;
import org.apache.shiro.web.util.WebUtils;

/**
 * The Shiro "user" filter: a REST call without a known user is answered 401, other requests are
 * redirected to the login page as Shiro's UserFilter does.
 */
public class FlexShiroUserFilter extends UserFilter {

    @Override
    protected boolean onAccessDenied(ServletRequest pRequest, ServletResponse pResponse) throws Exception {
        if (WebUtils.getPathWithinApplication(WebUtils.toHttp(pRequest)).startsWith("/rest/")) {
            WebUtils.toHttp(pResponse).sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return false;
        }
        return super.onAccessDenied(pRequest, pResponse);
    }
}
