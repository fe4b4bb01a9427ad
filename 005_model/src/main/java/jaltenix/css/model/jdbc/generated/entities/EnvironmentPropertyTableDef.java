/*
 * Declares the css.ENVIRONMENT_PROPERTY table for the Flex JDBC framework as one shared instance.
 * It lists each column's position, physical name, SQL type and attribute name, and passes an int
 * array naming column 0 alongside the table name. The definition creates EnvironmentPropertyDBRow
 * rows and builds query criteria bound to itself.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.EnvironmentPropertyDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;

import java.sql.Types;

/**
 * Table css.ENVIRONMENT_PROPERTY.
 */
public class EnvironmentPropertyTableDef extends FlexDBTable<EnvironmentPropertyDBRow>
{
    /**
     * Built eagerly when the class loads. Because the constructor is private, this is the only
     * instance, and it is what the row class's getTableDef and getDef return.
     */
    private static final EnvironmentPropertyTableDef sSingleton = new EnvironmentPropertyTableDef();

    private EnvironmentPropertyTableDef()
    {
        // Column positions must match the _INDEX constants of EnvironmentPropertyGenDBRow, and the
        // attribute names must match its _NAME strings. PROPERTY_VALUE_LARGE is a CLOB but mapped
        // as a string column, so it is read and written as a String like the VARCHAR small value.
        super("css.ENVIRONMENT_PROPERTY", new int[] {0},
            new FlexLongDBColumn(0, "ENVIRONMENT_PROPERTY_ID", Types.NUMERIC, "EnvironmentPropertyId"),
            new FlexLongDBColumn(1, "ENVIRONMENT_ID", Types.NUMERIC, "EnvironmentId"),
            new FlexStringDBColumn(2, "PROPERTY_CODE", Types.VARCHAR, "PropertyCode"),
            new FlexStringDBColumn(3, "PROPERTY_VALUE_SMALL", Types.VARCHAR, "PropertyValueSmall"),
            new FlexStringDBColumn(4, "PROPERTY_VALUE_LARGE", Types.CLOB, "PropertyValueLarge"),
            new FlexLongDBColumn(5, "CREDENTIAL_ID", Types.NUMERIC, "CredentialId"),
            new FlexStringDBColumn(6, "IS_ACTIVE", Types.CHAR, "IsActive"),
            new FlexTimestampDBColumn(7, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(8, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(9, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(10, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"),
            new FlexIntegerDBColumn(11, "VERSION_NUMBER", Types.NUMERIC, "VersionNumber"));
    }

    public static EnvironmentPropertyTableDef singleton()
    {
        return sSingleton;
    }

    /**
     * Returns a fresh concrete row on each call.
     */
    @Override
    public EnvironmentPropertyDBRow createRowInstance()
    {
        return new EnvironmentPropertyDBRow();
    }

    /**
     * Each call builds new CSS criteria tied to this table.
     */
    @Override
    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new CSSDBQueryCriteria(this);
    }
}
