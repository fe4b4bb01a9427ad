/*
 * Starts the whole web application from src/main/webapp in an embedded Jetty on a free port, once
 * for the class. It then sends real HTTP requests through java.net.http to check anonymous access,
 * endpoints meant for the internal user only, and the cache header of the UI index. send adds the
 * JSON and Basic auth headers only when they are given, and every test shares the one server,
 * which is stopped after all of them.
 */
package jaltenix.core.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.jdbc.UserDBAccess;
import jaltenix.core.security.pojo.InternalUserTokenKeyDataObject;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the web application as web.xml joins it (CSSServer, Shiro, Jersey, filters) in Jetty and
 * calls it over HTTP.
 */
class WebApplicationTest {
    private static Server sServer;
    private static String sBase;
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from the connector
        // after start.
        sServer = new Server(0);
        WebAppContext webApp = new WebAppContext("src/main/webapp", "/css");
        // Parent-first class loading makes the webapp share the test classpath's classes, so the
        // singletons the tests call hold the running server's state.
        webApp.setParentLoaderPriority(true);
        // A startup failure then throws from start() rather than leaving an unavailable context,
        // so a broken deployment fails the class setup.
        webApp.setThrowUnavailableOnStartupException(true);
        webApp.setConfigurationDiscovered(true);
        // The Jetty plus configurations add JNDI environment support to the webapp.
        webApp.addConfiguration(new org.eclipse.jetty.plus.webapp.EnvConfiguration(), new org.eclipse.jetty.plus.webapp.PlusConfiguration());
        sServer.setHandler(webApp);
        sServer.start();
        sBase = "http://localhost:" + ((ServerConnector) sServer.getConnectors()[0]).getLocalPort() + "/css";
    }

    @AfterAll
    static void stop() throws Exception {
        sServer.stop();
    }

    private static HttpResponse<String> send(String pMethod, String pPath, String pUser, String pPassword, String pJson) throws Exception {
        // With no body, noBody() still lets method() send GET or DELETE.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(sBase + pPath))
                .method(pMethod, pJson == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(pJson));
        if (pJson != null) {
            request.header("Content-Type", "application/json");
        }
        if (pUser != null) {
            // Basic auth encodes user:password in UTF-8 as base64; a null password would be sent
            // as the text null.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((pUser + ":" + pPassword).getBytes(StandardCharsets.UTF_8)));
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void passwordStrengthIsAnonymousAndScoresPasswords() throws Exception {
        HttpResponse<String> weak = send("POST", "/rest/v2/userpasswordstrength", null, null, "{\"password\":\"abc\"}");
        HttpResponse<String> strong = send("POST", "/rest/v2/userpasswordstrength", null, null, "{\"password\":\"q7#Vm!2xLp9@rTz4\"}");
        assertEquals(200, weak.statusCode());
        // The body is a bare integer score, and the long mixed password must score higher than
        // abc.
        assertTrue(Integer.parseInt(weak.body()) < Integer.parseInt(strong.body()));
        // An empty password is refused with 400 rather than scored.
        assertEquals(400, send("POST", "/rest/v2/userpasswordstrength", null, null, "{\"password\":\"\"}").statusCode());
    }

    @Test
    void cacheAndSessionCallsAdmitOnlyTheInternalUser() throws Exception {
        long adminId;
        // Reads admin's id straight from the store so the URLs name a real user.
        try (FlexTransaction transaction = new FlexTransaction("test", "adminId", null)) {
            adminId = new UserDBAccess(transaction).getUserIdByUserName("admin");
        }
        // The internal user's token, loaded through the same singleton the server uses, serves as
        // that user's password below.
        String token = FlexCoreSecurityServicesAPIExecutor.singleton()
                .loadToken(new InternalUserTokenKeyDataObject(ApplicationOwnerEnum.CSS)).getValue();

        assertEquals(401, send("DELETE", "/rest/core/cache/user/id/" + adminId, "admin", "wrong", null).statusCode());
        // Even correct admin credentials get 401, because these endpoints admit only the internal
        // user.
        assertEquals(401, send("DELETE", "/rest/core/cache/user/id/" + adminId, "admin", "admin", null).statusCode());
        assertEquals(200, send("DELETE", "/rest/core/cache/user/id/" + adminId, "flex_internal_user", token, null).statusCode());
        // Here the token goes in the user-name slot with an empty password, and the credential
        // cache call accepts that form as well.
        assertEquals(200, send("DELETE", "/rest/core/cache/credential", token, "", null).statusCode());
        assertEquals(401, send("DELETE", "/rest/core/session/user/id/" + adminId, "admin", "admin", null).statusCode());
        assertEquals(200, send("DELETE", "/rest/core/session/user/id/" + adminId, "flex_internal_user", token, null).statusCode());
    }

    @Test
    void uiIndexIsNotCached() throws Exception {
        // No credentials are sent, so the UI index must be reachable without login.
        HttpResponse<String> index = send("GET", "/next/index.html", null, null, null);
        assertEquals(200, index.statusCode());
        assertEquals("no-store, no-cache, must-revalidate", index.headers().firstValue("Cache-Control").orElse(null));
    }
}
