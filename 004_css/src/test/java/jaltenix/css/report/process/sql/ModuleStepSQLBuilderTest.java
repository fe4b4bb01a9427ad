/*
 * Checks the SQL that ModuleStepSQLBuilder produces with the Oracle adapter. A
 * ModuleStepFetchContext for the lines step, with the header's context as its parent, must yield a
 * single select that joins the parent table and applies the header's filter. A filter with no
 * values must make the builder throw.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.migration.MigrationTestFixtures;
import jaltenix.css.report.ReportTestFixtures;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.process.input.enums.CSSConditionType;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;
import jaltenix.css.report.process.input.filter.StepFilters;
import jaltenix.css.report.process.sql.adapter.OracleSQLAdapter;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ModuleStepSQLBuilderTest
{
    /**
     * Wraps a single field filter in a new group "G", so each test states only the step and its
     * one filter.
     */
    private static ProcessGroupStep groupStep(ModuleStep pStep, StepFieldFilterValue pFilter)
    {
        return new ProcessGroupStep(new ProcessGroup("G", List.of()), pStep, new StepFilters(List.of(pFilter)));
    }

    @Test
    void subStepSelectJoinsParentWithItsFilter()
    {
        ModuleStep step = ReportTestFixtures.headerWithLines();
        ProcessGroupStep groupStep = groupStep(step, new StepFieldFilterValue("NAME", CSSConditionType.StartsWith, List.of("A_B")));
        ModuleEntity entity = new ModuleEntity("7", "Ops");
        ModuleStepFetchContext header = new ModuleStepFetchContext(groupStep, step.getBaseTopLevelStepObject(), null, entity, Map.of());
        // The lines context takes the header context as its parent, which is what makes the
        // builder add the header table, its filter and the join.
        ModuleStepFetchContext lines = new ModuleStepFetchContext(groupStep, ReportTestFixtures.linesStep(step), header, entity, Map.of());

        String sql = new ModuleStepSQLBuilder(new OracleSQLAdapter(), lines, new MigrationTestFixtures.NoTargetEnvironment()).getSQLString();

        // StartsWith on "A_B" becomes LIKE 'A\_B%' with a backslash ESCAPE: the underscore, itself
        // a LIKE wildcard, is escaped, and % is appended. The child key column is given the alias
        // CSS_CHILD_JOIN_KEY_0.
        assertEquals("SELECT l.id as LINE_ID, l.amount as AMOUNT, l.header_id as CSS_CHILD_JOIN_KEY_0"
                + " FROM APP.LINES l, APP.HEADERS h"
                + " WHERE (((h.name LIKE 'A\\_B%' ESCAPE '\\')) AND (h.active = 'Y')) AND (l.header_id = h.id)", sql);
    }

    @Test
    void filterWithoutValuesIsRejected()
    {
        ModuleStep step = ReportTestFixtures.headerWithLines();
        // An Equals condition with an empty value list cannot be rendered.
        ProcessGroupStep groupStep = groupStep(step, new StepFieldFilterValue("NAME", CSSConditionType.Equals, List.of()));
        ModuleStepFetchContext header = new ModuleStepFetchContext(groupStep, step.getBaseTopLevelStepObject(), null, ProcessGroup.GENERAL_PROCESS_ENTITY, Map.of());

        // The lambda covers both construction and getSQLString, so the test passes whichever of
        // the two throws.
        assertThrows(ModuleStepSQLException.class,
                () -> new ModuleStepSQLBuilder(new OracleSQLAdapter(), header, new MigrationTestFixtures.NoTargetEnvironment()).getSQLString());
    }
}
