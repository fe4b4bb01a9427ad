package jaltenix.stubs.oracledb;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Properties;
import java.util.UUID;

import org.h2.Driver;
import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * Stand-in for the Oracle database of an EBS instance: an H2 database in Oracle mode, in memory,
 * served over TCP so that every JVM on this machine (the server and the plug-in's child JVMs)
 * shares it, and filled at start by the seed script ebs-seed.sql (EBS tables and rows, the users
 * with their passwords, dictionary views, aliases of Oracle functions). Clients reach it through
 * the stand-in pool (oracle.ucp.jdbc) at jdbc:oracle:thin:@//localhost:port/database.
 * Start: java -cp oracle-db-stub.jar:h2.jar:jsqlparser.jar jaltenix.stubs.oracledb.OracleDatabaseStandIn port database
 */
public final class OracleDatabaseStandIn
{
    private OracleDatabaseStandIn()
    {
    }

    public static void main(String[] pArgs) throws Exception
    {
        int port = start(Integer.parseInt(pArgs[0]), pArgs[1]);
        System.out.println("Oracle database stand-in at jdbc:oracle:thin:@//localhost:" + port + "/" + pArgs[1]);
    }

    /**
     * Creates and seeds the database and starts the TCP server (port 0: a free one); returns the
     * port. The creating user's password is random: only the seed's users can sign in.
     */
    public static int start(int pPort, String pDatabase) throws Exception
    {
        Properties owner = new Properties();
        owner.setProperty("user", "SYS");
        owner.setProperty("password", UUID.randomUUID().toString());
        try (Connection connection = new Driver().connect("jdbc:h2:mem:" + pDatabase + ";MODE=Oracle;DB_CLOSE_DELAY=-1", owner);
             Reader seed = new InputStreamReader(OracleDatabaseStandIn.class.getResourceAsStream("ebs-seed.sql"), StandardCharsets.UTF_8))
        {
            RunScript.execute(connection, seed);
        }
        return Server.createTcpServer("-tcpPort", String.valueOf(pPort)).start().getPort();
    }
}
