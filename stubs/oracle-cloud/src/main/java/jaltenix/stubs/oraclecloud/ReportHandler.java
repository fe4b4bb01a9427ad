package jaltenix.stubs.oraclecloud;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for BI Publisher's runReport, in two forms: v2/ReportService (SOAP 1.1, user and
 * password in the body) and ExternalReportWSSService (SOAP 1.2, a Bearer JWT signed RS256 whose
 * "prn" user has in SERVICE_USERS the certificate that verifies it). The report must be in the
 * catalog (BI_CATALOG_OBJECTS); its "sql" parameter, base64 of a statement, runs on the stand-in's
 * database. The answer's reportBytes is base64 of DATA_DS/ROWSET with a ROW per row and an element
 * per non-null column, named by the column label (COLUMNn where the label is no XML name). Any
 * failure answers a SOAP fault.
 */
final class ReportHandler implements HttpHandler
{
    private static final Pattern XML_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.-]*");
    private final OracleCloudStandIn mStandIn;
    private final boolean mBearer;

    ReportHandler(OracleCloudStandIn pStandIn, boolean pBearer)
    {
        mStandIn = pStandIn;
        mBearer = pBearer;
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException
    {
        String body = Exchanges.body(pExchange);
        try (Connection connection = mStandIn.getConnection())
        {
            if (mBearer ? !isSignedByUser(connection, pExchange.getRequestHeaders().getFirst("Authorization"))
                        : !Exchanges.isUser(connection, Exchanges.element(body, "userID"), Exchanges.element(body, "password")))
            {
                Exchanges.fault(pExchange, "Invalid user name or password.");
                return;
            }
            String path = Exchanges.element(body, "reportAbsolutePath");
            if (!CatalogHandler.exists(connection, path.startsWith("/") ? path : "/" + path))
            {
                Exchanges.fault(pExchange, "Report " + path + " not found in the catalog.");
                return;
            }
            // The report found in the catalog is only checked for existence, and its data model
            // and layout are never read. BI Publisher builds a report's output from the data model
            // and layout themselves.
            String sql = new String(Base64.getDecoder().decode(Exchanges.element(Exchanges.element(body, "values"), "item").trim()), StandardCharsets.UTF_8);
            // The output is always this XML, whatever output format the request asks for. BI
            // Publisher returns reportBytes in the requested format, such as CSV or PDF.
            String report = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DATA_DS><ROWSET>" + rows(connection, sql) + "</ROWSET></DATA_DS>";
            Exchanges.soap(pExchange, "<runReportResponse xmlns=\"http://xmlns.oracle.com/oxp/service/v2\"><runReportReturn><reportBytes>"
                                      + Base64.getEncoder().encodeToString(report.getBytes(StandardCharsets.UTF_8))
                                      + "</reportBytes></runReportReturn></runReportResponse>");
        }
        catch (Exception e)
        {
            Exchanges.fault(pExchange, e.getMessage());
        }
    }

    private static String rows(Connection pConnection, String pSql) throws SQLException
    {
        StringBuilder rows = new StringBuilder();
        try (Statement statement = pConnection.createStatement(); ResultSet rs = statement.executeQuery(pSql))
        {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next())
            {
                rows.append("<ROW>");
                for (int i = 1; i <= meta.getColumnCount(); i++)
                {
                    Object value = rs.getObject(i);
                    if (value != null)
                    {
                        String label = XML_NAME.matcher(meta.getColumnLabel(i)).matches() ? meta.getColumnLabel(i) : "COLUMN" + i;
                        String text = value instanceof BigDecimal number ? number.toPlainString() : value.toString();
                        rows.append('<').append(label).append('>').append(Exchanges.escape(text)).append("</").append(label).append('>');
                    }
                }
                rows.append("</ROW>");
            }
        }
        return rows.toString();
    }

    /**
     * Whether the header is "Bearer" and a JWT, unexpired, signed RS256 with the key of the
     * certificate that SERVICE_USERS holds for its "prn" user.
     */
    private static boolean isSignedByUser(Connection pConnection, String pHeader) throws Exception
    {
        String[] parts = pHeader == null || !pHeader.startsWith("Bearer ") ? new String[0] : pHeader.substring(7).trim().split("\\.");
        if (parts.length != 3)
        {
            return false;
        }
        Base64.Decoder decoder = Base64.getUrlDecoder();
        String header = new String(decoder.decode(parts[0]), StandardCharsets.UTF_8);
        String claims = new String(decoder.decode(parts[1]), StandardCharsets.UTF_8);
        Matcher user = Pattern.compile("\"prn\"\\s*:\\s*\"([^\"]*)\"").matcher(claims);
        Matcher expiry = Pattern.compile("\"exp\"\\s*:\\s*(\\d+)").matcher(claims);
        if (!header.matches(".*\"alg\"\\s*:\\s*\"RS256\".*") || !user.find() || !expiry.find()
            || Long.parseLong(expiry.group(1)) * 1000L < System.currentTimeMillis())
        {
            return false;
        }
        String certificate;
        try (PreparedStatement ps = pConnection.prepareStatement("SELECT certificate FROM service_users WHERE user_name = ?"))
        {
            ps.setString(1, user.group(1));
            try (ResultSet rs = ps.executeQuery())
            {
                certificate = rs.next() ? rs.getString(1) : null;
            }
        }
        if (certificate == null)
        {
            return false;
        }
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(certificate.getBytes(StandardCharsets.US_ASCII)));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(x509.getPublicKey());
        signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        return signature.verify(decoder.decode(parts[2]));
    }
}
