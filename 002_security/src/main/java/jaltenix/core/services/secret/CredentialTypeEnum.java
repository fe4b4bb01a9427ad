package jaltenix.core.services.secret;

/**
 * Kinds of credential (ff.FLX_CREDENTIAL.CREDENTIAL_TYPE). TEXT holds one secret text (a password,
 * a client secret); PRIVATE_KEY holds the key text and then its PASSPHRASE.
 */
public enum CredentialTypeEnum
{
    TEXT,
    PRIVATE_KEY
}
