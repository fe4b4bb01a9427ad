package jaltenix.stubs.oracleebsweb;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

import jaltenix.stubs.oracledb.OracleClient;

/**
 * Stand-in for the web tier of an Oracle EBS instance: one HTTP server (the application URL is
 * http://localhost:port) on the database of the Oracle database stand-in, which it reaches at the
 * JDBC URL of its second argument as the APPS user.
 * Start: java -cp oracle-ebs-web-stub.jar:oracle-db-stub.jar:h2.jar:jsqlparser.jar
 * jaltenix.stubs.oracleebsweb.OracleEbsWebStandIn port jdbc:oracle:thin:@//localhost:9093/EBS
 */
public final class OracleEbsWebStandIn
{
    private final HttpServer mServer;
    private final String mJdbcUrl;

    /**
     * Starts the HTTP server on the port (0: a free one) for the database at the JDBC URL.
     */
    public OracleEbsWebStandIn(int pPort, String pJdbcUrl) throws Exception
    {
        mJdbcUrl = pJdbcUrl;
        mServer = HttpServer.create(new InetSocketAddress(pPort), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        PlaybackSignOnPages signOn = new PlaybackSignOnPages(this);
        mServer.createContext("/", signOn);
        mServer.createContext("/OA_HTML/frmlaunch", new FormsLaunchHandler(this, signOn::signedOnUser));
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

    public void stop()
    {
        mServer.stop(0);
    }
}
