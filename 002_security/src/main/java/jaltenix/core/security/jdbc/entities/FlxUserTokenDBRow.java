package jaltenix.core.security.jdbc.entities;

import jaltenix.core.security.jdbc.generated.entities.FlxUserTokenGenDBRow;

/**
 * A ff.FLX_USER_TOKEN row.
 */
public class FlxUserTokenDBRow extends FlxUserTokenGenDBRow
{
    private static final long serialVersionUID = 1L;

    public FlxUserTokenDBRow()
    {
        // made by the table def
    }
}
