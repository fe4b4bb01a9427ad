package jaltenix.core.ws.rest.ebs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.ws.rest.ServerTestSupport;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.stubs.oracledb.OracleDatabaseStandIn;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An EBS environment tested through GraphQL on the server with the EBS plug-in installed, its
 * database the Oracle database stand-in.
 */
class EbsEnvironmentTest
{
    private static String sUrl;

    @BeforeAll
    static void start() throws Exception
    {
        sUrl = "jdbc:oracle:thin:@//localhost:" + OracleDatabaseStandIn.start(0, "EBS") + "/EBS";
        ServerTestSupport.start(Map.of(CSSApplicationTypeEnum.CSSORACLEEBS, List.of()), "007_ebs");
    }

    @AfterAll
    static void stop() throws Exception
    {
        ServerTestSupport.stop();
    }

    private static Map<String, Object> testEnvironment(String pPassword) throws Exception
    {
        return ServerTestSupport.data("query($e: EnvironmentDataObjectInput!, $p: [EnvironmentPropertyDataObjectInput]!) "
                                      + "{ testEnvironment(environment: $e, properties: $p) { success message } }",
            Map.of("e", Map.of("applicationType", "CSSORACLEEBS", "code", "EBS", "name", "EBS"),
                   "p", List.of(Map.of("propertyCode", "CSSORACLEEBS_JDBC_URL", "propertyValue", sUrl),
                                Map.of("propertyCode", "CSSORACLEEBS_DB_USERNAME", "propertyValue", "APPS"),
                                Map.of("propertyCode", "CSSORACLEEBS_DB_PASSWORD", "propertyValue", pPassword))), "testEnvironment");
    }

    @Test
    void testEnvironmentReachesTheDatabaseOrAnswersItsRefusal() throws Exception
    {
        assertEquals(true, testEnvironment("apps").get("success"));
        Map<String, Object> refused = testEnvironment("wrong");
        assertEquals(false, refused.get("success"));
        assertTrue(String.valueOf(refused.get("message")).startsWith("Wrong user name or password"), String.valueOf(refused.get("message")));
    }
}
