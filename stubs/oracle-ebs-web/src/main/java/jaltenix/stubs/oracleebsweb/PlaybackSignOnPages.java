package jaltenix.stubs.oracleebsweb;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the sign-on and home page of an EBS instance, in the smallest form the Forms
 * playback needs (the web stand-in's full pages replace it): GET / is the login form, POST
 * /OA_HTML/login signs on a user of fnd_user (a session cookie), GET /OA_HTML/home lists each
 * responsibility with a link per Forms function (resp_id, function_id) to the Forms launch.
 */
final class PlaybackSignOnPages implements HttpHandler
{
    private static final String COOKIE = "EBS_PLAYBACK_SESSION";

    private final OracleEbsWebStandIn mStandIn;
    private final Map<String, String> mSessions = new ConcurrentHashMap<>();

    PlaybackSignOnPages(OracleEbsWebStandIn pStandIn)
    {
        mStandIn = pStandIn;
    }

    /**
     * The user name of the request's session, null when none.
     */
    String signedOnUser(HttpExchange pExchange)
    {
        String cookies = String.valueOf(pExchange.getRequestHeaders().getFirst("Cookie"));
        for (String cookie : cookies.split(";\\s*"))
        {
            if (cookie.startsWith(COOKIE + "="))
            {
                return mSessions.get(cookie.substring(COOKIE.length() + 1));
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException
    {
        String path = pExchange.getRequestURI().getPath();
        try (Connection connection = mStandIn.getConnection())
        {
            if (path.equals("/OA_HTML/login") && pExchange.getRequestMethod().equals("POST"))
            {
                Map<String, String> form = new ConcurrentHashMap<>();
                for (String field : new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
                {
                    String[] pair = field.split("=", 2);
                    form.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
                }
                String user = form.getOrDefault("username", "").toUpperCase();
                if (form.getOrDefault("password", "").isEmpty() || !exists(connection, user))
                {
                    send(pExchange, 401, loginPage("Wrong user name or password"));
                    return;
                }
                String session = UUID.randomUUID().toString();
                mSessions.put(session, user);
                pExchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
                pExchange.getResponseHeaders().add("Location", "/OA_HTML/home");
                send(pExchange, 302, "");
            }
            else if (path.equals("/OA_HTML/home") && signedOnUser(pExchange) != null)
            {
                send(pExchange, 200, homePage(connection));
            }
            else
            {
                send(pExchange, 200, loginPage(""));
            }
        }
        catch (SQLException e)
        {
            send(pExchange, 500, String.valueOf(e));
        }
    }

    private static boolean exists(Connection pConnection, String pUser) throws SQLException
    {
        try (var statement = pConnection.prepareStatement("SELECT user_id FROM fnd_user WHERE user_name = ?"))
        {
            statement.setString(1, pUser);
            try (ResultSet rows = statement.executeQuery())
            {
                return rows.next();
            }
        }
    }

    private static String loginPage(String pMessage)
    {
        return """
            <html><body><p>%s</p><form id="login" method="post" action="/OA_HTML/login">
            <label for="usernameField">User Name</label><input id="usernameField" name="username" type="text">
            <label for="passwordField">Password</label><input id="passwordField" name="password" type="password">
            <button type="submit" onclick="submitCredentials()">Log In</button></form>
            <script>function submitCredentials() { document.getElementById('login').submit(); }</script></body></html>
            """.formatted(pMessage);
    }

    private static String homePage(Connection pConnection) throws SQLException
    {
        StringBuilder page = new StringBuilder("<html><body><a href=\"/\">Logout</a><h2>Navigator</h2>");
        try (Statement statement = pConnection.createStatement();
             ResultSet rows = statement.executeQuery("SELECT r.responsibility_id, r.responsibility_name, f.function_id, f.function_name "
                                                     + "FROM fnd_responsibility r, fnd_form_functions f WHERE f.type = 'FORM' "
                                                     + "ORDER BY r.responsibility_name, f.function_name"))
        {
            while (rows.next())
            {
                page.append("<div>").append(rows.getString(2)).append("</div><a href=\"/OA_HTML/frmlaunch?resp_id=").append(rows.getLong(1))
                    .append("&function_id=").append(rows.getLong(3)).append("\">").append(rows.getString(4)).append("</a>");
            }
        }
        return page.append("</body></html>").toString();
    }

    private static void send(HttpExchange pExchange, int pStatus, String pBody) throws IOException
    {
        byte[] body = pBody.getBytes(StandardCharsets.UTF_8);
        pExchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        pExchange.sendResponseHeaders(pStatus, pBody.isEmpty() ? -1 : body.length);
        if (body.length > 0)
        {
            pExchange.getResponseBody().write(body);
        }
        pExchange.close();
    }
}
