package jaltenix.stubs.oraclecloud;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for BI Publisher's v2/CatalogService (SOAP 1.1, user and password in the body):
 * objectExist, createFolder and uploadObject on the catalog table BI_CATALOG_OBJECTS. An uploaded
 * object is stored under its path with the extension of its type ("xdoz" gives ".xdo"), its
 * zipped data as sent.
 */
final class CatalogHandler implements HttpHandler
{
    private static final String NAMESPACE = "http://xmlns.oracle.com/oxp/service/v2";
    private final OracleCloudStandIn mStandIn;

    CatalogHandler(OracleCloudStandIn pStandIn)
    {
        mStandIn = pStandIn;
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException
    {
        String body = Exchanges.body(pExchange);
        String operation = pExchange.getRequestHeaders().getFirst("SOAPAction");
        try (Connection connection = mStandIn.getConnection())
        {
            if (!Exchanges.isUser(connection, Exchanges.element(body, "userID"), Exchanges.element(body, "password")))
            {
                Exchanges.fault(pExchange, "Invalid user name or password.");
                return;
            }
            String answer;
            if ("objectExist".equals(operation))
            {
                answer = "<objectExistReturn>" + exists(connection, Exchanges.element(body, "reportObjectAbsolutePath")) + "</objectExistReturn>";
            }
            else if ("createFolder".equals(operation))
            {
                answer = "<createFolderReturn>" + store(connection, Exchanges.element(body, "folderAbsolutePath"), "folder", null) + "</createFolderReturn>";
            }
            else if ("uploadObject".equals(operation))
            {
                String type = Exchanges.element(body, "objectType");
                String path = Exchanges.element(body, "reportObjectAbsolutePathURL") + "." + type.substring(0, type.length() - 1);
                answer = "<uploadObjectReturn>" + store(connection, path, type, Base64.getDecoder().decode(Exchanges.element(body, "objectZippedData").trim()))
                         + "</uploadObjectReturn>";
            }
            else
            {
                Exchanges.fault(pExchange, "Unknown operation " + operation);
                return;
            }
            Exchanges.soap(pExchange, "<" + operation + "Response xmlns=\"" + NAMESPACE + "\">" + answer + "</" + operation + "Response>");
        }
        catch (Exception e)
        {
            Exchanges.fault(pExchange, e.getMessage());
        }
    }

    static boolean exists(Connection pConnection, String pPath) throws SQLException
    {
        try (PreparedStatement ps = pConnection.prepareStatement("SELECT 1 FROM bi_catalog_objects WHERE path = ?"))
        {
            ps.setString(1, pPath);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next();
            }
        }
    }

    private static String store(Connection pConnection, String pPath, String pType, byte[] pData) throws SQLException
    {
        try (PreparedStatement ps = pConnection.prepareStatement("MERGE INTO bi_catalog_objects (path, object_type, data) KEY (path) VALUES (?, ?, ?)"))
        {
            ps.setString(1, pPath);
            ps.setString(2, pType);
            ps.setBytes(3, pData);
            ps.executeUpdate();
        }
        return pPath;
    }
}
