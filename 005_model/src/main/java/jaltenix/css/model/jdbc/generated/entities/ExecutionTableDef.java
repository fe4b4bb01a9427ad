/*
 * Declares the css.EXECUTION table for the Flex JDBC framework as one shared instance, with eleven
 * columns given by position, physical name, SQL type and attribute name. An int array naming
 * column 0 is passed with the table name. The definition creates ExecutionDBRow rows and builds
 * CSSDBQueryCriteria bound to itself.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.ExecutionDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.EXECUTION.
 */
public class ExecutionTableDef extends FlexDBTable<ExecutionDBRow>
{
    /**
     * Built eagerly at class load; the private constructor makes this the only instance.
     */
    private static final ExecutionTableDef sSingleton = new ExecutionTableDef();

    private ExecutionTableDef()
    {
        // Positions must match ExecutionGenDBRow's _INDEX constants, and attribute names its _NAME
        // strings. START_TIME and END_TIME use the timestamp column type, and VERSION_NUMBER maps
        // NUMERIC to Integer.
        super("css.EXECUTION", new int[] {0},
            new FlexLongDBColumn(0, "EXECUTION_ID", Types.NUMERIC, "ExecutionId"),
            new FlexLongDBColumn(1, "REQUEST_ID", Types.NUMERIC, "RequestId"),
            new FlexLongDBColumn(2, "PLUGIN_VERSION_ID", Types.NUMERIC, "PluginVersionId"),
            new FlexStringDBColumn(3, "EXECUTION_STATUS", Types.VARCHAR, "ExecutionStatus"),
            new FlexTimestampDBColumn(4, "START_TIME", Types.TIMESTAMP, "StartTime"),
            new FlexTimestampDBColumn(5, "END_TIME", Types.TIMESTAMP, "EndTime"),
            new FlexTimestampDBColumn(6, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(7, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(8, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(9, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"),
            new FlexIntegerDBColumn(10, "VERSION_NUMBER", Types.NUMERIC, "VersionNumber"));
    }

    public static ExecutionTableDef singleton()
    {
        return sSingleton;
    }

    /**
     * Returns a new row on each call.
     */
    @Override
    public ExecutionDBRow createRowInstance()
    {
        return new ExecutionDBRow();
    }

    /**
     * New criteria on each call, bound to this table.
     */
    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new CSSDBQueryCriteria(this);
    }
}
