package jaltenix.core.security.shiro.extension;

import jaltenix.core.services.settings.FlexSettingsProviderFactory;

import org.apache.shiro.web.mgt.CookieRememberMeManager;

/**
 * Remember-me cookies encrypted with the application's own key (from the settings provider).
 */
public class ExtCookieRememberMeManager extends CookieRememberMeManager
{
    public ExtCookieRememberMeManager()
    {
        super();
        setCipherKey(FlexSettingsProviderFactory.getInstance().getRememberMeCookieCipherKey());
    }
}
