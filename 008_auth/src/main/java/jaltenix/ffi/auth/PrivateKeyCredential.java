/*
 * Turns PEM text into a java.security.PrivateKey once, in the constructor. It strips the marker
 * lines and Base64-decodes the rest. When the text says ENCRYPTED PRIVATE KEY, it decrypts with
 * the password; it then tries the RSA key factory and, failing that, the EC one. Any decoding or
 * crypto error, bad Base64 included, is rethrown as FlexRuntimeException "Invalid private key"
 * with the cause attached.
 */
package jaltenix.ffi.auth;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * A private key given as PEM PKCS#8 ("BEGIN PRIVATE KEY"), or encrypted PKCS#8 ("BEGIN ENCRYPTED
 * PRIVATE KEY") with its password. RSA and EC keys are read.
 */
public class PrivateKeyCredential {
    private final PrivateKey mPrivateKey;

    public PrivateKeyCredential(String pPem, String pPassword) {
        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so the multi-line body decodes as one block once the markers are gone.
            byte[] der = Base64.getMimeDecoder().decode(pPem.replaceAll("-----[A-Z ]+-----", ""));
            PKCS8EncodedKeySpec keySpec;
            // The choice rests on the text alone: a key whose markers say only PRIVATE KEY takes
            // the plain branch and any password is ignored.
            if (pPem.contains("ENCRYPTED PRIVATE KEY")) {
                if (FlexCommonUtils.isEmpty(pPassword)) {
                    throw new FlexRuntimeException("The private key is encrypted and needs its password.");
                }
                EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
                AlgorithmParameters params = info.getAlgParameters();
                // For PBES2 the parameters name the actual scheme, e.g. PBEWithHmacSHA256AndAES_256.
                String algorithm = params == null ? info.getAlgName() : params.toString();
                Cipher cipher = Cipher.getInstance(algorithm);
                // The secret key holds only the password; the salt and iteration count reach the
                // cipher through params. A wrong password makes getKeySpec fail, which also ends
                // as "Invalid private key".
                cipher.init(Cipher.DECRYPT_MODE,
                        SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(pPassword.toCharArray())),
                        params);
                keySpec = info.getKeySpec(cipher);
            } else {
                keySpec = new PKCS8EncodedKeySpec(der);
            }
            mPrivateKey = toPrivateKey(keySpec);
        } catch (GeneralSecurityException | java.io.IOException | IllegalArgumentException e) {
            throw new FlexRuntimeException("Invalid private key: " + e.getMessage(), e);
        }
    }

    /**
     * RSA is tried first; if it rejects the key, the EC factory is tried, and its exception, if
     * any, reaches the constructor's catch.
     */
    private static PrivateKey toPrivateKey(PKCS8EncodedKeySpec pKeySpec) throws GeneralSecurityException {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(pKeySpec);
        } catch (GeneralSecurityException e) {
            return KeyFactory.getInstance("EC").generatePrivate(pKeySpec);
        }
    }

    public PrivateKey getPrivateKey() {
        return mPrivateKey;
    }
}
