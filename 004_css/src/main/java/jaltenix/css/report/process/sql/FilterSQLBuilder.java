/*
 * Reuses ModuleStepSQLBuilder's parsing for a distinct-values query and narrows the select to a
 * single field.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.ModuleStepSql;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.css.report.process.sql.adapter.OracleSQLAdapter;

import java.util.List;
import java.util.Map;

/**
 * Lists the distinct values of one field of a step, for the field's filter list: the field's
 * select SQL (aliased by its code) over the step's tables and conditions.
 */
public class FilterSQLBuilder extends ModuleStepSQLBuilder
{
    private final ModuleStepField mField;

    public FilterSQLBuilder(ModuleStep pModuleStep, ModuleStepField pField, CSSEnvironment pEnvironment)
    {
        // The context wraps the step in its own group, named by the step code, with no entities,
        // the general process entity and an empty map; the SQL is built for Oracle.
        super(new OracleSQLAdapter(),
                new ModuleStepFetchContext(new ProcessGroupStep(new ProcessGroup(pModuleStep.getCode(), null), pModuleStep, null),
                        pModuleStep.getBaseTopLevelStepObject(), null, ProcessGroup.GENERAL_PROCESS_ENTITY, Map.of()),
                pEnvironment);
        mField = pField;
    }

    @Override
    protected void parse()
    {
        // Each step SQL becomes one SELECT; from the second on, startUnion joins it to the
        // previous one.
        for (int i = 0; i < getModuleStep().getStepSql().size(); i++)
        {
            if (i != 0)
            {
                startUnion();
            }
            ModuleStepSql stepSql = getModuleStep().getStepSql().get(i);
            parseFields(i);
            parseTables(stepSql);
            parseWhere(stepSql);
        }
        // Runs once after the loop, not once per union branch.
        parseAdditionalSql();
    }

    @Override
    protected List<ModuleStepField> getSelectableFields()
    {
        // A null field leaves nothing to select.
        return mField == null ? List.of() : List.of(mField);
    }

    @Override
    protected String getFieldSelect(String pSelectSQL, ModuleStepField pField)
    {
        // With one selectable field, each union branch becomes SELECT DISTINCT over that field.
        return "DISTINCT " + super.getFieldSelect(pSelectSQL, pField);
    }
}
