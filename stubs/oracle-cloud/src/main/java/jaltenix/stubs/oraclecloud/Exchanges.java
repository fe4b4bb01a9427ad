package jaltenix.stubs.oraclecloud;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for an Oracle Cloud pod, shared pieces of its services: reading a request, the text of
 * an element, answers and SOAP faults, and the users of the stand-in's table SERVICE_USERS.
 */
final class Exchanges
{
    private Exchanges()
    {
    }

    static String body(HttpExchange pExchange) throws IOException
    {
        return new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * The unescaped text of the first element with the local name (any prefix); null without one.
     */
    static String element(String pXml, String pLocalName)
    {
        Matcher matcher = Pattern.compile("<(?:[\\w.-]+:)?" + Pattern.quote(pLocalName) + "(?:\\s[^>]*)?>(.*?)</(?:[\\w.-]+:)?"
                                          + Pattern.quote(pLocalName) + ">", Pattern.DOTALL).matcher(pXml);
        return matcher.find() ? unescape(matcher.group(1)) : null;
    }

    static String unescape(String pText)
    {
        return pText.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    static String escape(String pText)
    {
        return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void respond(HttpExchange pExchange, int pStatus, String pContentType, String pBody) throws IOException
    {
        byte[] bytes = pBody.getBytes(StandardCharsets.UTF_8);
        pExchange.getResponseHeaders().add("Content-Type", pContentType);
        pExchange.sendResponseHeaders(pStatus, bytes.length);
        pExchange.getResponseBody().write(bytes);
        pExchange.close();
    }

    /**
     * A SOAP envelope whose body holds the given XML, status 200.
     */
    static void soap(HttpExchange pExchange, String pBodyXml) throws IOException
    {
        respond(pExchange, 200, "text/xml;charset=UTF-8", "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body>"
                                                           + pBodyXml + "</env:Body></env:Envelope>");
    }

    /**
     * A SOAP fault with the message as faultstring, status 500.
     */
    static void fault(HttpExchange pExchange, String pMessage) throws IOException
    {
        respond(pExchange, 500, "text/xml;charset=UTF-8", "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body><env:Fault>"
                                                           + "<faultcode>env:Server</faultcode><faultstring>" + escape(String.valueOf(pMessage))
                                                           + "</faultstring></env:Fault></env:Body></env:Envelope>");
    }

    /**
     * Whether SERVICE_USERS holds the user with the password.
     */
    static boolean isUser(Connection pConnection, String pUser, String pPassword) throws SQLException
    {
        try (PreparedStatement ps = pConnection.prepareStatement("SELECT 1 FROM service_users WHERE user_name = ? AND password = ?"))
        {
            ps.setString(1, pUser);
            ps.setString(2, pPassword);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next();
            }
        }
    }

    /**
     * Whether the request's Basic Authorization names a user of SERVICE_USERS with its password.
     */
    static boolean isBasicUser(Connection pConnection, HttpExchange pExchange) throws SQLException
    {
        String header = pExchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic "))
        {
            return false;
        }
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        return credentials.length == 2 && isUser(pConnection, credentials[0], credentials[1]);
    }

    /**
     * Whether a SOAP call may go on: a Basic user of SERVICE_USERS calling the operation (SOAPAction);
     * otherwise the fault is answered.
     */
    static boolean isAdmitted(Connection pConnection, HttpExchange pExchange, String pOperation) throws IOException, SQLException
    {
        if (!isBasicUser(pConnection, pExchange))
        {
            fault(pExchange, "Invalid user name or password.");
            return false;
        }
        if (!pOperation.equals(pExchange.getRequestHeaders().getFirst("SOAPAction")))
        {
            fault(pExchange, "Unknown operation " + pExchange.getRequestHeaders().getFirst("SOAPAction"));
            return false;
        }
        return true;
    }
}
