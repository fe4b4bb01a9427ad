/*
 * Describes the ff.FLX_USER table to the FlexDBTable framework: its name, an index array holding
 * only column 0, and seventeen typed columns. Each column pairs a database name and JDBC type with
 * the attribute name that row objects use. One instance, built when the class initializes, is
 * shared through singleton(), and createRowInstance supplies empty FlxUserDBRow objects whenever
 * the framework needs a row for this table.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;

import java.sql.Types;

/**
 * Table ff.FLX_USER.
 */
public class FlxUserTableDef extends FlexDBTable<FlxUserDBRow>
{
    /**
     * Created once when the class initializes; the private constructor prevents any other
     * instance.
     */
    private static final FlxUserTableDef sSingleton = new FlxUserTableDef();

    private FlxUserTableDef()
    {
        // Positions 0 to 16 follow argument order. IS_ACTIVE, LOCAL_USER and INTERNAL are declared
        // as VARCHAR, not as boolean types, and LOGIN_FAILED_ATTEMPTS is the only INTEGER column.
        // The five TIMESTAMP columns record login, password and audit times.
        super("ff.FLX_USER", new int[] {0},
            new FlexLongDBColumn(0, "USER_ID", Types.NUMERIC, "UserId"),
            new FlexStringDBColumn(1, "USER_NAME", Types.VARCHAR, "UserName"),
            new FlexStringDBColumn(2, "PASSWORD", Types.VARCHAR, "Password"),
            new FlexStringDBColumn(3, "FIRST_NAME", Types.VARCHAR, "FirstName"),
            new FlexStringDBColumn(4, "LAST_NAME", Types.VARCHAR, "LastName"),
            new FlexStringDBColumn(5, "EMAIL", Types.VARCHAR, "Email"),
            new FlexStringDBColumn(6, "IS_ACTIVE", Types.VARCHAR, "IsActive"),
            new FlexStringDBColumn(7, "LOCAL_USER", Types.VARCHAR, "LocalUser"),
            new FlexStringDBColumn(8, "INTERNAL", Types.VARCHAR, "Internal"),
            new FlexIntegerDBColumn(9, "LOGIN_FAILED_ATTEMPTS", Types.INTEGER, "LoginFailedAttempts"),
            new FlexTimestampDBColumn(10, "LAST_LOGIN_FAILED_ON", Types.TIMESTAMP, "LastLoginFailedOn"),
            new FlexTimestampDBColumn(11, "LAST_LOGIN_ON", Types.TIMESTAMP, "LastLoginOn"),
            new FlexTimestampDBColumn(12, "PASSWORD_UPDATED_ON", Types.TIMESTAMP, "PasswordUpdatedOn"),
            new FlexTimestampDBColumn(13, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(14, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(15, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(16, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"));
    }

    public static FlxUserTableDef singleton()
    {
        return sSingleton;
    }

    /**
     * Returns a new, empty row each time, typed to this table's row class.
     */
    @Override
    public FlxUserDBRow createRowInstance()
    {
        return new FlxUserDBRow();
    }
}
