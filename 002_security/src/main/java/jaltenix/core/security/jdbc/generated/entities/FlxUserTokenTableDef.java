/*
 * Describes the ff.FLX_USER_TOKEN table to the FlexDBTable framework: its name, an index array
 * holding only column 0, and twelve typed columns. One eagerly built instance is shared through
 * singleton(), which FlxUserTokenGenDBRow also returns from getDef and getTableDef, and
 * createRowInstance gives the framework empty FlxUserTokenDBRow objects.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxUserTokenDBRow;

import java.sql.Types;

/**
 * Table ff.FLX_USER_TOKEN.
 */
public class FlxUserTokenTableDef extends FlexDBTable<FlxUserTokenDBRow>
{
    /**
     * Built once during class initialization; the private constructor keeps it the only instance.
     */
    private static final FlxUserTokenTableDef sSingleton = new FlxUserTokenTableDef();

    private FlxUserTokenTableDef()
    {
        // Positions 0 to 11 match the *_INDEX constants in FlxUserTokenGenDBRow. IS_ACTIVE is a
        // VARCHAR that the row class maps to and from a Boolean. TOKEN_HASH is defined as a column
        // here even though the row's data object conversions skip it.
        super("ff.FLX_USER_TOKEN", new int[] {0},
            new FlexLongDBColumn(0, "FD_USER_TOKEN_ID", Types.NUMERIC, "FdUserTokenId"),
            new FlexLongDBColumn(1, "USER_ID", Types.NUMERIC, "UserId"),
            new FlexStringDBColumn(2, "TOKEN_NAME", Types.VARCHAR, "TokenName"),
            new FlexStringDBColumn(3, "TOKEN_HASH", Types.VARCHAR, "TokenHash"),
            new FlexTimestampDBColumn(4, "TOKEN_EXPIRATION_DATE", Types.TIMESTAMP, "TokenExpirationDate"),
            new FlexStringDBColumn(5, "IS_ACTIVE", Types.VARCHAR, "IsActive"),
            new FlexTimestampDBColumn(6, "LAST_ACCESSED_ON", Types.TIMESTAMP, "LastAccessedOn"),
            new FlexStringDBColumn(7, "LAST_ACCESSED_ORIGIN", Types.VARCHAR, "LastAccessedOrigin"),
            new FlexTimestampDBColumn(8, "CREATED_ON", Types.TIMESTAMP, "CreatedOn"),
            new FlexStringDBColumn(9, "CREATED_BY", Types.VARCHAR, "CreatedBy"),
            new FlexTimestampDBColumn(10, "UPDATED_ON", Types.TIMESTAMP, "UpdatedOn"),
            new FlexStringDBColumn(11, "UPDATED_BY", Types.VARCHAR, "UpdatedBy"));
    }

    public static FlxUserTokenTableDef singleton()
    {
        return sSingleton;
    }

    @Override
    public FlxUserTokenDBRow createRowInstance()
    {
        return new FlxUserTokenDBRow();
    }
}
