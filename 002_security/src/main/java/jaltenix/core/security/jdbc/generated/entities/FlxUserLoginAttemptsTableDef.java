/*
 * Describes the ff.FLX_USER_LOGIN_ATTEMPTS table to the FlexDBTable framework: its name, an index
 * array holding only column 0, and eight typed columns. A single eagerly created instance is
 * reached through singleton(), which is also the instance FlxUserLoginAttemptsGenDBRow returns
 * from getDef, and createRowInstance supplies empty FlxUserLoginAttemptsDBRow objects.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxUserLoginAttemptsDBRow;

import java.sql.Types;

/**
 * Table ff.FLX_USER_LOGIN_ATTEMPTS.
 */
public class FlxUserLoginAttemptsTableDef extends FlexDBTable<FlxUserLoginAttemptsDBRow>
{
    private static final FlxUserLoginAttemptsTableDef sSingleton = new FlxUserLoginAttemptsTableDef();

    private FlxUserLoginAttemptsTableDef()
    {
        // Positions 0 to 7 match the *_INDEX constants in FlxUserLoginAttemptsGenDBRow.
        // LOGIN_SOURCE, STATUS and TWO_FACTOR_AUTH are plain VARCHAR columns that hold the enum
        // constant names written by that row class.
        super("ff.FLX_USER_LOGIN_ATTEMPTS", new int[] {0},
            new FlexLongDBColumn(0, "LOGIN_ATTEMPT_ID", Types.NUMERIC, "LoginAttemptId"),
            new FlexStringDBColumn(1, "USER_NAME", Types.VARCHAR, "UserName"),
            new FlexStringDBColumn(2, "LOGIN_SOURCE", Types.VARCHAR, "LoginSource"),
            new FlexStringDBColumn(3, "STATUS", Types.VARCHAR, "Status"),
            new FlexTimestampDBColumn(4, "ATTEMPTED_ON", Types.TIMESTAMP, "AttemptedOn"),
            new FlexStringDBColumn(5, "TWO_FACTOR_AUTH", Types.VARCHAR, "TwoFactorAuth"),
            new FlexStringDBColumn(6, "IP_ADDRESS", Types.VARCHAR, "IpAddress"),
            new FlexLongDBColumn(7, "REALM_ID", Types.NUMERIC, "RealmId"));
    }

    public static FlxUserLoginAttemptsTableDef singleton()
    {
        return sSingleton;
    }

    @Override
    public FlxUserLoginAttemptsDBRow createRowInstance()
    {
        return new FlxUserLoginAttemptsDBRow();
    }
}
