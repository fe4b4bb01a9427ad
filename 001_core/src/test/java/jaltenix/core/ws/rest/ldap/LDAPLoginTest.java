/*
 * Starts an in-memory LDAP directory with three users, runs the ff schema script and registers an
 * active LDAP realm that points at the directory. The realm's CSS-ADMINS group is mapped to Flex
 * group id 1. Only after that does the class start the web server. Tests sign in with Basic auth
 * through post, using the password pw-<user> seeded in the directory, and read the resulting
 * ff.FLX_USER row through user. stop deletes the realm row, then stops the server and the
 * directory.
 */
package jaltenix.core.ws.rest.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.UserDBAccess;
import jaltenix.core.ws.rest.ServerTestSupport;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * With an active LDAP realm (an in-memory directory) whose directory group css-admins maps to the
 * Administrator group, directory users sign in to the web application with Basic auth.
 */
class LDAPLoginTest
{
    /**
     * The default HttpClient has no cookie handler, so every request authenticates by its own
     * Basic header rather than by a session.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static InMemoryDirectoryServer sDirectory;
    private static String sUrl;
    private static long sRealmId;

    @BeforeAll
    static void start() throws Exception
    {
        // The base DN here is the USER_SEARCH_BASE that the realm row below stores.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // These bind credentials reappear in the realm row as SYSTEM_USER_NAME and
        // SYSTEM_PASSWORD.
        config.addAdditionalBindCredentials("cn=admin", "directory");
        // A null schema turns off schema checking, so entries may carry attributes such as
        // memberOf without a schema that defines them.
        config.setSchema(null);
        // so few that sign-ins which leave their connections open are soon refused
        config.setMaxConnections(4);
        sDirectory = new InMemoryDirectoryServer(config);
        sDirectory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        // Each user's password is pw-<uid>, matching what post sends. Only ldapadmin is placed in
        // css-admins; the other two are in staff.
        for (String uid : List.of("ldapnew", "ldapdenied", "ldapadmin"))
        {
            sDirectory.add("dn: uid=" + uid + ",dc=example,dc=com", "objectClass: inetOrgPerson", "uid: " + uid, "cn: " + uid,
                "givenName: Given", "sn: " + uid, "mail: " + uid + "@example.com", "userPassword: pw-" + uid,
                "memberOf: cn=" + (uid.equals("ldapadmin") ? "css-admins" : "staff") + ",dc=example,dc=com");
        }
        // The realm URL below needs the listen port, which is known only once the directory is
        // listening.
        sDirectory.startListening();
        try (InputStream in = LDAPLoginTest.class.getResourceAsStream("/jaltenix/core/security/sql/ff-schema.sql");
             Connection connection = FlexTransaction.openConnection(); Statement statement = connection.createStatement())
        {
            statement.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Removing users left by earlier runs means ldapnew is created again on its first
            // sign-in and ldapdenied starts out absent.
            statement.execute("DELETE FROM ff.FLX_USER WHERE USER_NAME IN ('ldapnew', 'ldapdenied', 'ldapadmin')");
            // The realm id and the realm group id both come from the same sequence, one call each.
            sRealmId = nextId(connection);
            long realmGroupId = nextId(connection);
            execute(connection, "INSERT INTO ff.FLX_REALM (REALM_ID, REALM_NAME, REALM_CLASS, IS_ACTIVE, REALM_ORDER, USER_SEARCH_BASE, USER_SEARCH_FILTER,"
                + " URL, SYSTEM_USER_NAME, SYSTEM_PASSWORD, IS_GROUP_MAPPING_ENABLED) VALUES (?, ?, 'jaltenix.core.security.shiro.realm.FlexLDAPRealm',"
                + " 'Y', 1, 'dc=example,dc=com', '(uid={0})', ?, 'cn=admin', 'directory', 'Y')",
                sRealmId, "LDAP" + sRealmId, "ldap://localhost:" + sDirectory.getListenPort());
            execute(connection, "INSERT INTO ff.FLX_REALM_GROUP (REALM_GROUP_ID, REALM_ID, GROUP_NAME) VALUES (?, ?, 'CSS-ADMINS')", realmGroupId, sRealmId);
            // Maps the realm group to FD_GROUP_ID 1, so members of css-admins act in that group.
            execute(connection, "INSERT INTO ff.FLX_REALM_GROUP_MAP (FD_GROUP_ID, REALM_GROUP_ID) VALUES (1, ?)", realmGroupId);
        }
        // The server starts only after the realm rows are written, and the GraphQL URL is built
        // from the base address it returns.
        sUrl = ServerTestSupport.start(null) + "/rest/v2/graphql";
    }

    private static long nextId(Connection pConnection) throws Exception
    {
        try (Statement statement = pConnection.createStatement(); ResultSet rs = statement.executeQuery("SELECT nextval('ff.configuration_seq')"))
        {
            rs.next();
            return rs.getLong(1);
        }
    }

    /**
     * JDBC parameters are 1-based, so value i is bound at index i + 1.
     */
    private static void execute(Connection pConnection, String pSql, Object... pValues) throws Exception
    {
        try (PreparedStatement statement = pConnection.prepareStatement(pSql))
        {
            for (int i = 0; i < pValues.length; i++)
            {
                statement.setObject(i + 1, pValues[i]);
            }
            statement.executeUpdate();
        }
    }

