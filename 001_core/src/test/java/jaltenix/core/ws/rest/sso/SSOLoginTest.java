/*
 * Starts the OIDC provider, then a Jetty server on a free port, after writing an SSO realm row
 * whose REALM_CONFIG holds OIDC client lines built from that port and the provider's discovery
 * URI. The port is picked first because the callback URL in the configuration must be known before
 * Jetty starts. signIn follows the three redirects by hand with a client that keeps cookies but
 * never follows redirects, which leaves a session cookie in that client. Tests then inspect the
 * Shiro subject behind the session, or revoke one user's sessions over REST and check which
 * clients still get 200. stop removes the realm row and shuts down both servers.
 */
package jaltenix.core.ws.rest.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.jdbc.UserDBAccess;
import jaltenix.core.security.pojo.InternalUserTokenKeyDataObject;
import jaltenix.core.security.shiro.FlexShiroIntegration;
import jaltenix.core.security.shiro.subject.FlexShiroSubjectUtils;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;

import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;

import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.util.WebUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * With an active SSO realm whose configuration lines define an OIDC client against the stand-in
 * provider, the web application sends a protected page to the provider, logs the user in on the
 * callback, creating an unknown user, and maps the provider's group to a Flex group.
 */
class SSOLoginTest
{
    private static OidcProviderStandIn sProvider;
    private static Server sServer;
    private static WebAppContext sWebApp;
    private static String sBase;
    private static long sRealmId;
    /**
     * The cookie store shared with CLIENT; the first test reads JSESSIONID from it.
     */
    private static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private static final HttpClient CLIENT = client(COOKIES);

    @BeforeAll
    static void start() throws Exception
    {
        sProvider = new OidcProviderStandIn();
        int port;
        // Binding a socket to port 0 yields a free port, and the socket is closed again so that
        // Jetty can bind that port.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        sBase = "http://localhost:" + port + "/css";
        // The callback URL uses sBase, which is why the port is fixed before the server starts.
        // principalNameAttribute names the preferred_username claim that the provider fills with
        // the signed-in user.
        String config = String.join("\n",
            "oidcConfig = org.pac4j.oidc.config.OidcConfiguration",
            "oidcConfig.clientId = css-test",
            "oidcConfig.secret = css-test-secret",
            "oidcConfig.discoveryURI = " + sProvider.getDiscoveryURI(),
            "oidcClient = org.pac4j.oidc.client.OidcClient",
            "oidcClient.configuration = $oidcConfig",
            "clients.callbackUrl = " + sBase + "/callback",
            "clients.clients = $oidcClient",
            "pac4jRealm.principalNameAttribute = preferred_username",
            "ssoFilter = jaltenix.fd.ui.security.FlexPac4jFilter",
            "ssoFilter.config = $config",
            "ssoFilter.clients = OidcClient",
            "logout = io.buji.pac4j.filter.LogoutFilter",
            "logout.config = $config");
        try (InputStream in = SSOLoginTest.class.getResourceAsStream("/jaltenix/core/security/sql/ff-schema.sql");
             Connection connection = FlexTransaction.openConnection(); Statement statement = connection.createStatement())
        {
            statement.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            sRealmId = nextId(connection);
            long realmGroupId = nextId(connection);
            try (PreparedStatement realm = connection.prepareStatement("INSERT INTO ff.FLX_REALM (REALM_ID, REALM_NAME, REALM_CLASS, IS_ACTIVE, REALM_ORDER,"
                     + " REALM_CONFIG, IS_GROUP_MAPPING_ENABLED, GROUP_ATTRIBUTE_NAME) VALUES (?, ?, 'jaltenix.core.security.shiro.realm.FlexSSORealm', 'Y', 1, ?, 'Y', 'groups')");
                 PreparedStatement group = connection.prepareStatement("INSERT INTO ff.FLX_REALM_GROUP (REALM_GROUP_ID, REALM_ID, GROUP_NAME) VALUES (?, ?, ?)");
                 PreparedStatement map = connection.prepareStatement("INSERT INTO ff.FLX_REALM_GROUP_MAP (FD_GROUP_ID, REALM_GROUP_ID) VALUES (2, ?)"))
            {
                realm.setLong(1, sRealmId);
                realm.setString(2, "SSO" + sRealmId);
                realm.setString(3, config);
                realm.executeUpdate();
                group.setLong(1, realmGroupId);
                group.setLong(2, sRealmId);
                // The group is stored upper-cased, so idp-users becomes IDP-USERS. It is mapped to
                // FD_GROUP_ID 2, which the first test expects to come back as the User group.
                group.setString(3, OidcProviderStandIn.GROUP.toUpperCase());
                group.executeUpdate();
                map.setLong(1, realmGroupId);
                map.executeUpdate();
            }
        }
        sServer = new Server(port);
        // The web app path is relative, so it resolves against the working directory and the tests
        // must run from the module directory.
        sWebApp = new WebAppContext("src/main/webapp", "/css");
        // With parent loader priority, classes on the test classpath are preferred over those in
        // the web app.
        sWebApp.setParentLoaderPriority(true);
        // A failure during startup makes start throw instead of leaving the web app unavailable
        // while tests run.
        sWebApp.setThrowUnavailableOnStartupException(true);
        sWebApp.setConfigurationDiscovered(true);
        // The Env and Plus configurations enable JNDI environment entries and resources for the
        // web app.
        sWebApp.addConfiguration(new org.eclipse.jetty.plus.webapp.EnvConfiguration(), new org.eclipse.jetty.plus.webapp.PlusConfiguration());
        sServer.setHandler(sWebApp);
        sServer.start();
    }

