/*
 * Each query parameter is split at its first '=' (a later duplicate wins, and one with no '=' maps
 * to an empty value). No session gives 401, an unknown Forms function or a missing profile value
 * gives 404, and an SQL failure gives 500 with the exception text. Otherwise the launcher value
 * goes into a fixed JNLP template, with its ampersands escaped for XML.
 */
package jaltenix.stubs.oracleebsweb;

import java.io.IOException;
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
 * Stand-in for the launch of a Forms function of an EBS instance (GET /OA_HTML/frmlaunch?resp_id=..
 * &function_id=.., the link of a function of type FORM): answers the Java Web Start file of the
 * signed-on user as an attachment (name function.jnlp): its jar is fndforms.jar of this web tier and
 * its argument the user's ICX_FORMS_LAUNCHER profile value (user level, else site level), the
 * Forms servlet URL the Web Start client calls.
 */
final class FormsLaunchHandler implements HttpHandler
{
    private final OracleEbsWebStandIn mStandIn;

    FormsLaunchHandler(OracleEbsWebStandIn pStandIn)
    {
        mStandIn = pStandIn;
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException
    {
        Map<String, String> query = new HashMap<>();
        for (String parameter : String.valueOf(pExchange.getRequestURI().getQuery()).split("&"))
        {
            query.put(parameter.replaceAll("=.*", ""), parameter.replaceAll("^[^=]*=?", ""));
        }
        Long user = mStandIn.getSessionUser(EbsPage.sessionId(pExchange));
        int status = 200;
        String body;
        try (Connection connection = mStandIn.getConnection())
        {
            String function = user == null ? null : value(connection, "SELECT function_name FROM fnd_form_functions WHERE function_id = ? AND type = 'FORM'",
                                                          query.get("function_id"));
            String launcher = function == null ? null : EbsPage.profileValue(connection, "ICX_FORMS_LAUNCHER", user);
            if (launcher == null)
            {
                status = user == null ? 401 : 404;
                body = user == null ? "Not signed on" : "No Forms function " + query.get("function_id") + " or no ICX_FORMS_LAUNCHER for " + user;
            }
            else
            {
                pExchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + function + ".jnlp");
                pExchange.getResponseHeaders().set("Content-Type", "application/x-java-jnlp-file");
                body = """
                    <?xml version="1.0" encoding="UTF-8"?>
                    <jnlp spec="1.0+" codebase="%s/OA_JAVA/">
                      <information><title>%s</title><vendor>Oracle EBS web stand-in</vendor></information>
                      <resources><j2se version="1.8+"/><jar href="oracle/apps/fnd/jar/fndforms.jar" main="true"/></resources>
                      <application-desc><argument>%s</argument></application-desc>
                    </jnlp>
                    """.formatted(mStandIn.getUrl(), function, launcher.replace("&", "&amp;"));
            }
        }
        catch (SQLException e)
        {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        pExchange.sendResponseHeaders(status, bytes.length);
        pExchange.getResponseBody().write(bytes);
        pExchange.close();
    }

    private static String value(Connection pConnection, String pSql, String pParameter) throws SQLException
    {
        try (PreparedStatement statement = pConnection.prepareStatement(pSql))
        {
            statement.setString(1, pParameter);
            try (ResultSet rows = statement.executeQuery())
            {
                return rows.next() ? rows.getString(1) : null;
            }
        }
    }
}
