/*
 * Tests OCIAuthentication.build on property maps. It covers a basic auth header, a Bearer JWT
 * signed with an encrypted private key and carrying the certificate thumbprint, and the refusal of
 * an unknown auth type. The key and certificate come from PEM resources next to this class.
 */
package jaltenix.ffi.auth.oci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ffi.auth.X509CertificateCredential;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OCIAuthenticationTest {

    @Test
    void basicAuthGivesBasicHeader() {
        Map<String, Serializable> props = new HashMap<>();
        // Basic auth is chosen from OCI_USER and OCI_PASSWORD alone, with no OCI_AUTHTYPE set.
        props.put("OCI_USER", "a");
        props.put("OCI_PASSWORD", "b");

        OCIAuthentication auth = OCIAuthentication.build("OCI", props);

        assertTrue(auth.isBasicAuth());
        assertEquals("Basic YTpi", auth.getAuthorizationHeader());
    }

    @Test
    void apiAuthenticationGivesSignedBearerJwt() throws Exception {
        String certificate = resource("cert.pem");
        Map<String, Serializable> props = new HashMap<>();
        props.put("OCI_AUTHTYPE", "ApiAuthentication");
        props.put("OCI_USERNAME", "api.user");
        props.put("OCI_TRUSTED_ISSUER", "my-issuer");
        // The key resource is encrypted PKCS#8, so this also exercises the passphrase path of
        // PrivateKeyCredential.
        props.put("OCI_PRIVATE_KEY", resource("key-encrypted.pem"));
        props.put("OCI_PRIVATE_KEY_PASSPHRASE", "secret");
        props.put("OCI_CERTIFICATE", certificate);

        String header = OCIAuthentication.build("OCI", props).getAuthorizationHeader();

        assertTrue(header.startsWith("Bearer "));
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificate.getBytes(StandardCharsets.US_ASCII)));
        // The signature is verified with the certificate's public key, so this passes only if the
        // key decrypted with "secret" pairs with cert.pem.
        Jws<Claims> jws = Jwts.parser().verifyWith(cert.getPublicKey()).build()
                .parseSignedClaims(header.substring("Bearer ".length()));
        // prn carries the user name and iss the trusted issuer; RS256 shows an RSA key signed the
        // token.
        assertEquals("api.user", jws.getPayload().get("prn"));
        assertEquals("my-issuer", jws.getPayload().getIssuer());
        assertEquals("RS256", jws.getHeader().getAlgorithm());
        // x5t must equal the SHA-1 thumbprint X509CertificateCredential computes from the same
        // PEM.
        assertEquals(new X509CertificateCredential(certificate).getSha1Thumbprint(), jws.getHeader().get("x5t"));
    }

    @Test
    void unknownAuthTypeIsRefused() {
        Map<String, Serializable> props = new HashMap<>();
        props.put("OCI_AUTHTYPE", "Kerberos");

        FlexRuntimeException e = assertThrows(FlexRuntimeException.class, () -> OCIAuthentication.build("OCI", props));
        // The message quotes the rejected type in brackets.
        assertEquals("Invalid Auth Type [Kerberos].", e.getMessage());
    }

    private static String resource(String pName) throws IOException {
        // The name has no leading slash, so the resource resolves relative to this class's
        // package.
        try (InputStream in = OCIAuthenticationTest.class.getResourceAsStream(pName)) {
            return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
    }
}
