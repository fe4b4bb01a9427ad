/*
 * Parses a PEM certificate with the JDK X.509 CertificateFactory in the constructor, throwing
 * FlexRuntimeException if that fails. Thumbprints are computed on each call: the certificate's DER
 * encoding is hashed with the named digest and the result base64url-encoded without padding.
 */
package jaltenix.ffi.auth;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * An X.509 certificate given as PEM, with the thumbprints used in JWT headers (x5t, x5t#S256):
 * base64url, unpadded, of the SHA-1 and SHA-256 digests of the DER encoding.
 */
public class X509CertificateCredential {
    private final X509Certificate mCertificate;

    public X509CertificateCredential(String pPem) {
        try {
            mCertificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pPem.trim().getBytes(StandardCharsets.US_ASCII)));
        } catch (GeneralSecurityException e) {
            throw new FlexRuntimeException("Invalid certificate: " + e.getMessage(), e);
        }
    }

    public String getSha1Thumbprint() {
        return thumbprint("SHA-1");
    }

    public String getSha256Thumbprint() {
        return thumbprint("SHA-256");
    }

    private String thumbprint(String pAlgorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(pAlgorithm).digest(mCertificate.getEncoded());
            // Example: a SHA-1 digest of 20 bytes becomes 27 characters, with no '=' padding;
            // SHA-256 gives 32 bytes and 43 characters.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (GeneralSecurityException e) {
            throw new FlexRuntimeException("Unable to compute the " + pAlgorithm + " thumbprint", e);
        }
    }
}
