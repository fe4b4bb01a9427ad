/*
 * Produces authorization headers for calls to an identity service from one AuthenticationInput.
 * Basic auth yields a Basic header directly. The other types yield a bearer token that
 * getAccessToken caches with an optional refresh token and an expiry, and it renews the token by a
 * refresh grant or a fresh fetch once the expiry passes. OAuth tokens come from a POST to the
 * token endpoint, while API authentication signs its own JWT locally. build maps a prefixed
 * property map onto the right input type, and the constructor validates it.
 */
package jaltenix.ffi.auth.oci;

import jaltenix.ff.common.core.exceptions.FlexRestException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.rest.FlexRESTClient;
import jaltenix.ff.common.core.rest.FlexRESTClientResponse;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexJsonUtils;
import jaltenix.ffi.auth.ApiAuthenticationInput;
import jaltenix.ffi.auth.AuthenticationInput;
import jaltenix.ffi.auth.AuthenticationType;
import jaltenix.ffi.auth.BasicAuthInput;
import jaltenix.ffi.auth.FlexBadRequestException;
import jaltenix.ffi.auth.OAuthInput;
import jaltenix.ffi.auth.OAuthJWTAssertionInput;
import jaltenix.ffi.auth.OAuthResourceOwnerInput;
import jaltenix.ffi.auth.PrivateKeyCredential;
import jaltenix.ffi.auth.X509CertificateCredential;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;

import org.json.JSONObject;

/**
 * The token fields change on each fetch, and only getAccessToken is synchronized; every private
 * token method is reached only through it.
 */
public class OCIAuthentication {
    private static final String CLZ_NAM = OCIAuthentication.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    private final AuthenticationInput mAuthenticationInput;
    /**
     * Ends with '/' whenever it is non-null, because fixUrl appends one; the token URL is built by
     * appending a relative path to it.
     */
    private final String mOracleIdentityServiceURL;
    private String mAccessToken;
    private String mRefreshToken;
    /**
     * The point after which isTokenExpired reports true; null means no expiry is known.
     */
    private Timestamp mTokenExpiration;

    // when set, 400/401 responses are inspected instead of failing the request
    private boolean mIgnoreBadRequest = false;

    /**
     * The URL is normalized before validate runs, and a null input or a failing input check throws
     * here, so a built instance holds an input that passed its own validate.
     */
    public OCIAuthentication(String pOracleIdentityServiceURL, AuthenticationInput pAuthenticationInput) {
        this.mAuthenticationInput = pAuthenticationInput;
        mOracleIdentityServiceURL = fixUrl(pOracleIdentityServiceURL);
        validate();
    }

    /**
     * The account code is ignored; the call only delegates to the two-argument form.
     */
    public static OCIAuthentication build(String pAccountCode, String pProviderPropertyPrefix, Map<String, Serializable> pProperties) {
        return build(pProviderPropertyPrefix, pProperties);
    }

