/*
 * Adds a password to the basic authentication input; validate runs the base checks and then throws
 * FlexRuntimeException when FlexCommonUtils.isEmpty reports the password empty.
 */
package jaltenix.ffi.auth;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * Input for HTTP basic authentication: username and password.
 */
public class BasicAuthInput extends AuthenticationInput {
    private static final long serialVersionUID = 1L;
    private String mPassword;

    public BasicAuthInput() {
        super(AuthenticationType.BasicAuth);
    }

    @Override
    public void validate() {
        // The base checks run first, so their error is thrown before a missing password is ever
        // reported.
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
