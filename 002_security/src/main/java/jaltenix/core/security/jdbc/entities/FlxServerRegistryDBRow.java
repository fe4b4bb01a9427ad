package jaltenix.core.security.jdbc.entities;

import jaltenix.core.security.jdbc.generated.entities.FlxServerRegistryGenDBRow;

/**
 * A ff.FLX_SERVER_REGISTRY row.
 */
public class FlxServerRegistryDBRow extends FlxServerRegistryGenDBRow
{
    private static final long serialVersionUID = 1L;

    public FlxServerRegistryDBRow()
    {
        // made by the table def
    }
}
