package jaltenix.css.oracle.cloud.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jaltenix.stubs.oraclecloud.OracleCloudStandIn;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the environment's setup and a BI read against the Oracle Cloud stand-in.
 */
class OracleCloudEnvironmentTest {

    private OracleCloudStandIn mStandIn;

    @BeforeEach
    void startServer() throws Exception {
        mStandIn = new OracleCloudStandIn(0);
    }

    @AfterEach
    void stopServer() {
        mStandIn.stop();
    }

    /**
     * Only the password can vary; the URL and user are fixed, and setup runs before the
     * environment is returned.
     */
    private OracleCloudEnvironment environment(String pPassword) {
        Map<String, Serializable> props = new HashMap<>();
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_INSTANCE_URL, mStandIn.getUrl());
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_USERNAME, "CLOUD.ADMIN");
        props.put(OracleCloudEnvironment.CSSORACLECLOUD_PASSWORD, pPassword);
        OracleCloudEnvironment environment = new OracleCloudEnvironment("cloud", props);
        environment.setup();
        return environment;
    }

    @Test
    void readsRowsOfTheReport() throws Exception {
        try (Connection connection = mStandIn.getConnection()) {
            // Writes 'AMERI', the control character CHAR(1) and 'CAN' into the US row before
            // environment() runs setup.
            connection.createStatement().executeUpdate("UPDATE fnd_languages_b SET nls_language = 'AMERI' || CHAR(1) || 'CAN' WHERE language_code = 'US'");
        }
        var environment = environment("Welcome1");

        // The control character in the report data is dropped before the XML is parsed.
        assertEquals("AMERICAN", environment.getLanguageDisplayName("US"));
        assertEquals("FRENCH", environment.getLanguageDisplayName("F"));
        // A code with no matching row comes back unchanged, so XX gives XX.
        assertEquals("XX", environment.getLanguageDisplayName("XX"));
    }
}
