package jaltenix.css.oracle.ebs;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The Oracle database stand-in, started once per test JVM (a runtime dependency, as it takes the
 * place of Oracle's jars in the plug-in), and a jobs step whose fields read the seeded flexfields.
 */
public final class EbsTestSupport
{
    private static final String JOBS_STEP = """
        {"code": "JOBS", "name": "Jobs",
         "stepSql": [{"from": "per_jobs j, per_job_definitions jd", "where": "jd.job_definition_id = j.job_definition_id", "stepSqlTables": []}],
         "fields": [{"code": "JOB_ID", "name": "Job", "dataType": "Long", "fieldSqls": [[{"selectSql": "j.job_id"}]]},
                    {"code": "DFF", "name": "Details", "dataType": "String", "fieldSqls": [[{"applicationSpecific": {"type": "DFF", "parameters": [
                        {"code": "application", "value": "PER"}, {"code": "flexfield", "value": "PER_JOBS"}, {"code": "alias", "value": "j"}]}}]]},
                    {"code": "KFF", "name": "Job", "dataType": "String", "fieldSqls": [[{"applicationSpecific": {"type": "KFF", "parameters": [
                        {"code": "flexFieldCode", "value": "JOB"}, {"code": "alias", "value": "jd"}, {"code": "structureColumn", "value": "jd.id_flex_num"}]}}]]},
                    {"code": "NAME", "name": "Name", "dataType": "String", "fieldSqls": [[{"applicationSpecific": {"type": "KFF_CONCATENATED", "parameters": [
                        {"code": "flexFieldCode", "value": "JOB"}, {"code": "alias", "value": "jd"}, {"code": "structureId", "value": "101"}]}}]]}]}
        """;
    private static String sUrl;

    private EbsTestSupport()
    {
    }

    public static synchronized OracleEBSEnvironment environment(String pPassword) throws Exception
    {
        if (sUrl == null)
        {
            Object port = Class.forName("jaltenix.stubs.oracledb.OracleDatabaseStandIn").getMethod("start", int.class, String.class).invoke(null, 0, "EBS");
            sUrl = "jdbc:oracle:thin:@//localhost:" + port + "/EBS";
        }
        Map<String, Serializable> properties = new HashMap<>(Map.of(OracleEBSEnvironment.CSSORACLEEBS_JDBC_URL, sUrl,
            OracleEBSEnvironment.CSSORACLEEBS_DB_USERNAME, "APPS", OracleEBSEnvironment.CSSORACLEEBS_DB_PASSWORD, pPassword));
        return new OracleEBSEnvironment("EBS", properties);
    }

    public static ModuleStep jobsStep() throws Exception
    {
        ModuleStep step = new ModuleStep();
        step.setBaseTopLevelStepObject(new ObjectMapper().readValue(JOBS_STEP, TopLevelBaseModuleStep.class));
        return step;
    }
}
