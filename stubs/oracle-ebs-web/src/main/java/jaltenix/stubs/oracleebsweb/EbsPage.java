package jaltenix.stubs.oracleebsweb;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Part of the stand-in for the EBS web tier: what its pages share. Each page is served from the
 * stand-in's database; a page that needs a signed-in user sends the browser to the login page
 * without one. A failure answers 500 with its message.
 */
abstract class EbsPage implements HttpHandler
{
    /**
     * The links at the top of every page of a signed-in user.
     */
    private static final String GLOBAL_LINKS = "<div class=\"global\"><a href=\"" + HomePage.PATH + "\">Home</a> | <a href=\""
        + PreferencesPage.PATH + "\">Preferences</a> | <a href=\"" + LogoutPage.PATH + "\">Logout</a></div>";

    protected final OracleEbsWebStandIn mStandIn;

    EbsPage(OracleEbsWebStandIn pStandIn)
    {
        mStandIn = pStandIn;
    }

    @Override
    public final void handle(HttpExchange pExchange) throws IOException
    {
        try
        {
            serve(pExchange, params(pExchange));
        }
        catch (Exception e)
        {
            respond(pExchange, 500, "<html><body><h1>Error</h1><p>" + escape(String.valueOf(e.getMessage())) + "</p></body></html>");
        }
        finally
        {
            pExchange.close();
        }
    }

    /**
     * Answers the request; pParams holds the query and form parameters.
     */
    protected abstract void serve(HttpExchange pExchange, Map<String, String> pParams) throws Exception;

    /**
     * The signed-in user's id, or null after sending the browser to the login page.
     */
    protected Long signedInUser(HttpExchange pExchange) throws IOException
    {
        Long userId = mStandIn.getSessionUser(sessionId(pExchange));
        if (userId == null)
        {
            redirect(pExchange, LoginPage.PATH);
        }
        return userId;
    }

    /**
     * The user's value of a profile option: the user's own value, else the site's.
     */
    static String profileValue(Connection pConnection, String pOption, long pUserId) throws SQLException
    {
        try (PreparedStatement select = pConnection.prepareStatement(
            "SELECT v.profile_option_value FROM fnd_profile_option_values v, fnd_profile_options o"
                + " WHERE o.profile_option_name = ? AND v.profile_option_id = o.profile_option_id"
                + " AND ((v.level_id = 10004 AND v.level_value = ?) OR v.level_id = 10001) ORDER BY v.level_id DESC"))
        {
            select.setString(1, pOption);
            select.setLong(2, pUserId);
            try (ResultSet rs = select.executeQuery())
            {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    protected static String sessionId(HttpExchange pExchange)
    {
        String cookies = pExchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null)
        {
            for (String cookie : cookies.split(";"))
            {
                String[] nameValue = cookie.trim().split("=", 2);
                if (nameValue.length == 2 && OracleEbsWebStandIn.SESSION_COOKIE.equals(nameValue[0]))
                {
                    return nameValue[1];
                }
            }
        }
        return null;
    }

    private static Map<String, String> params(HttpExchange pExchange) throws IOException
    {
        Map<String, String> params = new HashMap<>();
        addParams(params, pExchange.getRequestURI().getRawQuery());
        if ("POST".equals(pExchange.getRequestMethod()))
        {
            addParams(params, new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void addParams(Map<String, String> pParams, String pEncoded)
    {
        if (pEncoded == null || pEncoded.isEmpty())
        {
            return;
        }
        for (String pair : pEncoded.split("&"))
        {
            String[] nameValue = pair.split("=", 2);
            pParams.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
    }

    /**
     * Answers 200 with a page of a signed-in user: the global links, the title and the body.
     */
    protected static void page(HttpExchange pExchange, String pTitle, String pBody) throws IOException
    {
        respond(pExchange, 200, "<html><head><title>" + escape(pTitle) + "</title></head><body>" + GLOBAL_LINKS + "<h1>"
            + escape(pTitle) + "</h1>" + pBody + "</body></html>");
    }

    protected static void respond(HttpExchange pExchange, int pStatus, String pHtml) throws IOException
    {
        byte[] body = pHtml.getBytes(StandardCharsets.UTF_8);
        pExchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        pExchange.sendResponseHeaders(pStatus, body.length);
        try (OutputStream out = pExchange.getResponseBody())
        {
            out.write(body);
        }
    }

    protected static void redirect(HttpExchange pExchange, String pLocation) throws IOException
    {
        pExchange.getResponseHeaders().set("Location", pLocation);
        pExchange.sendResponseHeaders(303, -1);
    }

    protected static String escape(String pText)
    {
        return pText == null ? "" : pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
            .replace("'", "&#39;");
    }
}