    /**
     * Reads each setting under the prefix plus a suffix; for example, prefix "SRC" reads
     * "SRC_AUTHTYPE", "SRC_USERNAME" and so on. Values are cast to String, so a non-String value
     * under one of these keys throws ClassCastException.
     */
    public static OCIAuthentication build(String pProviderPropertyPrefix, Map<String, Serializable> pProperties) {
        String authType = (String) pProperties.get(pProviderPropertyPrefix + "_AUTHTYPE");
        // An empty auth type defaults to BasicAuth, so a map without this key builds a Basic auth
        // input.
        if (FlexCommonUtils.isEmpty(authType)) {
            authType = "BasicAuth";
        }
        String user = (String) pProperties.get(pProviderPropertyPrefix + "_USERNAME");
        // _USER is read only when _USERNAME is empty, and the identity URL below falls back to
        // _IDENTITY_URL in the same way.
        if (FlexCommonUtils.isEmpty(user)) {
            user = (String) pProperties.get(pProviderPropertyPrefix + "_USER");
        }
        String password = (String) pProperties.get(pProviderPropertyPrefix + "_PASSWORD");
        String idcsURL = (String) pProperties.get(pProviderPropertyPrefix + "_IDENTITY_BASE_URI");
        if (FlexCommonUtils.isEmpty(idcsURL)) {
            idcsURL = (String) pProperties.get(pProviderPropertyPrefix + "_IDENTITY_URL");
        }
        String clientId = (String) pProperties.get(pProviderPropertyPrefix + "_CLIENT_ID");
        String clientSecret = (String) pProperties.get(pProviderPropertyPrefix + "_CLIENT_SECRET");
        String scope = (String) pProperties.get(pProviderPropertyPrefix + "_SCOPE");
        String privateKey = (String) pProperties.get(pProviderPropertyPrefix + "_PRIVATE_KEY");
        String privateKeyPassword = (String) pProperties.get(pProviderPropertyPrefix + "_PRIVATE_KEY_PASSPHRASE");
        String certificate = (String) pProperties.get(pProviderPropertyPrefix + "_CERTIFICATE");
        // There are two issuer keys: _TRUSTED_ISSUER feeds API authentication and _ISSUER feeds
        // the JWT assertion. Each case below sets only the fields its input type has, so, for
        // example, the password is dropped for both JWT-based types.
        String trustedIssuer = (String) pProperties.get(pProviderPropertyPrefix + "_TRUSTED_ISSUER");
        String issuer = (String) pProperties.get(pProviderPropertyPrefix + "_ISSUER");
        AuthenticationInput authInput;
        // Matches the AuthenticationType names exactly and case-sensitively; any other value, such
        // as "basicauth", throws.
        switch (authType) {
            case "BasicAuth":
                BasicAuthInput bai = new BasicAuthInput();
                bai.setUsername(user);
                bai.setPassword(password);
                authInput = bai;
                break;
            case "OAuthResourceOwner":
                OAuthResourceOwnerInput orai = new OAuthResourceOwnerInput();
                orai.setUsername(user);
                orai.setPassword(password);
                orai.setAudienceScope(scope);
                orai.setClientId(clientId);
                orai.setClientSecret(clientSecret);
                authInput = orai;
                break;
            case "OAuthJWTAssertion":
                OAuthJWTAssertionInput ojwtai = new OAuthJWTAssertionInput();
                ojwtai.setUsername(user);
                ojwtai.setAudienceScope(scope);
                ojwtai.setClientId(clientId);
                ojwtai.setClientSecret(clientSecret);
                ojwtai.setPrivateKey(privateKey);
                ojwtai.setPrivateKeyPassword(privateKeyPassword);
                ojwtai.setCertificate(certificate);
                ojwtai.setIssuer(issuer);
                authInput = ojwtai;
                break;
            case "ApiAuthentication":
                ApiAuthenticationInput ai = new ApiAuthenticationInput();
                ai.setUsername(user);
                ai.setIssuer(trustedIssuer);
                ai.setPrivateKey(privateKey);
                ai.setPrivateKeyPassword(privateKeyPassword);
                ai.setCertificate(certificate);
                authInput = ai;
                break;
            default:
                throw new FlexRuntimeException("Invalid Auth Type [" + authType + "].");
        }
        // The constructor validates the built input, so missing required settings surface as an
        // exception from build.
        return new OCIAuthentication(idcsURL, authInput);
    }

    private void validate() {
        if (mAuthenticationInput == null) {
            throw new FlexRuntimeException("Missing required input [AuthenticationInput].");
        }
        mAuthenticationInput.validate();
    }

    /**
     * For example, a base of "x/identity" becomes "x/identity/", while "x/identity/" and null come
     * back unchanged.
     */
    private String fixUrl(String pUrl) {
        // base url must end with '/'
        if (pUrl != null && !pUrl.endsWith("/")) {
            pUrl = pUrl + "/";
        }
        return pUrl;
    }

    public boolean isBasicAuth() {
        return mAuthenticationInput.isBasicAuth();
    }

    public boolean isOAuth() {
        return mAuthenticationInput.isOAuth();
    }

