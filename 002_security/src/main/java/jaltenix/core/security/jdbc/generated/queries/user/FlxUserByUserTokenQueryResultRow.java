/*
 * Carries one row of FlxUserByUserTokenQuery as an array of Serializable values, with one slot per
 * attribute of that query's enum. Each column is read back through a typed getter. The index and
 * name constants are taken from the enum at class load, so each slot position is defined in one
 * place and shared by the getters and any caller.
 */
package jaltenix.core.security.jdbc.generated.queries.user;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

import java.io.Serializable;
import java.sql.Timestamp;

public class FlxUserByUserTokenQueryResultRow extends FlexDBQueryResultRow {

    public static final int USERID_INDEX = FlxUserByUserTokenQuery.AttributesEnum.UserId.attributeIndex();
    public static final String USERID_NAME = FlxUserByUserTokenQuery.AttributesEnum.UserId.name();
    public static final int USERNAME_INDEX = FlxUserByUserTokenQuery.AttributesEnum.UserName.attributeIndex();
    public static final String USERNAME_NAME = FlxUserByUserTokenQuery.AttributesEnum.UserName.name();
    public static final int FDUSERTOKENID_INDEX = FlxUserByUserTokenQuery.AttributesEnum.FdUserTokenId.attributeIndex();
    public static final String FDUSERTOKENID_NAME = FlxUserByUserTokenQuery.AttributesEnum.FdUserTokenId.name();
    public static final int TOKENNAME_INDEX = FlxUserByUserTokenQuery.AttributesEnum.TokenName.attributeIndex();
    public static final String TOKENNAME_NAME = FlxUserByUserTokenQuery.AttributesEnum.TokenName.name();
    public static final int TOKENHASH_INDEX = FlxUserByUserTokenQuery.AttributesEnum.TokenHash.attributeIndex();
    public static final String TOKENHASH_NAME = FlxUserByUserTokenQuery.AttributesEnum.TokenHash.name();
    public static final int TOKENEXPIRATIONDATE_INDEX = FlxUserByUserTokenQuery.AttributesEnum.TokenExpirationDate.attributeIndex();
    public static final String TOKENEXPIRATIONDATE_NAME = FlxUserByUserTokenQuery.AttributesEnum.TokenExpirationDate.name();

    public FlxUserByUserTokenQueryResultRow() {
        super();
        // Sizes the inherited value array to the enum's constant count, so adding an attribute to
        // the query's enum grows every new row without editing this constructor.
        mValues = new Serializable[FlxUserByUserTokenQuery.AttributesEnum.values().length];
    }

    /**
     * Each getter casts the slot's value to the column's Java type. A null value passes through
     * the cast as null, and a value of another type throws ClassCastException.
     */
    public Long getUserId() {
        return (Long) this.getAttributeValue(USERID_INDEX);
    }
    public String getUserName() {
        return (String) this.getAttributeValue(USERNAME_INDEX);
    }
    public Long getFdUserTokenId() {
        return (Long) this.getAttributeValue(FDUSERTOKENID_INDEX);
    }
    public String getTokenName() {
        return (String) this.getAttributeValue(TOKENNAME_INDEX);
    }
    public String getTokenHash() {
        return (String) this.getAttributeValue(TOKENHASH_INDEX);
    }
    public Timestamp getTokenExpirationDate() {
        return (Timestamp) this.getAttributeValue(TOKENEXPIRATIONDATE_INDEX);
    }

}
