package jaltenix.stubs.oracleebsweb;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

import jaltenix.stubs.oracledb.OracleClient;

/**
 * Stand-in for the web tier of an Oracle EBS instance: one HTTP server (the application URL is
 * http://localhost:port) on the database of the Oracle database stand-in, which it reaches at the
 * JDBC URL of its second argument as the APPS user. Its pages (one class each): sign-in against
 * fnd_user ({@link LoginPage}), the home page with the user's responsibilities and their functions
 * ({@link HomePage}), the function links ({@link FunctionLink}), the preferences ({@link
 * PreferencesPage}), the jobs pages with their descriptive flexfield ({@link JobsPage}, {@link
 * DescriptiveFlexfield}) and its list of values window ({@link LovPage}), and sign-out ({@link
 * LogoutPage}). A signed-in browser holds the session cookie; the sessions live in memory.
 * Start: java -cp oracle-ebs-web-stub.jar:oracle-db-stub.jar:h2.jar:jsqlparser.jar
 * jaltenix.stubs.oracleebsweb.OracleEbsWebStandIn port jdbc:oracle:thin:@//localhost:9093/EBS
 */
public final class OracleEbsWebStandIn
{
    static final String SESSION_COOKIE = "EBSSESSION";

    private final HttpServer mServer;
    private final String mJdbcUrl;
    private final Map<String, Long> mSessions = new ConcurrentHashMap<>();

    /**
     * Starts the HTTP server on the port (0: a free one) for the database at the JDBC URL.
     */
    public OracleEbsWebStandIn(int pPort, String pJdbcUrl) throws Exception
    {
        mJdbcUrl = pJdbcUrl;
        mServer = HttpServer.create(new InetSocketAddress(pPort), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", new LoginPage(this));
        mServer.createContext(HomePage.PATH, new HomePage(this));
        mServer.createContext(FunctionLink.PATH, new FunctionLink(this));
        mServer.createContext(PreferencesPage.PATH, new PreferencesPage(this));
        mServer.createContext(JobsPage.PATH, new JobsPage(this));
        mServer.createContext(LovPage.PATH, new LovPage(this));
        mServer.createContext(LogoutPage.PATH, new LogoutPage(this));
        mServer.createContext("/OA_HTML/frmlaunch", new FormsLaunchHandler(this));
        mServer.createContext("/OA_JAVA/oracle/apps/fnd/jar/fndforms.jar", new FndFormsJarHandler());
        mServer.createContext("/forms/frmservlet", new FormsServletHandler(this));
        mServer.start();
    }

    public static void main(String[] pArgs) throws Exception
    {
        OracleEbsWebStandIn standIn = new OracleEbsWebStandIn(Integer.parseInt(pArgs[0]), pArgs[1]);
        System.out.println("Oracle EBS web stand-in at " + standIn.getUrl());
    }

    /**
     * The application URL an environment's CSSORACLEEBS_APP_URL points at.
     */
    public String getUrl()
    {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    /**
     * A session on the EBS database as the APPS user.
     */
    public Connection getConnection() throws SQLException
    {
        return OracleClient.connect(mJdbcUrl, "APPS", "apps");
    }

    /**
     * Opens a session of the user; returns its id (the session cookie's value).
     */
    String signIn(long pUserId)
    {
        String sessionId = UUID.randomUUID().toString();
        mSessions.put(sessionId, pUserId);
        return sessionId;
    }

    /**
     * The user of the session, or null when there is no such session.
     */
    Long getSessionUser(String pSessionId)
    {
        return pSessionId == null ? null : mSessions.get(pSessionId);
    }

    void signOut(String pSessionId)
    {
        if (pSessionId != null)
        {
            mSessions.remove(pSessionId);
        }
    }

    public void stop()
    {
        mServer.stop(0);
    }
}
