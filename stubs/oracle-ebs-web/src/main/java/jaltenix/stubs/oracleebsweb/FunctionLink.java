package jaltenix.stubs.oracleebsweb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Part of the stand-in for the EBS web tier: the link of a function on the home page. A function
 * with a web page (fnd_form_functions.web_html_call, a path below /OA_HTML/) leads to that page,
 * a Forms function (type FORM) to its launch (FormsLaunchHandler); any other is not found here.
 */
final class FunctionLink extends EbsPage
{
    static final String PATH = "/OA_HTML/RF.jsp";

    FunctionLink(OracleEbsWebStandIn pStandIn)
    {
        super(pStandIn);
    }

    @Override
    protected void serve(HttpExchange pExchange, Map<String, String> pParams) throws Exception
    {
        if (signedInUser(pExchange) == null)
        {
            return;
        }
        try (Connection connection = mStandIn.getConnection();
             PreparedStatement select = connection.prepareStatement("SELECT web_html_call, type FROM fnd_form_functions WHERE function_id = ?"))
        {
            select.setLong(1, Long.parseLong(pParams.get("function_id")));
            try (ResultSet rs = select.executeQuery())
            {
                if (rs.next() && (rs.getString(1) != null || "FORM".equals(rs.getString(2))))
                {
                    redirect(pExchange, rs.getString(1) != null ? "/OA_HTML/" + rs.getString(1) : "/OA_HTML/frmlaunch?" + pExchange.getRequestURI().getRawQuery());
                    return;
                }
            }
        }
        respond(pExchange, 404, "<html><body><h1>Function " + escape(pParams.get("function_id")) + " has no web page</h1></body></html>");
    }
}
