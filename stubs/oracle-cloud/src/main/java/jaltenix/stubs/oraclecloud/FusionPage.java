package jaltenix.stubs.oraclecloud;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the Fusion web pages of an Oracle Cloud pod: what every page of the stand-in
 * shares. A page needs a signed-in session (the cookie FUSION_SESSION that the sign-in page sets);
 * asked for without one, a page answers the sign-in form, which returns to the page once signed
 * in, and a call from a page's script answers 401.
 */
abstract class FusionPage implements HttpHandler
{
    static final String SESSION_COOKIE = "FUSION_SESSION";

    protected final OracleCloudStandIn mStandIn;
    protected final Map<String, String> mSessions;

    FusionPage(OracleCloudStandIn pStandIn, Map<String, String> pSessions)
    {
        mStandIn = pStandIn;
        mSessions = pSessions;
    }

    /**
     * Answers the request of the signed-in user with the request's parameters (query and form).
     */
    protected abstract void serve(HttpExchange pExchange, String pUser, Map<String, String> pParameters) throws Exception;

    @Override
    public void handle(HttpExchange pExchange) throws IOException
    {
        try
        {
            String user = sessionUser(pExchange);
            if (user == null && needsSession())
            {
                if ("GET".equals(pExchange.getRequestMethod()) && isPage())
                {
                    html(pExchange, 200, FusionLoginPage.form(pExchange.getRequestURI().toString(), null));
                }
                else
                {
                    html(pExchange, 401, "<html><body>Not signed in</body></html>");
                }
                return;
            }
            serve(pExchange, user, parameters(pExchange));
        }
        catch (Exception e)
        {
            html(pExchange, 500, "<html><body><p id=\"error\">" + escape(String.valueOf(e.getMessage())) + "</p></body></html>");
        }
        finally
        {
            pExchange.close();
        }
    }

    /**
     * Whether the page answers only in a signed-in session.
     */
    protected boolean needsSession()
    {
        return true;
    }

    /**
     * Whether a GET without a session answers the sign-in form (a page) or 401 (a script's call).
     */
    protected boolean isPage()
    {
        return true;
    }

    private String sessionUser(HttpExchange pExchange)
    {
        List<String> cookies = pExchange.getRequestHeaders().get("Cookie");
        if (cookies != null)
        {
            for (String header : cookies)
            {
                for (String cookie : header.split(";"))
                {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && SESSION_COOKIE.equals(pair[0]) && mSessions.containsKey(pair[1]))
                    {
                        return mSessions.get(pair[1]);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The query's parameters and, for a form post, the form's.
     */
    static Map<String, String> parameters(HttpExchange pExchange) throws IOException
    {
        Map<String, String> parameters = new HashMap<>();
        decode(pExchange.getRequestURI().getRawQuery(), parameters);
        if ("POST".equals(pExchange.getRequestMethod()))
        {
            decode(new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), parameters);
        }
        return parameters;
    }

    private static void decode(String pEncoded, Map<String, String> pParameters)
    {
        if (pEncoded == null || pEncoded.isEmpty())
        {
            return;
        }
        for (String pair : pEncoded.split("&"))
        {
            String[] nameValue = pair.split("=", 2);
            pParameters.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                            nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
    }

    static void html(HttpExchange pExchange, int pStatus, String pHtml) throws IOException
    {
        Exchanges.respond(pExchange, pStatus, "text/html; charset=utf-8", pHtml);
    }

    static void redirect(HttpExchange pExchange, String pLocation) throws IOException
    {
        pExchange.getResponseHeaders().set("Location", pLocation);
        pExchange.sendResponseHeaders(303, -1);
    }

    static String escape(String pText)
    {
        return pText == null ? "" : pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
            .replace("'", "&#39;");
    }
}