    public boolean isApiAuthentication() {
        return mAuthenticationInput.isApiAuthentication();
    }

    public AuthenticationInput getAuthenticationInput() {
        return mAuthenticationInput;
    }

    /**
     * Basic auth needs no token: for user "a" and password "b" the header is "Basic YTpi", the
     * Base64 form of "a:b". Every other type returns "Bearer " plus the cached or renewed token
     * from getAccessToken.
     */
    public String getAuthorizationHeader() {
        if (mAuthenticationInput.isBasicAuth()) {
            return generateBasicAuthAuthorizationHeader();
        } else {
            return "Bearer " + getAccessToken();
        }
    }

    /**
     * Synchronized because it reads and replaces the shared token fields, so concurrent callers
     * share one cached token. The first call fetches a token by auth type, and later calls return
     * the cached one until isTokenExpired turns true.
     */
    public synchronized String getAccessToken() {
        final String methodName = "getAccessToken";
        LOG.logFinestEntering("getAccessToken");
        if (mAccessToken == null) {
            // Reached on first use or after a reset; the fetch method is chosen by the exact type,
            // and BasicAuth throws here.
            if (mAuthenticationInput.getAuthenticationType() == AuthenticationType.OAuthResourceOwner) {
                mAccessToken = getAccessTokenForOAuthResourceOwner();
            } else if (mAuthenticationInput.getAuthenticationType() == AuthenticationType.OAuthJWTAssertion) {
                mAccessToken = getAccessTokenForOAuthJWTAssertion();
            } else if (mAuthenticationInput.isApiAuthentication()) {
                mAccessToken = getAccessTokenForApiAuthentication();
            } else {
                throw new FlexRuntimeException(
                        "Unsupported AuthenticationType for OAuth : " + mAuthenticationInput.getAuthenticationType());
            }
        } else if (isTokenExpired()) {
            // Only set when a token response carried a refresh_token; API authentication always
            // clears it, so its expired tokens take the else branch.
            if (FlexCommonUtils.isNotEmpty(mRefreshToken)) {
                // The cast holds because only the OAuth paths call the token endpoint, and only
                // that endpoint can leave a refresh token.
                OAuthInput input = (OAuthInput) getAuthenticationInput();
                Form form = new Form();
                form.param("grant_type", "refresh_token");
                form.param("scope", input.getAudienceScope());
                form.param("refresh_token", mRefreshToken);
                Entity<Form> postData = Entity.entity(form, MediaType.APPLICATION_FORM_URLENCODED + ";charset=UTF-8");
                try {
                    // getTokenFromIdentityService also replaces the refresh token and expiry, so
                    // the next refresh uses whatever refresh token this reply returned.
                    mAccessToken = getTokenFromIdentityService(input.getClientId(), input.getClientSecret(), postData);
                } catch (final RuntimeException e) {
                    // refresh failed, so reset so that the next call obtains a new token
                    mAccessToken = null;
                    mRefreshToken = null;
                    mTokenExpiration = null;
                    throw e;
                }
            } else {
                // no refresh token, so reset and obtain a new token
                mAccessToken = null;
                mRefreshToken = null;
                mTokenExpiration = null;
                // Re-enters with mAccessToken null, so the first branch fetches a new token. The
                // lock is reentrant, and the inner call stores its result in mAccessToken, which
                // the return below reads.
                getAccessToken();
            }
        }
        LOG.logFinestExiting("getAccessToken");
        return mAccessToken;
    }

    private String generateBasicAuthAuthorizationHeader() {
        final String methodName = "generateBasicAuthAuthorizationHeader";
        LOG.logFinestEntering("generateBasicAuthAuthorizationHeader");
        BasicAuthInput input = (BasicAuthInput) getAuthenticationInput();
        // getBytes uses the platform default charset for the "user:password" pair.
        String encoded = Base64.getEncoder().encodeToString(
                String.format("%s:%s", mAuthenticationInput.getUsername(), input.getPassword()).getBytes());
        String header = String.format("Basic %s", encoded);
        LOG.logFinestExiting("generateBasicAuthAuthorizationHeader");
        return header;
    }

