package jaltenix.core.security.jdbc.entities;

import jaltenix.core.security.jdbc.generated.entities.FlxUserAttrDefGenDBRow;

/**
 * A ff.FLX_USER_ATTR_DEF row.
 */
public class FlxUserAttrDefDBRow extends FlxUserAttrDefGenDBRow
{
    private static final long serialVersionUID = 1L;

    public FlxUserAttrDefDBRow()
    {
        // made by the table def
    }
}
