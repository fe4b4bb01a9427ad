/*
 * Describes ff.FLX_SERVER_REGISTRY as one eagerly created instance; FlexDBTable uses its four
 * columns and its row factory to handle FlxServerRegistryDBRow objects.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxServerRegistryDBRow;

import java.sql.Types;

/**
 * Table ff.FLX_SERVER_REGISTRY.
 */
public class FlxServerRegistryTableDef extends FlexDBTable<FlxServerRegistryDBRow>
{
    private static final FlxServerRegistryTableDef sSingleton = new FlxServerRegistryTableDef();

    private FlxServerRegistryTableDef()
    {
        // Column positions 0 to 3 equal the *_INDEX constants in FlxServerRegistryGenDBRow. The
        // int array lists position 0, SERVER_REGISTRY_ID, the one value the row's inbound
        // conversions never set.
        super("ff.FLX_SERVER_REGISTRY", new int[] {0},
            new FlexLongDBColumn(0, "SERVER_REGISTRY_ID", Types.NUMERIC, "ServerRegistryId"),
            new FlexStringDBColumn(1, "APPLICATION_OWNER", Types.VARCHAR, "ApplicationOwner"),
            new FlexStringDBColumn(2, "BASE_URL", Types.VARCHAR, "BaseUrl"),
            new FlexTimestampDBColumn(3, "LAST_HEARTBEAT_ON", Types.TIMESTAMP, "LastHeartbeatOn"));
    }

    public static FlxServerRegistryTableDef singleton()
    {
        return sSingleton;
    }

    /**
     * Returns a new, empty row on each call.
     */
    @Override
    public FlxServerRegistryDBRow createRowInstance()
    {
        return new FlxServerRegistryDBRow();
    }
}
