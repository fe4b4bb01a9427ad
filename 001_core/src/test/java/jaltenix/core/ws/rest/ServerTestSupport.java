package jaltenix.core.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.pojo.LicenseDetails;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The server as a user meets it, for the end-to-end tests: the web application in Jetty as web.xml
 * joins it, in a new application folder whose plugins/ holds the plug-in zips the build made (the
 * server installs them itself), a licence placed by test code alone, and GraphQL calls over HTTP.
 */
public final class ServerTestSupport
{
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static Server sServer;
    private static String sBase;

    private ServerTestSupport()
    {
    }

    /**
     * Places a licence for the given modules (none when null), copies the named modules' plug-in zips (for example
     * "006_cloud") into the plugins folder, starts the web application and waits until the server
     * has installed every zip. Returns the base URL (http://localhost:port/css).
     */
    public static String start(Map<CSSApplicationTypeEnum, List<String>> pLicensedModules, String... pPluginModules) throws Exception
    {
        if (pLicensedModules != null)
        {
            placeLicence(pLicensedModules);
        }
        File plugins = new File(Files.createTempDirectory("css-app-root").toFile(), "plugins");
        plugins.mkdirs();
        System.setProperty(CSSServer.APP_ROOT_PROPERTY, plugins.getParent());
        for (String module : pPluginModules)
        {
            File[] zips = new File("../" + module + "/target").listFiles((dir, name) -> name.endsWith("-plugin.zip"));
            assertTrue(zips != null && zips.length == 1, "plug-in zip of " + module + " (build it first)");
            Files.copy(zips[0].toPath(), new File(plugins, zips[0].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        sServer = new Server(0);
        WebAppContext webApp = new WebAppContext("src/main/webapp", "/css");
        webApp.setParentLoaderPriority(true);
        webApp.setThrowUnavailableOnStartupException(true);
        webApp.addConfiguration(new org.eclipse.jetty.plus.webapp.EnvConfiguration(), new org.eclipse.jetty.plus.webapp.PlusConfiguration());
        sServer.setHandler(webApp);
        sServer.start();
        sBase = "http://localhost:" + ((ServerConnector) sServer.getConnectors()[0]).getLocalPort() + "/css";
        long deadline = System.currentTimeMillis() + 120000L;
        while (plugins.list((dir, name) -> name.endsWith(".zip")).length > 0)
        {
            assertTrue(System.currentTimeMillis() < deadline, "plug-ins not installed in time");
            Thread.sleep(250L);
        }
        assertEquals(0, plugins.list((dir, name) -> name.endsWith(".failed")).length, "a plug-in zip failed to install");
        return sBase;
    }

    public static void stop() throws Exception
    {
        if (sServer != null)
        {
            sServer.stop();
        }
    }

    /**
     * Puts a licence for the given application types and modules into the server's licence cache.
     */
    public static void placeLicence(Map<CSSApplicationTypeEnum, List<String>> pLicensedModules) throws Exception
    {
        LicenseDetails licence = new LicenseDetails();
        licence.setCustomerName("Test");
        licence.setInternalKey("test");
        licence.setPlugins(pLicensedModules);
        Field field = LicenseCache.class.getDeclaredField("mLicense");
        field.setAccessible(true);
        field.set(LicenseCache.singleton(), licence);
    }

    /**
     * POST /rest/v2/graphql with Basic auth; the whole answer (data, errors).
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> post(String pUser, String pPassword, String pQuery, Map<String, Object> pVariables) throws Exception
    {
        String body = MAPPER.writeValueAsString(Map.of("query", pQuery, "variables", pVariables));
        HttpResponse<String> response = CLIENT.send(HttpRequest.newBuilder(URI.create(sBase + "/rest/v2/graphql"))
            .POST(HttpRequest.BodyPublishers.ofString(body))
            .header("Content-Type", "application/json")
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((pUser + ":" + pPassword).getBytes(StandardCharsets.UTF_8)))
            .build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return MAPPER.readValue(response.body(), Map.class);
    }

    /**
     * A GraphQL call as admin; the named field of its data, failing on any error.
     */
    @SuppressWarnings("unchecked")
    public static <T> T data(String pQuery, Map<String, Object> pVariables, String pField) throws Exception
    {
        Map<String, Object> result = post("admin", "admin", pQuery, pVariables);
        assertFalse(result.containsKey("errors"), String.valueOf(result.get("errors")));
        return (T) ((Map<String, Object>) result.get("data")).get(pField);
    }

    /**
     * A GraphQL call as admin that must fail; its first error.
     */
    public static String firstError(String pQuery, Map<String, Object> pVariables) throws Exception
    {
        Map<String, Object> result = post("admin", "admin", pQuery, pVariables);
        assertTrue(result.containsKey("errors"), String.valueOf(result.get("data")));
        return String.valueOf(((List<?>) result.get("errors")).get(0));
    }

    /**
     * An environment property with its value, as GraphQL takes it.
     */
    public static Map<String, Object> property(String pCode, Object pValue)
    {
        return Map.of("propertyCode", pCode, "propertyValue", pValue);
    }

    /**
     * An encrypted environment property: its value a new credential of this server's store.
     */
    public static Map<String, Object> secret(String pCode, String pValue) throws Exception
    {
        return Map.of("propertyCode", pCode, "credentialId", storeCredential(pCode + " " + System.nanoTime(), pValue));
    }

    /**
     * Stores a text credential holding the secret in this server's store, as no call of the server
     * stores one; its id.
     */
    public static long storeCredential(String pName, String pSecret) throws Exception
    {
        try (Connection connection = FlexTransaction.openConnection();
             PreparedStatement credential = connection.prepareStatement("INSERT INTO ff.FLX_CREDENTIAL (CREDENTIAL_ID, CREDENTIAL_NAME, CREDENTIAL_TYPE, CREATED_BY)"
                                                                        + " VALUES (nextval('ff.configuration_seq'), ?, 'TEXT', 'test') RETURNING CREDENTIAL_ID");
             PreparedStatement value = connection.prepareStatement("INSERT INTO ff.FLX_CREDENTIAL_VALUE (CREDENTIAL_ID, VALUE_CODE, SECRET_VALUE) VALUES (?, 'TEXT', ?)"))
        {
            credential.setString(1, pName);
            long credentialId;
            try (ResultSet rs = credential.executeQuery())
            {
                rs.next();
                credentialId = rs.getLong(1);
            }
            value.setLong(1, credentialId);
            value.setString(2, pSecret);
            value.executeUpdate();
            return credentialId;
        }
    }

    /**
     * The id of the plan's step of the given code, read from this server's store, as no call of the
     * server lists a plan's step ids.
     */
    public static long planStepId(Object pPlanId, String pStepCode) throws Exception
    {
        try (Connection connection = FlexTransaction.openConnection();
             PreparedStatement select = connection.prepareStatement("SELECT PLAN_STEP_ID FROM css.PLAN_STEP WHERE PLAN_ID = ? AND STEP_CODE = ?"))
        {
            select.setLong(1, ((Number) pPlanId).longValue());
            select.setString(2, pStepCode);
            try (ResultSet rs = select.executeQuery())
            {
                assertTrue(rs.next(), "no step " + pStepCode + " in plan " + pPlanId);
                return rs.getLong(1);
            }
        }
    }

    /**
     * Waits until the request has ended (the submit and execution workers run it) and returns its
     * row as requestById answers it.
     */
    public static Map<String, Object> awaitRequest(Object pRequestId, long pTimeoutMillis) throws Exception
    {
        long deadline = System.currentTimeMillis() + pTimeoutMillis;
        while (true)
        {
            Map<String, Object> request = data("query($id: Long!) { requestById(pRequestId: $id) { requestId requestStatus } }",
                                               Map.of("id", pRequestId), "requestById");
            String status = String.valueOf(request.get("requestStatus"));
            if ("COMPLETED".equals(status) || "FAILED".equals(status))
            {
                return request;
            }
            assertTrue(System.currentTimeMillis() < deadline, "request " + pRequestId + " still " + status);
            Thread.sleep(500L);
        }
    }
}
