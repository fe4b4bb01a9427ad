/*
 * Holds the inputs for API authentication, where a JWT is signed locally with a private key and
 * certificate instead of being requested with a password. validate runs the base username check
 * first, then requires the issuer, private key and certificate in that order, and throws on the
 * first one that is empty. The private key password is never checked, so it may stay unset.
 */
package jaltenix.ffi.auth;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class ApiAuthenticationInput extends AuthenticationInput {
    private static final long serialVersionUID = 1L;
    /**
     * Used as the JWT iss claim when the token is signed; build fills it from the _TRUSTED_ISSUER
     * property, not from _ISSUER.
     */
    private String mIssuer;
    private String mPrivateKey;
    private String mPrivateKeyPassword;
    private String mCertificate;

    public ApiAuthenticationInput() {
        super(AuthenticationType.ApiAuthentication);
    }

    @Override
    public void validate() {
        super.validate();

        // Checked after super.validate(), so a missing username is reported before a missing
        // issuer.
        if (FlexCommonUtils.isEmpty(mIssuer)) {
            throw new FlexRuntimeException("Missing required input [Trusted Issuer].");
        }

        if (FlexCommonUtils.isEmpty(mPrivateKey)) {
            throw new FlexRuntimeException("Missing required input [Private Key].");
        }

        if (FlexCommonUtils.isEmpty(mCertificate)) {
            throw new FlexRuntimeException("Missing required input [Certificate].");
        }
    }

    public String getIssuer() {
        return mIssuer;
    }

    public void setIssuer(String pIssuer) {
        this.mIssuer = pIssuer;
    }

    public String getPrivateKey() {
        return mPrivateKey;
    }

    public void setPrivateKey(String pPrivateKey) {
        this.mPrivateKey = pPrivateKey;
    }

    public String getPrivateKeyPassword() {
        return mPrivateKeyPassword;
    }

    public void setPrivateKeyPassword(String pPrivateKeyPassword) {
        this.mPrivateKeyPassword = pPrivateKeyPassword;
    }

    public String getCertificate() {
        return mCertificate;
    }

    public void setCertificate(String pCertificate) {
        this.mCertificate = pCertificate;
    }
}
