package jaltenix.core.security.jdbc.entities;

import jaltenix.core.security.jdbc.generated.entities.FlxUserAttributeGenDBRow;

/**
 * A ff.FLX_USER_ATTRIBUTE row.
 */
public class FlxUserAttributeDBRow extends FlxUserAttributeGenDBRow
{
    private static final long serialVersionUID = 1L;

    public FlxUserAttributeDBRow()
    {
        // made by the table def
    }
}
