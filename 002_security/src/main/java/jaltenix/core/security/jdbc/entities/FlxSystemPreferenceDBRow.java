package jaltenix.core.security.jdbc.entities;

import jaltenix.core.security.jdbc.generated.entities.FlxSystemPreferenceGenDBRow;

/**
 * A ff.FLX_SYSTEM_PREFERENCE row.
 */
public class FlxSystemPreferenceDBRow extends FlxSystemPreferenceGenDBRow
{
    private static final long serialVersionUID = 1L;

    public FlxSystemPreferenceDBRow()
    {
        // made by the table def
    }
}
