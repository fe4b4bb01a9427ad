/*
 * Holds the inputs for the OAuth JWT assertion grant: a private key and certificate that sign a
 * user assertion, plus the client and scope settings inherited from OAuthInput. validate runs the
 * inherited checks first, then requires the private key and then the certificate, and throws on
 * the first empty one.
 */
package jaltenix.ffi.auth;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class OAuthJWTAssertionInput extends OAuthInput {
    private static final long serialVersionUID = 8481097156005307966L;
    private String mPrivateKey;
    private String mPrivateKeyPassword;
    private String mCertificate;
    private String mIssuer;

    public OAuthJWTAssertionInput() {
        super(AuthenticationType.OAuthJWTAssertion);
    }

    @Override
    public void validate() {
        // The password and issuer are not required here; when the issuer is empty, the assertion
        // builder falls back to a fixed default issuer.
        super.validate();
        if (FlexCommonUtils.isEmpty(mPrivateKey)) {
            throw new FlexRuntimeException("Missing required input [Private Key].");
        }
        if (FlexCommonUtils.isEmpty(mCertificate)) {
            throw new FlexRuntimeException("Missing required input [Certificate].");
        }
    }

    public String getCertificate() {
        return mCertificate;
    }

    public void setCertificate(String pCertificate) {
        this.mCertificate = pCertificate;
    }

    public String getPrivateKeyPassword() {
        return mPrivateKeyPassword;
    }

    public void setPrivateKeyPassword(String pPrivateKeyPassword) {
        this.mPrivateKeyPassword = pPrivateKeyPassword;
    }

    public String getPrivateKey() {
        return mPrivateKey;
    }

    public void setPrivateKey(String pPrivateKey) {
        this.mPrivateKey = pPrivateKey;
    }

    public String getIssuer() {
        return mIssuer;
    }

    public void setIssuer(String pIssuer) {
        this.mIssuer = pIssuer;
    }
}
