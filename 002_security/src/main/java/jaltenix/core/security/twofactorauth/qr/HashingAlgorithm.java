package jaltenix.core.security.twofactorauth.qr;

/**
 * Hash algorithms of time-based one-time codes.
 */
public enum HashingAlgorithm
{
    SHA1, SHA256, SHA512
}
