package jaltenix.core.security.jdbc.entities;

import jaltenix.core.security.jdbc.generated.entities.FlxGroupGenDBRow;

/**
 * A ff.FLX_GROUP row.
 */
public class FlxGroupDBRow extends FlxGroupGenDBRow
{
    private static final long serialVersionUID = 1L;

    public FlxGroupDBRow()
    {
        // made by the table def
    }
}
