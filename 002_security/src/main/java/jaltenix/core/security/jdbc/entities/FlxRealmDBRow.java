package jaltenix.core.security.jdbc.entities;

import jaltenix.core.security.jdbc.generated.entities.FlxRealmGenDBRow;

/**
 * A ff.FLX_REALM row.
 */
public class FlxRealmDBRow extends FlxRealmGenDBRow
{
    private static final long serialVersionUID = 1L;

    public FlxRealmDBRow()
    {
        // made by the table def
    }
}
