/*
 * Defines css.PROCESS_DEFINITION_SCOPE as nine positioned columns and creates
 * ProcessDefinitionScopeDBRow rows and CSSDBQueryCriteria queries for it. One eagerly built
 * instance is shared through singleton(), the method ProcessDefinitionScopeGenDBRow calls for its
 * table lookups.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionScopeDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.PROCESS_DEFINITION_SCOPE.
 */
public class ProcessDefinitionScopeTableDef extends FlexDBTable<ProcessDefinitionScopeDBRow>
{
    /**
     * Built once during class initialization; the private constructor prevents further instances.
     */
    private static final ProcessDefinitionScopeTableDef sSingleton = new ProcessDefinitionScopeTableDef();

    private ProcessDefinitionScopeTableDef()
    {
        // Column positions must equal the row class's _INDEX constants; {0} passes the position of
        // PROCESS_DEFINITION_SCOPE_ID. SCOPE_DATA is a CLOB column mapped to a String, and
        // PROCESS_DEFINITION_ID has the same name as the id column of css.PROCESS_DEFINITION.
        super("css.PROCESS_DEFINITION_SCOPE", new int[] {0},
            new FlexLongDBColumn(0, "PROCESS_DEFINITION_SCOPE_ID", Types.NUMERIC, "ProcessDefinitionScopeId"),
            new FlexLongDBColumn(1, "PROCESS_DEFINITION_ID", Types.NUMERIC, "ProcessDefinitionId"),
            new FlexStringDBColumn(2, "CODE", Types.VARCHAR, "Code"),
            new FlexStringDBColumn(3, "SCOPE_DATA", Types.CLOB, "ScopeData"),
            new FlexTimestampDBColumn(4, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(5, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(6, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(7, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"),
            new FlexIntegerDBColumn(8, "VERSION_NUMBER", Types.NUMERIC, "VersionNumber"));
    }

    public static ProcessDefinitionScopeTableDef singleton()
    {
        return sSingleton;
    }

    @Override
    public ProcessDefinitionScopeDBRow createRowInstance()
    {
        return new ProcessDefinitionScopeDBRow();
    }

    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new CSSDBQueryCriteria(this);
    }
}