    /**
     * Tries the password grant with offline_access first, so that a refresh token is issued.
     * Setting mIgnoreBadRequest makes getTokenFromIdentityService turn a 400 into
     * FlexBadRequestException, which triggers exactly one retry without offline_access.
     */
    private String getAccessTokenForOAuthResourceOwner() {
        final String methodName = "getAccessTokenForOAuthResourceOwner";
        // has refresh token
        try {
            mIgnoreBadRequest = true;
            return getAccessTokenForOAuthResourceOwner0(true);
        } catch (final FlexBadRequestException e) {
            // retry w/o offline_access
            mIgnoreBadRequest = false;
            LOG.logInfo(methodName,
                    "Failed to get Access Token with offline_access, " + e + ". Try without offline_access. Enable Refresh Token on Resource Owner configuration.");
            return getAccessTokenForOAuthResourceOwner0(false);
        } finally {
            // Reset on every exit path, including errors from the first attempt, so later refresh
            // requests run without the override codes.
            mIgnoreBadRequest = false;
        }
    }

    private String getAccessTokenForOAuthResourceOwner0(boolean pOfflineAccess) {
        final String methodName = "getAccessTokenForOAuthResourceOwner0";
        LOG.logFinestEntering("getAccessTokenForOAuthResourceOwner0", pOfflineAccess);
        OAuthResourceOwnerInput input = (OAuthResourceOwnerInput) mAuthenticationInput;
        Form form = new Form();
        form.param("grant_type", "password");
        form.param("username", input.getUsername());
        form.param("password", input.getPassword());
        // For example, scope "app" becomes "app offline_access" on the first attempt; the space
        // separates scope values in the form field.
        String scope = input.getAudienceScope();
        if (pOfflineAccess) {
            scope += " offline_access";
        }
        form.param("scope", scope);
        Entity<Form> postData = Entity.entity(form, MediaType.APPLICATION_FORM_URLENCODED + ";charset=UTF-8");
        // Stores the token here as well as returning it; getAccessToken then assigns the same
        // value again.
        mAccessToken = getTokenFromIdentityService(input.getClientId(), input.getClientSecret(), postData);
        LOG.logFinestExiting("getAccessTokenForOAuthResourceOwner0");
        return mAccessToken;
    }

