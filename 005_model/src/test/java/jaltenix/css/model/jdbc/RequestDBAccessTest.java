/*
 * Checks the licence rules of RequestDBAccess.createRequest. @BeforeAll creates one environment
 * shared by all tests. Each test may first place its own licence, then builds the same baseline
 * request and compares the returned FlexAPIException code. After each test the licence is put back
 * to GL with a null expiry.
 */
package jaltenix.css.model.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.ModelTestSupport;
import jaltenix.css.model.api.EnvironmentAPI;
import jaltenix.css.model.pojo.AdhocRequestPojo;
import jaltenix.css.model.pojo.EnvironmentPropertyDataObject;
import jaltenix.css.model.pojo.EnvironmentWithPermissions;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RequestDBAccessTest
{
    /**
     * Set once in setUp and read by createRequest as the id of the single environment data source.
     */
    private static Long sEnvironmentId;

    @BeforeAll
    static void setUp() throws Exception
    {
        ModelTestSupport.setUp();
        ModelTestSupport.actAs(ModelTestSupport.createUser("requester"), "requester", true);
        EnvironmentWithPermissions environment = new EnvironmentWithPermissions();
        environment.setApplicationType(ModelTestSupport.APPLICATION_TYPE);
        // nanoTime keeps the environment code unique across runs.
        environment.setCode("REQENV" + System.nanoTime());
        environment.setName("Request source");
        environment.setIsActive(true);
        EnvironmentPropertyDataObject url = new EnvironmentPropertyDataObject();
        url.setPropertyCode("TEST_URL");
        url.setPropertyValue("http://source");
        sEnvironmentId = new EnvironmentAPI().createEnvironmentWithProperties(environment, List.of(url)).getEnvironmentId();
    }

    @AfterEach
    void restoreLicence() throws Exception
    {
        ModelTestSupport.placeLicence(null, List.of("GL"));
    }

    /**
     * Returns null when the request is stored and the API error code when a FlexAPIException is
     * thrown. Any other exception is wrapped, so tests can compare codes with assertEquals. The
     * request has one GL JOURNAL step and one environment source with sort number 1.
     */
    private static String createRequest()
    {
        AdhocRequestPojo request = new AdhocRequestPojo();
        request.setName("Baseline");
        request.setApplicationType(ModelTestSupport.APPLICATION_TYPE);
        request.setRunType(CSSRunTypeEnum.BASELINE);
        // The step's module GL is what each placed licence is matched against.
        request.setSteps(List.of(new PluginStepInput("GL", "JOURNAL")));
        request.setRunOptions(Map.of());
        RequestDataSourceDataObject source = new RequestDataSourceDataObject(sEnvironmentId, PluginDataSourceTypeEnum.ENVIRONMENT);
        source.setSortNumber(1);
        request.setDataSources(List.of(source));
        try (FlexTransaction transaction = new FlexTransaction("test", "createRequest", null))
        {
            new RequestDBAccess(transaction).createRequest(request);
            return null;
        }
        catch (FlexAPIException e)
        {
            return e.getCode();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void createsARequestWithAValidLicence()
    {
        assertEquals(null, createRequest());
    }

    @Test
    void refusesARequestWhenTheLicenceHasExpired() throws Exception
    {
        // 86_400_000 ms is 24 × 60 × 60 × 1000, so the licence expired one day ago and CSSML-10016
        // is expected.
        ModelTestSupport.placeLicence(new Timestamp(System.currentTimeMillis() - 86_400_000L), List.of("GL"));
        assertEquals("CSSML-10016", createRequest());
    }

    @Test
    void refusesARequestForAModuleThatIsNotLicensed() throws Exception
    {
        // The licence covers only AP while the step uses GL, giving CSSML-10017.
        ModelTestSupport.placeLicence(null, List.of("AP"));
        assertEquals("CSSML-10017", createRequest());
    }
}
