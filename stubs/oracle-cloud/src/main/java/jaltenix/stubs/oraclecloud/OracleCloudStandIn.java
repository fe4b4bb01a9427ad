package jaltenix.stubs.oraclecloud;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

import org.h2.tools.RunScript;

/**
 * Stand-in for an Oracle Cloud pod: one HTTP server (the instance URL is http://localhost:port)
 * serving the calls the Oracle Cloud plug-in makes, its data in an H2 database in Oracle mode,
 * in memory, filled at start by cloud-seed.sql. The services (one handler class each) admit the
 * users of its table SERVICE_USERS (CLOUD.ADMIN, password Welcome1): BI Publisher runReport
 * (ReportHandler), the BI catalog (CatalogHandler), the ERP integration upload to UCM
 * (ErpIntegrationHandler) and the imports of profile values (ImportExportFilesHandler) and setup
 * CSV packages (SetupCsvImportHandler).
 * Start: java -cp oracle-cloud-stub.jar:h2.jar jaltenix.stubs.oraclecloud.OracleCloudStandIn port
 */
public final class OracleCloudStandIn
{
    private final HttpServer mServer;
    private final String mDatabaseUrl = "jdbc:h2:mem:cloud" + UUID.randomUUID() + ";MODE=Oracle;DB_CLOSE_DELAY=-1";

    /**
     * Creates and seeds the database and starts the HTTP server on the port (0: a free one).
     */
    public OracleCloudStandIn(int pPort) throws Exception
    {
        try (Connection connection = getConnection();
             Reader seed = new InputStreamReader(OracleCloudStandIn.class.getResourceAsStream("cloud-seed.sql"), StandardCharsets.UTF_8))
        {
            RunScript.execute(connection, seed);
        }
        mServer = HttpServer.create(new InetSocketAddress(pPort), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/xmlpserver/services/v2/ReportService", new ReportHandler(this, false));
        mServer.createContext("/xmlpserver/services/ExternalReportWSSService", new ReportHandler(this, true));
        mServer.createContext("/xmlpserver/services/v2/CatalogService", new CatalogHandler(this));
        mServer.createContext("/fscmRestApi/resources/latest/erpintegrations", new ErpIntegrationHandler(this));
        mServer.createContext("/fndAppCoreServices/FndManageImportExportFilesService", new ImportExportFilesHandler(this));
        mServer.createContext("/fsmService/SetupCsvImportService", new SetupCsvImportHandler(this));
        Map<String, String> sessions = new ConcurrentHashMap<>();
        mServer.createContext(FusionLoginPage.PATH, new FusionLoginPage(this, sessions));
        mServer.createContext(FusionTaskListPage.PATH, new FusionTaskListPage(this, sessions));
        mServer.createContext(FusionSetupSearchPage.PATH, new FusionSetupSearchPage(this, sessions));
        mServer.createContext(FusionScopeService.PATH, new FusionScopeService(this, sessions));
        mServer.createContext(FusionLocationsPage.PATH, new FusionLocationsPage(this, sessions));
        mServer.createContext(FusionCountryLovService.PATH, new FusionCountryLovService(this, sessions));
        mServer.start();
    }

    public static void main(String[] pArgs) throws Exception
    {
        OracleCloudStandIn standIn = new OracleCloudStandIn(Integer.parseInt(pArgs[0]));
        System.out.println("Oracle Cloud stand-in at " + standIn.getUrl());
    }

    /**
     * The instance URL an environment's CSSORACLECLOUD_INSTANCE_URL points at.
     */
    public String getUrl()
    {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    /**
     * A session on the stand-in's database.
     */
    public Connection getConnection() throws SQLException
    {
        return DriverManager.getConnection(mDatabaseUrl, "SA", "");
    }

    public void stop()
    {
        mServer.stop(0);
    }
}
