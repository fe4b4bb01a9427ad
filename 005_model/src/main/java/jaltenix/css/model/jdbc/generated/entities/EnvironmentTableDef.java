/*
 * Declares the css.ENVIRONMENT table for the Flex JDBC framework as one shared instance, with
 * twelve columns given by position, physical name, SQL type and attribute name. An int array
 * naming column 0 is passed with the table name. The definition creates EnvironmentDBRow rows and
 * builds CSSDBQueryCriteria bound to itself.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.EnvironmentDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.ENVIRONMENT.
 */
public class EnvironmentTableDef extends FlexDBTable<EnvironmentDBRow>
{
    /**
     * Built eagerly at class load; the private constructor makes this the only instance.
     */
    private static final EnvironmentTableDef sSingleton = new EnvironmentTableDef();

    private EnvironmentTableDef()
    {
        // Positions run 0 to 11 and must stay in step with the indexes used by the row class.
        // IS_ACTIVE and SECURITY_OVERRIDDEN are CHAR columns mapped as strings, and VERSION_NUMBER
        // is an Integer column over NUMERIC.
        super("css.ENVIRONMENT", new int[] {0},
            new FlexLongDBColumn(0, "ENVIRONMENT_ID", Types.NUMERIC, "EnvironmentId"),
            new FlexStringDBColumn(1, "APPLICATION_TYPE", Types.VARCHAR, "ApplicationType"),
            new FlexStringDBColumn(2, "CODE", Types.VARCHAR, "Code"),
            new FlexStringDBColumn(3, "NAME", Types.VARCHAR, "Name"),
            new FlexStringDBColumn(4, "DESCRIPTION", Types.VARCHAR, "Description"),
            new FlexStringDBColumn(5, "IS_ACTIVE", Types.CHAR, "IsActive"),
            new FlexStringDBColumn(6, "SECURITY_OVERRIDDEN", Types.CHAR, "SecurityOverridden"),
            new FlexTimestampDBColumn(7, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(8, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(9, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(10, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"),
            new FlexIntegerDBColumn(11, "VERSION_NUMBER", Types.NUMERIC, "VersionNumber"));
    }

    public static EnvironmentTableDef singleton()
    {
        return sSingleton;
    }

    /**
     * Returns a new row on each call.
     */
    @Override
    public EnvironmentDBRow createRowInstance()
    {
        return new EnvironmentDBRow();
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
