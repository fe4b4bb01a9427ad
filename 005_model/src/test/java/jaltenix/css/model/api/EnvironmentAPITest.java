/*
 * Tests EnvironmentAPI on the database prepared by ModelTestSupport.setUp, acting as a new
 * administrator user. One test takes an environment through create, read, update, listing filtered
 * by permissions, and delete. It checks the stored SECURITY_OVERRIDDEN column and the property
 * maps by direct SQL and API reads. The other test checks that a property code the plug-in does
 * not define is refused with CSSML-00100 and that no environment is left behind. The global READ
 * permission for the Administrator group exists only inside the first test's try block and is
 * removed in its finally.
 */
package jaltenix.css.model.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.ModelTestSupport;
import jaltenix.css.model.pojo.EnvironmentPropertyDataObject;
import jaltenix.css.model.pojo.EnvironmentWithPermissions;
import jaltenix.css.model.pojo.PermissionActionDataObject;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EnvironmentAPITest
{
    // the seeded groups Administrator and User
    private static final Long ADMINISTRATOR_GROUP = 1L;
    private static final Long USER_GROUP = 2L;
    /**
     * Kept so the first test can switch back to the administrator after acting as the reader.
     */
    private static Long sAdmin;

    @BeforeAll
    static void setUp() throws Exception
    {
        ModelTestSupport.setUp();
        sAdmin = ModelTestSupport.createUser("envadmin");
        ModelTestSupport.actAs(sAdmin, "envadmin", true);
    }

    static EnvironmentWithPermissions newEnvironment(String pName)
    {
        EnvironmentWithPermissions environment = new EnvironmentWithPermissions();
        environment.setApplicationType(ModelTestSupport.APPLICATION_TYPE);
        // A nanoTime suffix gives each environment its own code across calls and repeated runs
        // against one database.
        environment.setCode("ENV" + System.nanoTime());
        environment.setName(pName);
        environment.setIsActive(true);
        return environment;
    }

    static EnvironmentPropertyDataObject property(String pCode, String pValue)
    {
        EnvironmentPropertyDataObject property = new EnvironmentPropertyDataObject();
        property.setPropertyCode(pCode);
        property.setPropertyValue(pValue);
        return property;
    }

    @Test
    void createsUpdatesAndDeletesAnEnvironmentWithProperties() throws Exception
    {
        EnvironmentAPI api = new EnvironmentAPI();
        // the group User reads the environment by its own permissions; the global ones name the group Administrator
        EnvironmentWithPermissions input = newEnvironment("Env A");
        // With security overridden, the environment's own read configuration (group User) is
        // expected to be stored and returned instead of the global one.
        input.setSecurityOverridden(true);
        PermissionActionDataObject read = new PermissionActionDataObject();
        read.setActionType("READ");
        read.setGroupIds(List.of(USER_GROUP));
        input.setReadPermissionConfig(read);
        // A global READ permission with no object id, for the Administrator group; an environment
        // that does not override security is expected to take it as its read group list (checked
        // for Env D).
        execute("INSERT INTO ff.FLX_PERMISSION (APPLICATION_OWNER, OBJECT_TYPE, ACTION_TYPE, GROUP_ID) VALUES ('CSS', 'ENVIRONMENT', 'READ', ?)", ADMINISTRATOR_GROUP);
        try
        {
            EnvironmentWithPermissions created = api.createEnvironmentWithProperties(input,
                List.of(property("TEST_URL", "http://a"), property("TEST_NOTE", "note")));
            Long id = created.getEnvironmentId();
            assertNotNull(id);
            assertTrue(created.getSecurityOverridden());
            assertEquals("Y", securityOverriddenColumn(id));
            // Both properties come back as a code-to-value map, so the create stored each one.
            assertEquals(Map.<String, Serializable>of("TEST_URL", "http://a", "TEST_NOTE", "note"), api.getEnvironmentWithProperties(id).getProperties());

            created.setName("Env B");
            // Only TEST_URL is passed, and the following assertion expects TEST_NOTE to be gone:
            // an update replaces the property set rather than merging into it.
            EnvironmentWithPermissions updated = api.updateEnvironmentWithProperties(created, List.of(property("TEST_URL", "http://b")));
            assertEquals("Env B", updated.getName());
            // The read configuration set at create survives an update that does not touch it.
            assertEquals(List.of(USER_GROUP), updated.getReadPermissionConfig().getGroupIds());
            assertEquals(Map.<String, Serializable>of("TEST_URL", "http://b"), api.getEnvironmentWithProperties(id).getProperties());

            EnvironmentWithPermissions plain = api.createEnvironmentWithProperties(newEnvironment("Env D"), List.of(property("TEST_URL", "http://d")));
            assertFalse(plain.getSecurityOverridden());
            assertEquals("N", securityOverriddenColumn(plain.getEnvironmentId()));
            assertEquals(List.of(ADMINISTRATOR_GROUP), plain.getReadPermissionConfig().getGroupIds());

            // a user of the group User lists the environments of the type: Env B, not Env D
            Long reader = ModelTestSupport.createUser("envreader");
            // Makes the new reader a member of the group User, which is the group given read
            // access to Env B only.
            execute("INSERT INTO ff.FLX_USER_GROUP (USER_GROUP_ID, USER_ID, GROUP_ID) VALUES (nextval('ff.configuration_seq'), ?, ?)", reader, USER_GROUP);
            ModelTestSupport.actAs(reader, "envreader", false);
            List<Long> listed = api.getEnvironmentsByApplicationType(ModelTestSupport.APPLICATION_TYPE).stream().map(env -> env.getEnvironmentId()).toList();
            // Switching back before the assertions means that a failing assertion does not leave
            // the thread acting as the reader.
            ModelTestSupport.actAs(sAdmin, "envadmin", true);
            assertTrue(listed.contains(id));
            assertFalse(listed.contains(plain.getEnvironmentId()));

            api.delete(id);
            api.delete(plain.getEnvironmentId());
            // After the delete, a lookup by the deleted id returns nothing.
            assertTrue(api.getDataObjectsIN(List.of(id), null).isEmpty());
        }
        finally
        {
            // Matches the inserted global row on object type, a null object id and group, so
            // environment-specific permission rows are not touched.
            execute("DELETE FROM ff.FLX_PERMISSION WHERE OBJECT_TYPE = 'ENVIRONMENT' AND OBJECT_ID IS NULL AND GROUP_ID = ?", ADMINISTRATOR_GROUP);
        }
    }

    /**
     * Binds each value as a long in order, so every value must be non-null: unboxing a null Long
     * throws NullPointerException.
     */
    private static void execute(String pSql, Long... pValues) throws Exception
    {
        try (Connection connection = FlexTransaction.openConnection(); PreparedStatement ps = connection.prepareStatement(pSql))
        {
            for (int i = 0; i < pValues.length; i++)
            {
                ps.setLong(i + 1, pValues[i]);
            }
            ps.executeUpdate();
        }
    }

    /**
     * Returns the raw stored flag ("Y" or "N" in these tests), bypassing the API's boolean
     * mapping.
     */
    private static String securityOverriddenColumn(Long pEnvironmentId) throws Exception
    {
        try (Connection connection = FlexTransaction.openConnection();
             PreparedStatement ps = connection.prepareStatement("SELECT SECURITY_OVERRIDDEN FROM css.ENVIRONMENT WHERE ENVIRONMENT_ID = ?"))
        {
            ps.setLong(1, pEnvironmentId);
            try (ResultSet rs = ps.executeQuery())
            {
                rs.next();
                return rs.getString(1);
            }
        }
    }

    @Test
    void refusesAPropertyThePluginDoesNotDefine()
    {
        EnvironmentAPI api = new EnvironmentAPI();
        // One defined and one undefined property are passed together, so the refusal must come
        // from checking each code against the plug-in's definitions.
        FlexAPIException e = assertThrows(FlexAPIException.class, () -> api.createEnvironmentWithProperties(newEnvironment("Env C"),
            List.of(property("TEST_URL", "http://c"), property("NOT_DEFINED", "x"))));
        assertEquals("CSSML-00100", e.getCode());
        // Searching by name among all environments of the type shows that the failed create stored
        // no environment row.
        assertFalse(api.getEnvironmentsByApplicationType(ModelTestSupport.APPLICATION_TYPE).stream().anyMatch(env -> "Env C".equals(env.getName())));
    }
}
