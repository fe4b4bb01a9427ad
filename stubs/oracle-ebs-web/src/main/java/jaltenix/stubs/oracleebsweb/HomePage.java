/*
 * Builds the navigator for the signed-in user from the responsibilities whose assignment is
 * current: the start date has been reached, and the end date is empty or not yet passed. Only the
 * responsibility whose id text equals the resp_id parameter is expanded, into its menu's entries
 * in entry order. Entries without a function id are skipped, and every name is HTML-escaped.
 */
package jaltenix.stubs.oracleebsweb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Part of the stand-in for the EBS web tier: the home page. It lists the responsibilities the
 * signed-in user holds now (fnd_user_resp_groups); a responsibility's name links to the home page
 * with that responsibility expanded, which lists the functions of its menu (fnd_menu_entries) as
 * links to {@link FunctionLink} carrying resp_id and function_id.
 */
final class HomePage extends EbsPage
{
    static final String PATH = "/OA_HTML/OA.jsp";

    HomePage(OracleEbsWebStandIn pStandIn)
    {
        super(pStandIn);
    }

    @Override
    protected void serve(HttpExchange pExchange, Map<String, String> pParams) throws Exception
    {
        Long userId = signedInUser(pExchange);
        if (userId == null)
        {
            return;
        }
        StringBuilder body = new StringBuilder("<h2>Navigator</h2><ul>");
        try (Connection connection = mStandIn.getConnection();
             PreparedStatement responsibilities = connection.prepareStatement(
                 "SELECT r.responsibility_id, r.application_id, r.responsibility_name, g.security_group_id"
                     + " FROM fnd_user_resp_groups g, fnd_responsibility_vl r WHERE g.user_id = ?"
                     + " AND r.responsibility_id = g.responsibility_id AND r.application_id = g.responsibility_application_id"
                     + " AND SYSDATE BETWEEN g.start_date AND NVL(g.end_date, SYSDATE + 1) ORDER BY r.responsibility_name"))
        {
            responsibilities.setLong(1, userId);
            try (ResultSet rs = responsibilities.executeQuery())
            {
                while (rs.next())
                {
                    String respId = rs.getString(1);
                    body.append("<li><a href=\"").append(PATH).append("?resp_id=").append(respId).append("\">").append(escape(rs.getString(3)))
                        .append("</a>");
                    if (respId.equals(pParams.get("resp_id")))
                    {
                        body.append(functions(connection, respId, rs.getString(2), rs.getString(4)));
                    }
                    body.append("</li>");
                }
            }
        }
        page(pExchange, "Oracle Applications Home Page", body.append("</ul>").toString());
    }

    private static String functions(Connection pConnection, String pRespId, String pRespApplId, String pSecurityGroupId) throws Exception
    {
        StringBuilder list = new StringBuilder("<ul>");
        try (PreparedStatement functions = pConnection.prepareStatement(
            "SELECT e.function_id, e.prompt FROM fnd_menu_entries e, fnd_responsibility r WHERE r.responsibility_id = ?"
                + " AND e.menu_id = r.menu_id AND e.function_id IS NOT NULL ORDER BY e.entry_sequence"))
        {
            functions.setLong(1, Long.parseLong(pRespId));
            try (ResultSet rs = functions.executeQuery())
            {
                while (rs.next())
                {
                    list.append("<li><a href=\"").append(FunctionLink.PATH).append("?function_id=").append(rs.getString(1)).append("&amp;resp_id=")
                        .append(pRespId).append("&amp;resp_appl_id=").append(pRespApplId).append("&amp;security_group_id=")
                        .append(pSecurityGroupId).append("\">").append(escape(rs.getString(2))).append("</a></li>");
                }
            }
        }
        return list.append("</ul>").toString();
    }
}