    @AfterAll
    static void stop() throws Exception
    {
        try (Connection connection = FlexTransaction.openConnection())
        {
            // Only the realm row is deleted here. Directory users created by the tests are removed
            // by the DELETE at the next start.
            execute(connection, "DELETE FROM ff.FLX_REALM WHERE REALM_ID = ?", sRealmId);
        }
        ServerTestSupport.stop();
        // shutDown(true) also closes any client connections that are still open.
        sDirectory.shutDown(true);
    }

    private static HttpResponse<String> post(String pUser, String pQuery) throws Exception
    {
        // The password is derived as pw-<user>, the same rule used to seed the directory.
        String auth = Base64.getEncoder().encodeToString((pUser + ":pw-" + pUser).getBytes(StandardCharsets.UTF_8));
        // Double quotes in the query are escaped so that it fits inside the JSON string value.
        return CLIENT.send(HttpRequest.newBuilder(URI.create(sUrl)).header("Content-Type", "application/json").header("Authorization", "Basic " + auth)
            .POST(HttpRequest.BodyPublishers.ofString("{\"query\": \"" + pQuery.replace("\"", "\\\"") + "\"}")).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** FIRST_NAME, LAST_NAME, EMAIL, LOCAL_USER and IS_ACTIVE of the user, or nothing. */
    private static List<String> user(String pUserName) throws Exception
    {
        List<String> values = new ArrayList<>();
        try (Connection connection = FlexTransaction.openConnection();
             PreparedStatement select = connection.prepareStatement("SELECT FIRST_NAME, LAST_NAME, EMAIL, LOCAL_USER, IS_ACTIVE FROM ff.FLX_USER WHERE USER_NAME = ?"))
        {
            select.setString(1, pUserName);
            try (ResultSet rs = select.executeQuery())
            {
                // Each matching row adds its five values in column order, so a missing user yields
                // an empty list.
                while (rs.next())
                {
                    for (int i = 1; i <= 5; i++)
                    {
                        values.add(rs.getString(i));
                    }
                }
            }
        }
        return values;
    }

    @Test
    void unknownDirectoryUserIsCreatedOnFirstSignIn() throws Exception
    {
        // The first request creates the user from the directory entry: givenName, sn and mail
        // become the names and email, with LOCAL_USER N and IS_ACTIVE Y.
        assertEquals(200, post("ldapnew", "{ userTokens { totalCount } }").statusCode());
        assertEquals(List.of("Given", "ldapnew", "ldapnew@example.com", "N", "Y"), user("ldapnew"));
        // This makes six sign-ins in total, more than the four directory connections allowed, so
        // these requests fail if earlier sign-ins keep their connections open.
        for (int i = 0; i < 5; i++)
        {
            assertEquals(200, post("ldapnew", "{ userTokens { totalCount } }").statusCode());
        }
    }

    @Test
    void signInIsRefusedWhenJITUserCreationIsDisabled() throws Exception
    {
        try (Connection connection = FlexTransaction.openConnection(); Statement statement = connection.createStatement())
        {
            // The finally block removes the setting even when the assertion fails, so later tests
            // sign in with JIT creation turned on again.
            statement.execute("INSERT INTO ff.FLX_SETTING VALUES ('SECURITY_SETTINGS', 'DISABLE_JIT_USER_CREATION', 'true')");
            try
            {
                assertEquals(401, post("ldapdenied", "{ userTokens { totalCount } }").statusCode());
            }
            finally
            {
                statement.execute("DELETE FROM ff.FLX_SETTING WHERE PROPERTY_KEY = 'DISABLE_JIT_USER_CREATION'");
            }
        }
        // A refused sign-in must leave no ff.FLX_USER row behind.
        assertEquals(List.of(), user("ldapdenied"));
    }

    @Test
    void mappedDirectoryGroupActsAsAdministrator() throws Exception
    {
        long adminId;
        // The admin's id is used to request a token for a user other than the one signing in.
        try (FlexTransaction transaction = new FlexTransaction("test", "adminId", null))
        {
            adminId = new UserDBAccess(transaction).getUserIdByUserName("admin");
        }
        String createForAdmin = "mutation { createUserToken(input: {tokenName: \"ldap" + System.nanoTime() + "\", userId: " + adminId + "}) }";
        // ldapadmin gets admin rights only through the mapped directory group, and the response
        // must carry no errors.
        String body = post("ldapadmin", createForAdmin).body();
        assertFalse(body.contains("errors"), body);
        // ldapnew is in staff, which is not mapped, so the same mutation must return FSEC-26400.
        assertTrue(post("ldapnew", createForAdmin).body().contains("FSEC-26400"));
    }
}
