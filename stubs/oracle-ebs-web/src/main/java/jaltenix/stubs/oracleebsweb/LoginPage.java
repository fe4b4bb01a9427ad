package jaltenix.stubs.oracleebsweb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Part of the stand-in for the EBS web tier: the login page, and the answer to every path no other
 * page serves (the application URL itself leads to the login page; any other is not found). A post of user name and password that match a row of fnd_user (the name in any case, the
 * password as the seed stores it) opens a session and leads to the home page; any other shows the
 * page again with an error.
 */
final class LoginPage extends EbsPage
{
    static final String PATH = "/OA_HTML/AppsLocalLogin.jsp";

    LoginPage(OracleEbsWebStandIn pStandIn)
    {
        super(pStandIn);
    }

    @Override
    protected void serve(HttpExchange pExchange, Map<String, String> pParams) throws Exception
    {
        String path = pExchange.getRequestURI().getPath();
        if ("/".equals(path))
        {
            redirect(pExchange, PATH);
            return;
        }
        if (!PATH.equals(path))
        {
            respond(pExchange, 404, "<html><body><h1>Not Found</h1></body></html>");
            return;
        }
        String error = "";
        if ("POST".equals(pExchange.getRequestMethod()))
        {
            Long userId = userId(pParams.get("usernameField"), pParams.get("passwordField"));
            if (userId != null)
            {
                pExchange.getResponseHeaders().add("Set-Cookie", OracleEbsWebStandIn.SESSION_COOKIE + "=" + mStandIn.signIn(userId) + "; Path=/");
                redirect(pExchange, HomePage.PATH);
                return;
            }
            error = "<p class=\"error\">Error: Invalid username or password.</p>";
        }
        respond(pExchange, 200, "<html><head><title>Login</title></head><body><h1>Login</h1>" + error
            + "<form id=\"DefaultFormName\" method=\"post\" action=\"" + PATH + "\">"
            + "<label for=\"usernameField\">User Name</label> <input type=\"text\" id=\"usernameField\" name=\"usernameField\"><br>"
            + "<label for=\"passwordField\">Password</label> <input type=\"password\" id=\"passwordField\" name=\"passwordField\"><br>"
            + "<button type=\"submit\" onclick=\"submitCredentials()\">Log In</button></form>"
            + "<script>function submitCredentials() { var user = document.getElementById('usernameField'); user.value = user.value.trim(); }</script>"
            + "</body></html>");
    }

    private Long userId(String pUserName, String pPassword) throws Exception
    {
        try (Connection connection = mStandIn.getConnection();
             PreparedStatement select = connection.prepareStatement("SELECT user_id FROM fnd_user WHERE user_name = UPPER(?) AND user_password = ?"))
        {
            select.setString(1, pUserName);
            select.setString(2, pPassword);
            try (ResultSet rs = select.executeQuery())
            {
                return rs.next() ? rs.getLong(1) : null;
            }
        }
    }
}
