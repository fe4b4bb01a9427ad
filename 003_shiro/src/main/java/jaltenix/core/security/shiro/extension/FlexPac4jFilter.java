package jaltenix.core.security.shiro.extension;

import org.pac4j.core.config.Config;
import org.pac4j.jee.filter.SecurityFilter;

import io.buji.pac4j.bridge.Pac4jShiroBridge;

/**
 * The SSO security filter (ssoFilter of the SSO realm configuration lines). A request without a
 * pac4j profile is sent to the identity provider of the configured clients. Its config is the one
 * the generated ini shares with callbackFilter, and it bridges that config to Shiro: profiles are
 * kept in the Shiro session and saving one logs the Shiro subject in through the SSO realm.
 */
public class FlexPac4jFilter extends SecurityFilter
{
    @Override
    public void setConfig(Config pConfig)
    {
        new Pac4jShiroBridge().setConfig(pConfig);
        super.setConfig(pConfig);
    }
}
