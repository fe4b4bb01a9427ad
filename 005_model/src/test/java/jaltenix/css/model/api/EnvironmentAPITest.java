package jaltenix.css.model.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.css.model.ModelTestSupport;
import jaltenix.css.model.pojo.EnvironmentPropertyDataObject;
import jaltenix.css.model.pojo.EnvironmentWithPermissions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EnvironmentAPITest
{
    @BeforeAll
    static void setUp() throws Exception
    {
        ModelTestSupport.setUp();
        ModelTestSupport.actAs(ModelTestSupport.createUser("envadmin"), "envadmin", true);
    }

    static EnvironmentWithPermissions newEnvironment(String pName)
    {
        EnvironmentWithPermissions environment = new EnvironmentWithPermissions();
        environment.setApplicationType(ModelTestSupport.APPLICATION_TYPE);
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
    void createsUpdatesAndDeletesAnEnvironmentWithProperties()
    {
        EnvironmentAPI api = new EnvironmentAPI();
        EnvironmentWithPermissions created = api.createEnvironmentWithProperties(newEnvironment("Env A"),
            List.of(property("TEST_URL", "http://a"), property("TEST_NOTE", "note")));
        Long id = created.getEnvironmentId();
        assertNotNull(id);
        assertEquals(Map.<String, Serializable>of("TEST_URL", "http://a", "TEST_NOTE", "note"), api.getEnvironmentWithProperties(id).getProperties());

        created.setName("Env B");
        EnvironmentWithPermissions updated = api.updateEnvironmentWithProperties(created, List.of(property("TEST_URL", "http://b")));
        assertEquals("Env B", updated.getName());
        assertEquals(Map.<String, Serializable>of("TEST_URL", "http://b"), api.getEnvironmentWithProperties(id).getProperties());

        api.delete(id);
        assertTrue(api.getDataObjectsIN(List.of(id), null).isEmpty());
    }

    @Test
    void refusesAPropertyThePluginDoesNotDefine()
    {
        EnvironmentAPI api = new EnvironmentAPI();
        FlexAPIException e = assertThrows(FlexAPIException.class, () -> api.createEnvironmentWithProperties(newEnvironment("Env C"),
            List.of(property("TEST_URL", "http://c"), property("NOT_DEFINED", "x"))));
        assertEquals("CSSML-00100", e.getCode());
        assertFalse(api.getEnvironmentsByApplicationType(ModelTestSupport.APPLICATION_TYPE).stream().anyMatch(env -> "Env C".equals(env.getName())));
    }
}
