package jaltenix.core.security.shiro.extension;

import org.apache.shiro.authc.pam.ModularRealmAuthenticator;

/**
 * The authenticator of the generated ini: tries the realms in order under the configured
 * strategy.
 */
public class FlexRealmAuthenticator extends ModularRealmAuthenticator
{
}