    private String getAccessTokenForOAuthJWTAssertion() {
        final String methodName = "getAccessTokenForOAuthJWTAssertion";
        LOG.logFinestEntering("getAccessTokenForOAuthJWTAssertion");
        OAuthJWTAssertionInput input = (OAuthJWTAssertionInput) mAuthenticationInput;
        X509CertificateCredential certInfo = new X509CertificateCredential(input.getCertificate());
        PrivateKeyCredential privateKeyCredential =
                new PrivateKeyCredential(input.getPrivateKey(), input.getPrivateKeyPassword());
        String jwtAssertion = buildJWTAssertion(privateKeyCredential, certInfo);
        Form form = new Form();
        // The jwt-bearer grant exchanges the signed assertion for an access token, while the
        // client id and secret still authenticate the client through basic auth.
        form.param("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
        form.param("scope", input.getAudienceScope());
        form.param("assertion", jwtAssertion);
        Entity<Form> postData = Entity.entity(form, MediaType.APPLICATION_FORM_URLENCODED + ";charset=UTF-8");
        String token = getTokenFromIdentityService(input.getClientId(), input.getClientSecret(), postData);
        LOG.logFinestExiting("getAccessTokenForOAuthJWTAssertion");
        return token;
    }

    private boolean isTokenExpired() {
        // A null expiry counts as not expired; a missing token is handled by the first branch of
        // getAccessToken instead.
        return mTokenExpiration != null && mTokenExpiration.before(new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Posts the given form to the token endpoint and updates all three token fields from the JSON
     * reply. FlexBadRequestException is rethrown unchanged so that the resource owner retry can
     * catch it. Other exceptions, such as a missing access_token or expires_in field, are wrapped
     * in FlexRuntimeException with the URL.
     */
    private String getTokenFromIdentityService(String pClientId, String pClientSecret, Entity<?> body) {
        final String methodName = "getTokenFromIdentityService";
        LOG.logInfoEntering("getTokenFromIdentityService", pClientId);
        try {
            FlexRESTClient rClient = new FlexRESTClient();
            if (mIgnoreBadRequest) {
                rClient.addOverrideCode(Status.BAD_REQUEST.getStatusCode());
                rClient.addOverrideCode(Status.UNAUTHORIZED.getStatusCode());
            }
            // For example, base "x/" gives "x/oauth2/v1/token"; the client id and secret are sent
            // as basic auth.
            rClient.url(mOracleIdentityServiceURL + "oauth2/v1/token").basicauth(pClientId, pClientSecret, true)
                    .setValidateResponse(true);
            FlexRESTClientResponse resp = rClient.post(body);
            int responseCode = resp.getResponseCode();
            if (mIgnoreBadRequest) {
                // Lower-cased so the message checks below ignore case. The checks run in order, so
                // the offline-access message is matched before a generic 400.
                final String responseString = resp.getResponseString().toLowerCase();
                if (responseString.contains("resource does not support offline access")) {
                    throw new FlexBadRequestException(String.format("Reason [%s], Error Message [%s]",
                            resp.getResponse().getStatusInfo().getReasonPhrase(), resp.getResponseString()));
                }
                if (responseString.contains("incorrect user name or password")) {
                    throw new FlexRestException(resp.getResponse().getStatusInfo(), "Invalid username and password.");
                }
                if (responseString.contains("client authentication failed")) {
                    throw new FlexRestException(resp.getResponse().getStatusInfo(), "Invalid client id and secret.");
                }
                // Any other 400 also counts as a bad request and triggers the retry without
                // offline_access. A 401 whose text matches none of the messages falls through to
                // JSON parsing.
                if (responseCode == Status.BAD_REQUEST.getStatusCode()) {
                    throw new FlexBadRequestException(String.format("Reason [%s], Error Message [%s]",
                            resp.getResponse().getStatusInfo().getReasonPhrase(), resp.getResponseString()));
                }
            }
            JSONObject json = FlexJsonUtils.getJSON(resp);
            mAccessToken = json.getString("access_token");
            // optString yields an empty string when the field is absent, and getAccessToken treats
            // that as no refresh token.
            mRefreshToken = json.optString("refresh_token");
            int expiresIn = json.getInt("expires_in");
            long millis = System.currentTimeMillis();
            // The long literal makes the multiplication long, so a large expires_in does not
            // overflow int. For example, expires_in 3600 gives now + 3,600,000 ms, and minus
            // 60,000 below that is an expiry 59 minutes out.
            millis += (expiresIn * 1000l);
            // expire one minute early
            millis -= 60000l;
            mTokenExpiration = new Timestamp(millis);
        } catch (final FlexBadRequestException be) {
            throw be;
        } catch (Exception e) {
            throw new FlexRuntimeException("POST failed for " + mOracleIdentityServiceURL, e);
        }
        LOG.logInfoExiting("getTokenFromIdentityService");
        return mAccessToken;
    }

    /**
     * Builds the user assertion for the jwt-bearer grant. The header carries typ and both
     * certificate thumbprints. The claims carry the username as subject, a fixed audience, issue
     * and expiry times one hour apart, a random id and the issuer, and the signed compact form is
     * returned.
     */
    private String buildJWTAssertion(PrivateKeyCredential pPrivateKeyCredential,
            X509CertificateCredential pCertInfo) {
        final String methodName = "buildJWTAssertion";
        LOG.logFinestEntering("buildJWTAssertion");
        OAuthJWTAssertionInput input = (OAuthJWTAssertionInput) mAuthenticationInput;
        JwtBuilder builder = Jwts.builder();

        // -----------------------------------
        // Add the SHA-1 base64 URL encoded headers
        // ----------------------------------
        builder.header().add("x5t", pCertInfo.getSha1Thumbprint());

        // -----------------------------------
        // also add the SHA-256 base64 URL encoded headers
        // ----------------------------------
        builder.header().add("x5t#S256", pCertInfo.getSha256Thumbprint());

        builder.header().type("JWT");

        // -----------------------------------
        // Set claims
        // ----------------------------------
        builder.subject(input.getUsername());
        builder.audience().add("https://identity.oraclecloud.com/");

        long currentTimeInMillis = System.currentTimeMillis();
        Date issuerDate = new Date(currentTimeInMillis);
        long expirationTimeInMillis = currentTimeInMillis + TimeUnit.HOURS.toMillis(1);
        Date expirationDate = new Date(expirationTimeInMillis);
        builder.issuedAt(issuerDate);
        builder.expiration(expirationDate);
        // A new random jti is set for each assertion, so two assertions built in the same
        // millisecond still differ.
        builder.id(UUID.randomUUID().toString());
        String configuredIssuer = input.getIssuer();
        // An empty configured issuer falls back to a fixed default, and the log line below records
        // both the configured and the chosen value.
        String jwtIssuer = FlexCommonUtils.isEmpty(configuredIssuer) ? "flexdeploy" : configuredIssuer;
        LOG.logFinest(methodName, "JWT user assertion iss claim: configured {0}, selected={1}",
                (FlexCommonUtils.isEmpty(configuredIssuer) ? "<blank>" : configuredIssuer), jwtIssuer);
        builder.issuer(jwtIssuer);

        // -----------------------------------
        // Sign and create a compact serialized JWT string
        // -----------------------------------
        builder.signWith(pPrivateKeyCredential.getPrivateKey());
        String jwtAssertion = builder.compact();
        LOG.logFinestExiting("buildJWTAssertion");
        return jwtAssertion;
    }

    /**
     * Produces a bearer token without any request: a JWT signed with RS256 by the configured key,
     * valid for one hour, with the issuer in iss and the username in prn. It also sets the expiry
     * and clears the refresh token, so getAccessToken signs a new JWT once the expiry passes.
     */
    @SuppressWarnings("deprecation")
    private String getAccessTokenForApiAuthentication() {
        final String methodName = "getAccessTokenForApiAuthentication";
        LOG.logFinestEntering(methodName);
        ApiAuthenticationInput input = (ApiAuthenticationInput) mAuthenticationInput;
        PrivateKeyCredential privateKeyCredential =
                new PrivateKeyCredential(input.getPrivateKey(), input.getPrivateKeyPassword());
        long now = System.currentTimeMillis();
        Date issuedAt = new Date(now);
        Date expiration = new Date(now + TimeUnit.HOURS.toMillis(1));
        // treat the token as expired one minute before its actual expiration
        mTokenExpiration = new Timestamp(expiration.getTime() - TimeUnit.MINUTES.toMillis(1));
        // Cleared so that an expired token takes the reset-and-refetch branch in getAccessToken
        // rather than the refresh grant.
        mRefreshToken = null;
        X509CertificateCredential cert = new X509CertificateCredential(input.getCertificate());
        // Only the SHA-1 thumbprint goes into this header, whereas the assertion builder adds the
        // SHA-256 one as well.
        String x5t = cert.getSha1Thumbprint();
        JwtBuilder builder = Jwts.builder();
        // specify headers
        builder.header().type("JWT");
        builder.setHeaderParam("x5t", x5t);
        // build token
        builder.setIssuer(input.getIssuer());
        builder.claim("prn", input.getUsername());
        builder.setIssuedAt(issuedAt);
        builder.setExpiration(expiration);
        // RS256 requires an RSA private key, so signing fails for any other key type.
        builder.signWith(privateKeyCredential.getPrivateKey(), SignatureAlgorithm.RS256);
        String jwt = builder.compact();
        LOG.logFinestExiting(methodName);
        return jwt;
    }
}
