/*
 * Adds the user's password to the OAuth inputs for the resource owner type. validate checks it
 * last, so an input missing both client id and password reports the client id.
 */
package jaltenix.ffi.auth;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * Input for the OAuth resource owner password grant: the user's password is required too.
 */
public class OAuthResourceOwnerInput extends OAuthInput {
    private static final long serialVersionUID = 1L;
    private String mPassword;

    public OAuthResourceOwnerInput() {
        super(AuthenticationType.OAuthResourceOwner);
    }

    @Override
    public void validate() {
        super.validate();
        if (FlexCommonUtils.isEmpty(mPassword)) {
            throw new FlexRuntimeException("Missing required input [Password].");
        }
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String pPassword) {
        this.mPassword = pPassword;
    }
}
