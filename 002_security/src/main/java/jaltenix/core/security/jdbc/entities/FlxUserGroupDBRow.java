package jaltenix.core.security.jdbc.entities;

import jaltenix.core.security.jdbc.generated.entities.FlxUserGroupGenDBRow;

/**
 * A ff.FLX_USER_GROUP row.
 */
public class FlxUserGroupDBRow extends FlxUserGroupGenDBRow
{
    private static final long serialVersionUID = 1L;

    public FlxUserGroupDBRow()
    {
        // made by the table def
    }
}
