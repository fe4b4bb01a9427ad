/*
 * Stand-in for an SSO identity provider: a minimal OpenID Connect provider on localhost for tests.
 * It serves discovery, an authorize endpoint that signs in the test user named by setUserName
 * (USER_NAME until then) without a form (redirect back with a code), a token endpoint that returns
 * an RS256-signed id_token, and the JWKS with its public key. It checks no client secret.
 */
package jaltenix.core.ws.rest.sso;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jose.util.JSONObjectUtils;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OidcProviderStandIn implements AutoCloseable
{
    /**
     * This is the user that authorize signs in until setUserName changes it.
     */
    public static final String USER_NAME = "ssouser";
    /**
     * Every id_token carries this group in its groups claim.
     */
    public static final String GROUP = "idp-users";

    private final HttpServer mServer;
    private final RSAKey mKey;
    private final String mIssuer;
    /** code -> [client_id, nonce, user name] */
    private final Map<String, String[]> mCodes = new ConcurrentHashMap<>();
    /**
     * volatile so that a name set on the test thread is seen by the server's handler thread.
     */
    private volatile String mUserName = USER_NAME;

    public OidcProviderStandIn() throws Exception
    {
        // Each instance generates a fresh 2048-bit key. Its key id goes into the JWT header so
        // that a verifier can pick the matching key from the JWKS.
        mKey = new RSAKeyGenerator(2048).keyID("standin").generate();
        // Port 0 binds a free port, and the issuer is built from the port actually bound.
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mIssuer = "http://localhost:" + mServer.getAddress().getPort();
        // The discovery document advertises endpoints under the same issuer, so clients find
        // authorize, token and jwks from this one URI.
        mServer.createContext("/.well-known/openid-configuration", e -> json(e, Map.of(
            "issuer", mIssuer,
            "authorization_endpoint", mIssuer + "/authorize",
            "token_endpoint", mIssuer + "/token",
            "jwks_uri", mIssuer + "/jwks",
            "response_types_supported", List.of("code"),
            "subject_types_supported", List.of("public"),
            "id_token_signing_alg_values_supported", List.of("RS256"),
            "token_endpoint_auth_methods_supported", List.of("client_secret_basic", "client_secret_post"))));
        // Only the public part of the key is published.
        mServer.createContext("/jwks", e -> json(e, new JWKSet(mKey.toPublicJWK()).toJSONObject()));
        mServer.createContext("/authorize", this::authorize);
        mServer.createContext("/token", this::token);
        mServer.start();
    }

    public void setUserName(String pUserName)
    {
        mUserName = pUserName;
    }

    public String getDiscoveryURI()
    {
        return mIssuer + "/.well-known/openid-configuration";
    }

    private void authorize(HttpExchange pExchange) throws IOException
    {
        Map<String, String> query = form(pExchange.getRequestURI().getRawQuery());
        String code = UUID.randomUUID().toString();
        // The user name is captured when the code is issued, so a later setUserName does not
        // change a code already handed out.
        mCodes.put(code, new String[] {query.get("client_id"), query.get("nonce"), mUserName});
        String location = query.get("redirect_uri") + (query.get("redirect_uri").contains("?") ? "&" : "?")
            + "code=" + code + (query.get("state") == null ? "" : "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8));
        pExchange.getResponseHeaders().add("Location", location);
        // A length of -1 sends the 302 with no body.
        pExchange.sendResponseHeaders(302, -1);
        pExchange.close();
    }

    private void token(HttpExchange pExchange) throws IOException
    {
        Map<String, String> body = form(new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // remove makes each code usable once, so a second exchange gets 400. A missing code
        // becomes the text null, which no UUID key equals.
        String[] grant = mCodes.remove(String.valueOf(body.get("code")));
        if (grant == null)
        {
            pExchange.sendResponseHeaders(400, -1);
            pExchange.close();
            return;
        }
        try
        {
            Date now = new Date();
            // The subject and preferred_username are both the user name, and the audience is the
            // client_id. The token expires 300000 ms, or five minutes, after it is issued.
            JWTClaimsSet.Builder claims = new JWTClaimsSet.Builder().issuer(mIssuer).subject(grant[2]).audience(grant[0])
                .issueTime(now).expirationTime(new Date(now.getTime() + 300_000))
                .claim("preferred_username", grant[2]).claim("groups", List.of(GROUP));
            // nonce is added only when the authorize request carried one, so it can be matched
            // against that request.
            if (grant[1] != null)
            {
                claims.claim("nonce", grant[1]);
            }
            SignedJWT idToken = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(mKey.getKeyID()).build(), claims.build());
            idToken.sign(new RSASSASigner(mKey));
            // The access token is a random value; nothing here checks it later.
            json(pExchange, Map.of("access_token", UUID.randomUUID().toString(), "token_type", "Bearer", "expires_in", 300,
                "id_token", idToken.serialize()));
        }
        catch (Exception e)
        {
            // Handlers may only throw IOException, so signing failures are wrapped.
            throw new IOException(e);
        }
    }

    private static Map<String, String> form(String pEncoded)
    {
        Map<String, String> values = new HashMap<>();
        if (pEncoded != null)
        {
            for (String pair : pEncoded.split("&"))
            {
                // Splitting at the first = only keeps later = signs in the value. A pair with no =
                // maps to an empty string, so a=1&b gives {a=1, b=}. A null input gives an empty
                // map.
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void json(HttpExchange pExchange, Map<String, ?> pJson) throws IOException
    {
        byte[] bytes = JSONObjectUtils.toJSONString(pJson).getBytes(StandardCharsets.UTF_8);
        pExchange.getResponseHeaders().add("Content-Type", "application/json");
        // The body is serialized first so that its exact byte length can go into the headers
        // before writing.
        pExchange.sendResponseHeaders(200, bytes.length);
        pExchange.getResponseBody().write(bytes);
        pExchange.close();
    }

    @Override
    public void close()
    {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        mServer.stop(0);
    }
}
