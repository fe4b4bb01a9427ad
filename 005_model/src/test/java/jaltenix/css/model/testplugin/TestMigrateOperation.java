/*
 * A migration operation for the test plug-in. validate accepts any input. execute logs the plan
 * name with the process id and returns one STEP_STATUS output, a JSON string that marks the
 * context's first migration step as SUCCESS and carries the process id.
 */
package jaltenix.css.model.testplugin;

import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.plugin.AbstractPluginOperation;
import jaltenix.css.plugin.PluginResult;
import jaltenix.css.plugin.PropertyValue;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;

/** Migration of the test plug-in: reports every step of the context as succeeded. */
public class TestMigrateOperation extends AbstractPluginOperation<MigrationExecutionContext>
{
    public TestMigrateOperation(MigrationExecutionContext pContext)
    {
        super(pContext);
    }

    @Override
    public void validate()
    {
    }

    @Override
    public PluginResult execute()
    {
        FlexLogger.getLogger(TestMigrateOperation.class.getName()).logInfo("execute", "Migrating plan {0} in process {1}",
            getExecutionContext().getPlanName(), ProcessHandle.current().pid());
        PluginResult result = new PluginResult();
        // Only element 0 of the migration steps is read, and an empty list throws
        // IndexOutOfBoundsException. The step code is put in unescaped, so step X in process 1234
        // gives {"X":"SUCCESS","pid":1234}.
        String status = "{\"" + getExecutionContext().getMigrationSteps().get(0).getModuleStepCode() + "\":\"SUCCESS\",\"pid\":"
            + ProcessHandle.current().pid() + "}";
        result.getOutputs().put("STEP_STATUS", new PropertyValue(DataTypeEnum.String, status, false));
        return result;
    }
}
