/*
 * Tests a headless Chromium PlaywrightEngine against a JDK HttpServer on a free loopback port. The
 * server's /login page has a two-field form that posts to /home. The /home handler answers with a
 * welcome span whose text depends on the exact form body received. The engine logs in through the
 * form, waits for the span and reads its text, so the test passes only if both fields were filled
 * and the form was submitted.
 */
package jaltenix.css.migration.playwright;

import com.sun.net.httpserver.HttpServer;

import jaltenix.core.browser.automation.PlaywrightBrowserManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * PlaywrightEngine logs in to a small local page in headless chromium.
 */
class PlaywrightEngineTest {

    @TempDir
    Path mAppRoot;

    /**
     * The Content-Length passed to sendResponseHeaders is the UTF-8 byte count, not the character
     * count. Closing the exchange ends the response so the browser can finish loading the page.
     */
    private static void respond(com.sun.net.httpserver.HttpExchange pExchange, String pHtml) throws IOException {
        byte[] body = pHtml.getBytes(StandardCharsets.UTF_8);
        pExchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        pExchange.sendResponseHeaders(200, body.length);
        pExchange.getResponseBody().write(body);
        pExchange.close();
    }

    @Test
    void logsInThroughTheLoginForm() throws Exception {
        // Port 0 lets the OS choose a free port; the URL later reads the real port back from
        // getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", e -> respond(e, """
            <html><body><form method="post" action="/home">
              <label for="u">User Name</label><input id="u" name="user" type="text">
              <label for="p">Password</label><input id="p" name="pw" type="password">
              <button type="submit">Sign In</button>
            </form></body></html>"""));
        server.createContext("/home", e -> {
            String form = new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The body must match exactly, field for field and in form order, so any missing or
            // extra field produces "Denied".
            respond(e, "<html><body><span id=\"welcome\">" + (form.equals("user=alice&pw=secret") ? "Welcome alice" : "Denied") + "</span></body></html>");
        });
        server.start();
        try (PlaywrightEngine engine = new PlaywrightEngine(mAppRoot.toString(), PlaywrightBrowserManager.BrowserEnum.CHROMIUM, true)) {
            engine.start();
            engine.login("http://127.0.0.1:" + server.getAddress().getPort() + "/login", "alice", "secret");

            // The submit navigates to /home, so the span is waited for, up to 10000 ms, before its
            // text is read.
            engine.waitForVisible("#welcome", 10000);
            assertEquals("Welcome alice", engine.getElementValue("#welcome"));
        } finally {
            // The server is stopped in finally, so it shuts down even when the login or the
            // assertion throws.
            server.stop(0);
        }
    }
}
