package jaltenix.stubs.oraclecloud;

import java.sql.Connection;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the Fusion sign-in page (POST /fscmUI/faces/Login): checks the user name and
 * password against SERVICE_USERS, starts a session (cookie FUSION_SESSION) and returns to the
 * page asked for (parameter target); a wrong pair answers the form again with its message. The
 * form's boxes are named "User ID" and "Password" (Enter submits) and carry the ids of the
 * identity domain's sign-in form.
 */
final class FusionLoginPage extends FusionPage
{
    static final String PATH = "/fscmUI/faces/Login";

    FusionLoginPage(OracleCloudStandIn pStandIn, Map<String, String> pSessions)
    {
        super(pStandIn, pSessions);
    }

    /**
     * The sign-in form returning to pTarget, with pMessage when not null.
     */
    static String form(String pTarget, String pMessage)
    {
        return "<html><head><title>Sign In</title></head><body>"
               + (pMessage == null ? "" : "<p id=\"idcs-signin-error\">" + escape(pMessage) + "</p>")
               + "<form method=\"post\" action=\"" + PATH + "\" onkeydown=\"if(event.key==='Enter'){this.submit();return false;}\">"
               + "<input type=\"hidden\" name=\"target\" value=\"" + escape(pTarget) + "\">"
               + "<label for=\"idcs-signin-basic-signin-form-username|input\">User ID</label>"
               + "<input id=\"idcs-signin-basic-signin-form-username|input\" name=\"userid\" type=\"text\">"
               + "<label for=\"idcs-signin-basic-signin-form-password|input\">Password</label>"
               + "<input id=\"idcs-signin-basic-signin-form-password|input\" name=\"password\" type=\"password\">"
               + "<oj-button id=\"idcs-signin-basic-signin-form-submit\" onclick=\"this.closest('form').submit()\">Sign In</oj-button>"
               + "</form></body></html>";
    }

    @Override
    protected boolean needsSession()
    {
        return false;
    }

    @Override
    protected void serve(HttpExchange pExchange, String pUser, Map<String, String> pParameters) throws Exception
    {
        String target = pParameters.getOrDefault("target", FusionTaskListPage.PATH);
        if (!"POST".equals(pExchange.getRequestMethod()))
        {
            html(pExchange, 200, form(target, null));
            return;
        }
        String user = pParameters.get("userid");
        boolean valid;
        try (Connection connection = mStandIn.getConnection())
        {
            valid = Exchanges.isUser(connection, user, pParameters.get("password"));
        }
        if (!valid)
        {
            html(pExchange, 200, form(target, "Invalid user name or password."));
            return;
        }
        String session = UUID.randomUUID().toString();
        mSessions.put(session, user);
        pExchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
        redirect(pExchange, target);
    }
}