    private static long nextId(Connection pConnection) throws Exception
    {
        try (Statement statement = pConnection.createStatement(); ResultSet rs = statement.executeQuery("SELECT nextval('ff.configuration_seq')"))
        {
            rs.next();
            return rs.getLong(1);
        }
    }

    @AfterAll
    static void stop() throws Exception
    {
        try (Connection connection = FlexTransaction.openConnection();
             PreparedStatement delete = connection.prepareStatement("DELETE FROM ff.FLX_REALM WHERE REALM_ID = ?"))
        {
            delete.setLong(1, sRealmId);
            delete.executeUpdate();
        }
        // sServer is null when start failed before creating it, yet the realm row is still deleted
        // above.
        if (sServer != null)
        {
            sServer.stop();
        }
        sProvider.close();
    }

    private static HttpClient client(CookieManager pCookies)
    {
        // Redirects are never followed, so each 302 can be asserted and its Location read. The
        // cookie handler keeps the session cookie between the steps.
        return HttpClient.newBuilder().cookieHandler(pCookies).followRedirects(HttpClient.Redirect.NEVER).build();
    }

    private static HttpResponse<String> get(HttpClient pClient, String pUrl) throws Exception
    {
        return pClient.send(HttpRequest.newBuilder(URI.create(pUrl)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Signs pClient in through the provider as pUserName; pClient keeps the session cookie. */
    private static void signIn(HttpClient pClient, String pUserName) throws Exception
    {
        // Set before the authorize request, because the provider captures the user name when it
        // issues the code.
        sProvider.setUserName(pUserName);
        // An unauthenticated request to the protected page must be redirected to the provider's
        // authorize endpoint, whose address is derived from the discovery URI.
        String authorize = location(get(pClient, sBase + "/faces/home"));
        assertTrue(authorize.startsWith(sProvider.getDiscoveryURI().replace("/.well-known/openid-configuration", "/authorize")), authorize);
        // The provider issues a code and redirects back to the application's callback.
        String callback = location(get(pClient, authorize));
        assertTrue(callback.startsWith(sBase + "/callback"), callback);
        // The callback exchanges the code and must redirect back to the page first requested.
        assertEquals(sBase + "/faces/home", location(get(pClient, callback)));
    }

    private static int graphQL(HttpClient pClient) throws Exception
    {
        // No Authorization header is sent, so only the session cookie in pClient authenticates the
        // request.
        return pClient.send(HttpRequest.newBuilder(URI.create(sBase + "/rest/v2/graphql")).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString("{\"query\": \"{ userTokens { totalCount } }\"}")).build(), HttpResponse.BodyHandlers.discarding())
            .statusCode();
    }

    private static String location(HttpResponse<String> pResponse)
    {
        assertEquals(302, pResponse.statusCode(), pResponse.body());
        // Location is resolved against the request URI, so relative locations come back as
        // absolute URLs.
        return pResponse.uri().resolve(pResponse.headers().firstValue("Location").orElseThrow()).toString();
    }

    @Test
    void protectedPageSignsInThroughTheProviderWithMappedGroup() throws Exception
    {
        signIn(CLIENT, OidcProviderStandIn.USER_NAME);
        // A 404 rather than another 302 shows that the session is recognised and the request is no
        // longer sent to the provider.
        assertEquals(404, get(CLIENT, sBase + "/faces/home").statusCode());

        String sessionId = COOKIES.getCookieStore().get(URI.create(sBase)).stream()
            .filter(c -> "JSESSIONID".equals(c.getName())).map(HttpCookie::getValue).findFirst().orElseThrow();
        SecurityManager securityManager = WebUtils.getRequiredWebEnvironment(sWebApp.getServletContext()).getSecurityManager();
        // Builds the subject from the server's own security manager and the cookie's session id,
        // so server-side session state is checked in process.
        Subject subject = new Subject.Builder(securityManager).sessionId(sessionId).buildSubject();
        assertTrue(subject.isAuthenticated());
        assertEquals(OidcProviderStandIn.USER_NAME, FlexShiroSubjectUtils.getUserName(subject.getPrincipals()));
        assertTrue(subject.hasRole("User"));
        // execute binds the subject to the thread so that getUserExternalFlexGroups sees it.
        // Exactly User is expected, coming from the mapped provider group.
        assertEquals(List.of("User"), subject.execute(() -> new FlexShiroIntegration().getUserExternalFlexGroups()));
    }

    @Test
    void revokedSessionGets401WhileAnotherUsersSessionWorks() throws Exception
    {
        // Separate cookie managers give the two clients independent sessions.
        HttpClient revoked = client(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        HttpClient other = client(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        signIn(revoked, "ssorevoked");
        signIn(other, "ssoother");
        long userId;
        try (FlexTransaction transaction = new FlexTransaction("test", "userId", null))
        {
            userId = new UserDBAccess(transaction).getUserIdByUserName("ssorevoked");
        }
        // The internal user's token is loaded in process and sent as the password for
        // flex_internal_user.
        String token = FlexCoreSecurityServicesAPIExecutor.singleton().loadToken(new InternalUserTokenKeyDataObject(ApplicationOwnerEnum.CSS)).getValue();
        HttpRequest revoke = HttpRequest.newBuilder(URI.create(sBase + "/rest/core/session/user/id/" + userId)).DELETE().header("Authorization",
            "Basic " + Base64.getEncoder().encodeToString(("flex_internal_user:" + token).getBytes(StandardCharsets.UTF_8))).build();
        assertEquals(200, HttpClient.newHttpClient().send(revoke, HttpResponse.BodyHandlers.discarding()).statusCode());
        // Only the revoked user's session gets 401, while the other user's session keeps working.
        assertEquals(401, graphQL(revoked));
        assertEquals(200, graphQL(other));
    }
}
