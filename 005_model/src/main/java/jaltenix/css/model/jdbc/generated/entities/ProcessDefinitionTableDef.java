/*
 * Defines css.PROCESS_DEFINITION as eleven positioned columns and creates ProcessDefinitionDBRow
 * rows and CSSDBQueryCriteria queries for it. A single instance, built eagerly, is shared through
 * singleton() and returned by getTableDef and getDef in ProcessDefinitionGenDBRow.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.PROCESS_DEFINITION.
 */
public class ProcessDefinitionTableDef extends FlexDBTable<ProcessDefinitionDBRow>
{
    /**
     * Created once when the class initializes; because the constructor is private, singleton()
     * always returns this instance.
     */
    private static final ProcessDefinitionTableDef sSingleton = new ProcessDefinitionTableDef();

    private ProcessDefinitionTableDef()
    {
        // Positions must match ProcessDefinitionGenDBRow's _INDEX constants, e.g. OWNER_ID at 4
        // matches OWNERID_INDEX 4; {0} passes the position of PROCESS_DEFINITION_ID.
        // SECURITY_OVERRIDDEN is CHAR, the other text columns are VARCHAR, and OWNER_ID is a Long
        // over NUMERIC.
        super("css.PROCESS_DEFINITION", new int[] {0},
            new FlexLongDBColumn(0, "PROCESS_DEFINITION_ID", Types.NUMERIC, "ProcessDefinitionId"),
            new FlexStringDBColumn(1, "NAME", Types.VARCHAR, "Name"),
            new FlexStringDBColumn(2, "DESCRIPTION", Types.VARCHAR, "Description"),
            new FlexStringDBColumn(3, "APPLICATION_TYPE", Types.VARCHAR, "ApplicationType"),
            new FlexLongDBColumn(4, "OWNER_ID", Types.NUMERIC, "OwnerId"),
            new FlexStringDBColumn(5, "SECURITY_OVERRIDDEN", Types.CHAR, "SecurityOverridden"),
            new FlexTimestampDBColumn(6, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(7, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(8, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(9, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"),
            new FlexIntegerDBColumn(10, "VERSION_NUMBER", Types.NUMERIC, "VersionNumber"));
    }

    public static ProcessDefinitionTableDef singleton()
    {
        return sSingleton;
    }

    @Override
    public ProcessDefinitionDBRow createRowInstance()
    {
        return new ProcessDefinitionDBRow();
    }

    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new CSSDBQueryCriteria(this);
    }
}
