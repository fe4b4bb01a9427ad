/*
 * Abstract base for OAuth inputs, holding client id, client secret and audience scope. validate
 * runs the AuthenticationInput checks, then requires the three values in that order, throwing
 * FlexRuntimeException on the first one FlexCommonUtils.isEmpty reports empty. Subclasses add
 * their own checks after calling super.validate, as OAuthResourceOwnerInput does with the
 * password.
 */
package jaltenix.ffi.auth;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * Base of the OAuth inputs: the client credentials and the audience scope sent to the token
 * endpoint are required.
 */
public abstract class OAuthInput extends AuthenticationInput {
    private static final long serialVersionUID = 1L;
    private String mClientId;
    private String mClientSecret;
    private String mAudienceScope;

    /**
     * Each subclass passes its own AuthenticationType, for example OAuthResourceOwner.
     */
    public OAuthInput(AuthenticationType pAuthenticationType) {
        super(pAuthenticationType);
    }

    @Override
    public void validate() {
        super.validate();
        // Checking stops at the first failure: with both id and secret empty, only "Client Id"
        // appears in the message.
        if (FlexCommonUtils.isEmpty(mClientId)) {
            throw new FlexRuntimeException("Missing required input [Client Id].");
        }
        if (FlexCommonUtils.isEmpty(mClientSecret)) {
            throw new FlexRuntimeException("Missing required input [Client Secret].");
        }
        if (FlexCommonUtils.isEmpty(mAudienceScope)) {
            throw new FlexRuntimeException("Missing required input [Scope].");
        }
    }

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String pClientId) {
        this.mClientId = pClientId;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public void setClientSecret(String pClientSecret) {
        this.mClientSecret = pClientSecret;
    }

    public String getAudienceScope() {
        return mAudienceScope;
    }

    public void setAudienceScope(String pAudienceScope) {
        this.mAudienceScope = pAudienceScope;
    }
}
