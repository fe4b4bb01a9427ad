package jaltenix.core.ui.filters;

import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sets cache headers: long-lived caching for Nuxt assets and no caching
 * for the UI index page.
 */
public class NoCacheFilter implements Filter {

	private static final String CLZ_NAM = NoCacheFilter.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
			
	private static final String NUXT_ASSET_PATH = "/next/_nuxt/"; //$NON-NLS-1$

	// 1 year
	private static final int ONE_YEAR_SECONDS = 60 * 60 * 24 * 365;

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		
		HttpServletRequest req = (HttpServletRequest) request;
		String location = req.getRequestURI();
		HttpServletResponse resp = (HttpServletResponse) response;
	
		// avoid hard-coding the context root and use the configured one instead
		String uiContext = '/' + FlexSettingsProviderFactory.getInstance().getApplicationContextRoot() + "/next"; //$NON-NLS-1$

		if (location.contains(NUXT_ASSET_PATH)) {
			LOG.logFinest("doFilter", "Setting forever cache on {0}", new Object[] {location}); //$NON-NLS-1$ //$NON-NLS-2$
			resp.setHeader("Cache-Control", "public, max-age=" + ONE_YEAR_SECONDS + ", immutable");  //$NON-NLS-1$//$NON-NLS-2$
										
		} else if ( (uiContext + "/index.html").equals(location) //$NON-NLS-1$
				|| (uiContext + "/").equals(location) //$NON-NLS-1$
				) {
			LOG.logFinest("doFilter", "Setting no cache on {0}", new Object[] {location}); //$NON-NLS-1$ //$NON-NLS-2$
			// Set no cache on index
			resp.setHeader("Expires", "0");
			resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
			resp.setHeader("Pragma","no-cache");
		}
		chain.doFilter(request, response);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig pFilterConfig) throws ServletException {
		// no implementation
		
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	@Override
	public void destroy() {
		// no implementation
		
	}

}
