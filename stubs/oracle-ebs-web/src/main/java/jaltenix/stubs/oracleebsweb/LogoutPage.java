package jaltenix.stubs.oracleebsweb;

import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Part of the stand-in for the EBS web tier: sign-out. Ends the browser's session and leads to the
 * login page.
 */
final class LogoutPage extends EbsPage
{
    static final String PATH = "/OA_HTML/OALogout.jsp";

    LogoutPage(OracleEbsWebStandIn pStandIn)
    {
        super(pStandIn);
    }

    @Override
    protected void serve(HttpExchange pExchange, Map<String, String> pParams) throws Exception
    {
        mStandIn.signOut(sessionId(pExchange));
        redirect(pExchange, LoginPage.PATH);
    }
}
