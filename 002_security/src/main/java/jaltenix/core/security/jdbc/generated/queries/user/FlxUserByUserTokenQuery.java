/*
 * Defines the result shape of a query that returns user fields alongside token fields: user id and
 * name, token id, name, hash and expiration time. The six typed columns are registered with the
 * FlexDBGeneratedQuery framework in initStructure, in AttributesEnum order, and each result
 * becomes a FlxUserByUserTokenQueryResultRow. The enum ordinals give both the JDBC column
 * positions and the row's value slots.
 */
package jaltenix.core.security.jdbc.generated.queries.user;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBGeneratedQuery;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;

public class FlxUserByUserTokenQuery extends FlexDBGeneratedQuery<FlxUserByUserTokenQueryResultRow> {

    /**
     * columnIndex is the 1-based JDBC column and attributeIndex is the 0-based value slot. For
     * example, TokenExpirationDate has ordinal 5, so it is read from column 6 and stored in slot
     * 5.
     */
    public static enum AttributesEnum {
        UserId, UserName, FdUserTokenId, TokenName, TokenHash, TokenExpirationDate;

        public int columnIndex() {
            return 1 + this.ordinal();
        }

        public int attributeIndex() {
            return this.ordinal();
        }
    }

    private static final String CLZ_NAM = FlxUserByUserTokenQuery.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Unlike the FlxUserTokenGenDBRow data object conversion, this query selects TOKEN_HASH, so
     * its rows carry the stored hash.
     */
    protected void initStructure() {
        this.select(new FlexLongDBColumn(AttributesEnum.UserId.columnIndex(), "USER_ID", Types.NUMERIC, AttributesEnum.UserId.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.UserName.columnIndex(), "USER_NAME", Types.VARCHAR, AttributesEnum.UserName.name()));
        this.select(new FlexLongDBColumn(AttributesEnum.FdUserTokenId.columnIndex(), "FD_USER_TOKEN_ID", Types.NUMERIC, AttributesEnum.FdUserTokenId.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.TokenName.columnIndex(), "TOKEN_NAME", Types.VARCHAR, AttributesEnum.TokenName.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.TokenHash.columnIndex(), "TOKEN_HASH", Types.VARCHAR, AttributesEnum.TokenHash.name()));
        // TOKEN_EXPIRATION_DATE is the only TIMESTAMP column in the result.
        this.select(new FlexTimestampDBColumn(AttributesEnum.TokenExpirationDate.columnIndex(), "TOKEN_EXPIRATION_DATE", Types.TIMESTAMP, AttributesEnum.TokenExpirationDate.name()));
    }

    /**
     * A new, empty result row is created for each call.
     */
    @Override
    public FlxUserByUserTokenQueryResultRow createRowInstance() {
        return new FlxUserByUserTokenQueryResultRow();
    }

    /**
     * Returns the class-wide logger named after this class.
     */
    protected FlexLogger getLogger() {
        return LOG;
    }
}
