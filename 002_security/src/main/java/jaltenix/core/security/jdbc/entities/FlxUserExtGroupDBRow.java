package jaltenix.core.security.jdbc.entities;

import jaltenix.core.security.jdbc.generated.entities.FlxUserExtGroupGenDBRow;

/**
 * A ff.FLX_USER_EXT_GROUP row.
 */
public class FlxUserExtGroupDBRow extends FlxUserExtGroupGenDBRow
{
    private static final long serialVersionUID = 1L;

    public FlxUserExtGroupDBRow()
    {
        // made by the table def
    }
}
