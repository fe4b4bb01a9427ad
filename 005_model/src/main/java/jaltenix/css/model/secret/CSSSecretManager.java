package jaltenix.css.model.secret;

import jaltenix.core.credential.cache.CredentialCache;
import jaltenix.core.services.secret.Secret;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

/**
 * The secrets of the credentials environment properties and endpoints refer to.
 */
public class CSSSecretManager
{
    /**
     * The secret of the credential pCredentialId.
     */
    public Secret getSecret(Long pCredentialId) throws FlexCheckedException
    {
        return CredentialCache.singleton().getSecret(pCredentialId);
    }
}
