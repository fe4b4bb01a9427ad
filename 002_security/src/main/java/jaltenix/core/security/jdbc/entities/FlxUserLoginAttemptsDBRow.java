package jaltenix.core.security.jdbc.entities;

import jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsGenDBRow;

/**
 * A ff.FLX_USER_LOGIN_ATTEMPTS row.
 */
public class FlxUserLoginAttemptsDBRow extends FlxUserLoginAttemptsGenDBRow
{
    private static final long serialVersionUID = 1L;

    public FlxUserLoginAttemptsDBRow()
    {
        // made by the table def
    }
}
