/*
 * Authentication schemes; build matches the AUTHTYPE property against these names exactly.
 */
package jaltenix.ffi.auth;

public enum AuthenticationType {
    BasicAuth,
    OAuthResourceOwner,
    OAuthJWTAssertion,
    ApiAuthentication
}
