package jaltenix.css.oracle.cloud.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the environment's BI reads against a local stand-in of the v2 ReportService.
 */
class OracleCloudEnvironmentTest {

    private static final Pattern SQL_ITEM = Pattern.compile("<rep:values>\\s*<rep:item>([^<]*)</rep:item>");
    private HttpServer mServer;
    private final List<String> mSqls = new ArrayList<>();
    private final List<String> mAuthorizations = new ArrayList<>();

    @BeforeEach
    void startServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/xmlpserver/services/v2/ReportService", this::runReport);
        mServer.start();
    }

    @AfterEach
    void stopServer() {
        mServer.stop(0);
    }

    /**
     * Answers with the rows for the decoded SQL, or a SOAP fault for a wrong password.
     */
    private void runReport(HttpExchange pExchange) throws IOException {
        String body = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        mAuthorizations.add(pExchange.getRequestHeaders().getFirst("Authorization"));
        Matcher matcher = SQL_ITEM.matcher(body);
        String sql = matcher.find() ? new String(Base64.getDecoder().decode(matcher.group(1)), StandardCharsets.UTF_8) : "";
        mSqls.add(sql);
        String response;
        int status = 200;
        if (!body.contains("<rep:password>secret</rep:password>") || !"runReport".equals(pExchange.getRequestHeaders().getFirst("SOAPAction"))) {
            status = 500;
            response = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault>"
                    + "<faultstring> Invalid credentials </faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
        } else {
            String rows = sql.contains("fnd_languages_b")
                    ? "<ROW><LANGUAGE_CODE>US</LANGUAGE_CODE><NLS_LANGUAGE>AMERI\u0001CAN</NLS_LANGUAGE></ROW>"
                      + "<ROW><LANGUAGE_CODE>F</LANGUAGE_CODE><NLS_LANGUAGE>FRENCH</NLS_LANGUAGE></ROW>"
                    : "<ROW><SYSDATE>2026-01-01 00:00:00</SYSDATE></ROW>";
            String report = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DATA_DS><ROWSET>" + rows + "</ROWSET></DATA_DS>";
            response = "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body>"
                    + "<runReportResponse xmlns=\"http://xmlns.oracle.com/oxp/service/v2\"><runReportReturn><reportBytes>"
                    + Base64.getEncoder().encodeToString(report.getBytes(StandardCharsets.UTF_8))
                    + "</reportBytes></runReportReturn></runReportResponse></env:Body></env:Envelope>";
        }
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        pExchange.sendResponseHeaders(status, bytes.length);
        pExchange.getResponseBody().write(bytes);
        pExchange.close();
    }

    private OracleCloudEnvironment environment(String pPassword) {
        Map<String, Serializable> props = new HashMap<>();
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_INSTANCE_URL, "http://localhost:" + mServer.getAddress().getPort());
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_USERNAME, "reporter");
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_PASSWORD, pPassword);
        return new OracleCloudEnvironment("cloud", props);
    }

    @Test
    void testConnectionSendsTheBiRequest() {
        var response = environment("secret").testConnection();

        assertTrue(response.isSuccess(), response.getMessage());
        assertEquals(List.of("select sysdate from dual"), mSqls);
        String basic = "Basic " + Base64.getEncoder().encodeToString("reporter:secret".getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of(basic), mAuthorizations);
    }

    @Test
    void testConnectionReportsTheSoapFault() {
        var response = environment("wrong").testConnection();

        assertFalse(response.isSuccess());
        assertEquals("Report - Invalid credentials", response.getMessage());
    }

    @Test
    void readsRowsOfTheReport() throws Exception {
        var environment = environment("secret");

        // The control character in the report data is dropped before the XML is parsed.
        assertEquals("AMERICAN", environment.getLanguageDisplayName("US"));
        assertEquals("FRENCH", environment.getLanguageDisplayName("F"));
        assertEquals("XX", environment.getLanguageDisplayName("XX"));
        assertEquals(1, mSqls.size());
    }
}
