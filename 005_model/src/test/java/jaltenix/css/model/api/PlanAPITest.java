/*
 * Tests PlanAPI and PlanMigrationAPI on the database prepared by ModelTestSupport.setUp, acting as
 * a new administrator. The test creates a plan with one GL JOURNAL step and reads that step back
 * by plan id. It then creates a migration whose single step points to that plan step and counts
 * the stored migration step rows through PlanMigrationStepAPIProbe, a small subclass of
 * AbstractCSSAPI.
 */
package jaltenix.css.model.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import jaltenix.css.model.ModelTestSupport;
import jaltenix.css.model.jdbc.PlanMigrationStepDBAccess;
import jaltenix.css.model.jdbc.entities.PlanMigrationStepDBRow;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.CssPlanMigrationDataObject;
import jaltenix.css.model.pojo.PlanMigrationStepDataObject;
import jaltenix.css.model.pojo.PlanMigrationWithSteps;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.pojo.PlanWithStepsObject;
import jaltenix.css.plugin.input.MigrationStepErrorPolicy;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlanAPITest
{
    @BeforeAll
    static void setUp() throws Exception
    {
        ModelTestSupport.setUp();
        ModelTestSupport.actAs(ModelTestSupport.createUser("planadmin"), "planadmin", true);
    }

    /**
     * One step at sequence 1 with no filters and no record data; GL is the module inserted by
     * ModelTestSupport, and the plan's language is US.
     */
    static PlanWithStepsObject newPlan(String pName)
    {
        PlanStepDataObject step = new PlanStepDataObject();
        step.setModuleCode("GL");
        step.setStepCode("JOURNAL");
        step.setSequenceNum(1);
        step.setFilters(List.of());
        step.setRecordData(Map.of());
        PlanWithStepsObject plan = new PlanWithStepsObject();
        plan.setName(pName);
        plan.setApplicationType(ModelTestSupport.APPLICATION_TYPE);
        plan.setLanguage("US");
        plan.setSteps(List.of(step));
        return plan;
    }

    @Test
    void createsAPlanWithStepsAndAMigrationOfIt()
    {
        // The nanoTime suffix keeps plan names distinct between calls and runs.
        CssPlanDataObject plan = new PlanAPI().create(newPlan("Plan " + System.nanoTime()));
        assertNotNull(plan.getPlanId());
        List<PlanStepDataObject> steps = new PlanStepAPI().getDataObjectsByQueryAndOrderCriteria(
            PlanStepDBRow.getTableDef().createQueryCriteria()
                .andEqual(PlanStepDBRow.PLANID_INDEX, plan.getPlanId()), null, null).getItems();
        // Reading the steps back by plan id shows that create stored exactly the one step it was
        // given.
        assertEquals(1, steps.size());
        // The flag is expected to be set for GL JOURNAL from the test plug-in's metadata, not from
        // anything in the input step.
        assertEquals(Boolean.TRUE, steps.get(0).getHasMigrationMetadata());

        PlanMigrationStepDataObject migrationStep = new PlanMigrationStepDataObject();
        // The migration step points to the plan step by its stored id, so the plan must be created
        // first.
        migrationStep.setPlanStepId(steps.get(0).getPlanStepId());
        migrationStep.setSequenceNum(1);
        migrationStep.setEntity("LEDGER1");
        PlanMigrationWithSteps migration = new PlanMigrationWithSteps();
        migration.setPlanId(plan.getPlanId());
        migration.setName("Migration");
        migration.setErrorPolicy(MigrationStepErrorPolicy.STOP_ON_ERROR);
        migration.setSteps(List.of(migrationStep));
        CssPlanMigrationDataObject created = new PlanMigrationAPI().create(migration);
        assertNotNull(created.getPlanMigrationId());
        assertEquals(plan.getPlanId(), created.getPlanId());
        // Counted from the database rather than from the returned object, so it proves that the
        // step row was written.
        assertEquals(1, new PlanMigrationStepAPIProbe().count(created.getPlanMigrationId()));
    }

    /**
     * Counts the migration's step rows.
     */
    static class PlanMigrationStepAPIProbe extends AbstractCSSAPI
    {
        /**
         * Runs inside useTransaction from AbstractCSSAPI, which is why this probe extends it; it
         * selects the migration step rows whose migration id matches and returns how many items
         * come back.
         */
        int count(Long pMigrationId)
        {
            return useTransaction("count", t -> new PlanMigrationStepDBAccess(t).getDataObjectsByQueryAndOrderCriteria(
                PlanMigrationStepDBRow.getTableDef().createQueryCriteria()
                    .andEqual(PlanMigrationStepDBRow.PLANMIGRATIONID_INDEX, pMigrationId), null, null).getItems().size());
        }
    }
}
