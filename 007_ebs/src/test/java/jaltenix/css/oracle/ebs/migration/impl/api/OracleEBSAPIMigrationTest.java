package jaltenix.css.oracle.ebs.migration.impl.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.groovy.functions.MigrationCommonFunctions;
import jaltenix.css.migration.groovy.functions.MigrationFunctionsContext;
import jaltenix.css.oracle.ebs.EbsTestSupport;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OracleEBSAPIMigrationTest {

    @Test
    void createsAJobWithItsFlexfieldsThroughTheApiAndCopiesTheOutIdToTheParentField() throws Exception {
        OracleEBSEnvironment ebs = EbsTestSupport.environment("apps");
        MigrationGroovyBinding binding = new MigrationGroovyBinding(new HashMap<>(Map.of("EBS_USER", "operations",
                "RESPONSIBILITY_NAME", "US Super HRMS Manager")));
        MigrationCommonFunctions common = new MigrationCommonFunctions(new MigrationFunctionsContext());
        common.setBinding(binding);
        binding.setVariable("COMMON", common);
        MigrationObject migrationObject = new MigrationObject();
        migrationObject.setCoreModuleName("HRMS");
        OracleEBSAPIMigration migration = new OracleEBSAPIMigration(ebs, binding, migrationObject, new MigrationExecutionContext(), List.of());
        MigrationStep step = new MigrationStep();
        step.setModuleStep(EbsTestSupport.jobsStep());
        migration.beforeMetadataProcessing(step);

        LevelAction levelAction = new LevelAction();
        levelAction.setOracleApiName("hr_job_api.create_job");
        ActionDetail dff = detail(3, "\"Grade: 9\\nContext Value: United States\\nLocation: Main Operations\"", "P_ATTRIBUTE_CATEGORY", null, null, null);
        dff.setFlexfieldName("PER_JOBS");
        ActionDetail kff = detail(4, "\"ENG.JUNIOR\"", "P_CONCAT_SEGMENTS", null, null, null);
        kff.setFlexfieldName("JOB");
        kff.setKffBehaviour("S");
        levelAction.setActionDetails(List.of(
                detail(1, "\"202\"", "P_BUSINESS_GROUP_ID", "NUMBER", "IN", null),
                detail(2, "\"05-JAN-24\"", "P_DATE_FROM", "DATE", "IN", null),
                dff, kff,
                detail(5, null, "P_JOB_ID", "NUMBER", "OUT", "PARENTFIELD1")));
        MigrationLevel level = new MigrationLevel();
        level.setStepName("Jobs");
        DataRecord record = new DataRecord(null);

        migration.processRecordLevel(record, List.of(record), levelAction, level, List.of(), false);

        String jobId = (String) binding.getVariable("PARENTFIELD1");
        // the stored value of the table-validated segment, the job named by its segments, the session's user
        assertEquals(List.of("ENG.JUNIOR", "US", "9", "204", "JUNIOR", "1001"), ebs.fetchDataForSql("""
                SELECT j.name, j.attribute_category, j.attribute1, j.attribute2, jd.segment2, j.created_by
                FROM   per_jobs j, per_job_definitions jd
                WHERE  jd.job_definition_id = j.job_definition_id AND j.job_id = %s""".formatted(Long.parseLong(jobId)),
                row -> row.values().stream().map(String::valueOf).toList()).get(0));
    }

    private static ActionDetail detail(int pSequenceNo, String pConstantValue, String pApiFieldName, String pApiFieldType,
                                       String pApiInOut, String pCopyToParentField) {
        ActionDetail detail = new ActionDetail();
        detail.setSequenceNo(pSequenceNo);
        detail.setConstantValue(pConstantValue);
        detail.setApiFieldName(pApiFieldName);
        detail.setApiFieldType(pApiFieldType);
        detail.setApiInOut(pApiInOut);
        detail.setCopyToParentfield(pCopyToParentField);
        detail.setPostProcessingFlag(false);
        detail.setNoOutputFlag(false);
        detail.setCSSFieldsList(List.of());
        return detail;
    }
}
