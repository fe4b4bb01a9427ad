/*
 * Typed, read-only view of one GroupMembersQuery result. Every index and name constant is taken
 * from GroupMembersQuery.AttributesEnum, and the value array is sized from it, so reordering or
 * extending the enum changes this row automatically. Each getter casts the value in its slot to
 * the Java type of the column that GroupMembersQuery registered for it.
 */
package jaltenix.core.security.jdbc.generated.queries.group;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

import java.io.Serializable;

public class GroupMembersQueryResultRow extends FlexDBQueryResultRow {

    /**
     * Derived from the enum rather than written as literals, so USERID_INDEX is 0 and
     * APPLICATIONOWNER_INDEX is 6 for as long as the enum order is unchanged.
     */
    public static final int USERID_INDEX = GroupMembersQuery.AttributesEnum.UserId.attributeIndex();
    public static final String USERID_NAME = GroupMembersQuery.AttributesEnum.UserId.name();
    public static final int USERNAME_INDEX = GroupMembersQuery.AttributesEnum.UserName.attributeIndex();
    public static final String USERNAME_NAME = GroupMembersQuery.AttributesEnum.UserName.name();
    public static final int ISACTIVE_INDEX = GroupMembersQuery.AttributesEnum.IsActive.attributeIndex();
    public static final String ISACTIVE_NAME = GroupMembersQuery.AttributesEnum.IsActive.name();
    public static final int GROUPID_INDEX = GroupMembersQuery.AttributesEnum.GroupId.attributeIndex();
    public static final String GROUPID_NAME = GroupMembersQuery.AttributesEnum.GroupId.name();
    public static final int GROUPNAME_INDEX = GroupMembersQuery.AttributesEnum.GroupName.attributeIndex();
    public static final String GROUPNAME_NAME = GroupMembersQuery.AttributesEnum.GroupName.name();
    public static final int GROUPISACTIVE_INDEX = GroupMembersQuery.AttributesEnum.GroupIsActive.attributeIndex();
    public static final String GROUPISACTIVE_NAME = GroupMembersQuery.AttributesEnum.GroupIsActive.name();
    public static final int APPLICATIONOWNER_INDEX = GroupMembersQuery.AttributesEnum.ApplicationOwner.attributeIndex();
    public static final String APPLICATIONOWNER_NAME = GroupMembersQuery.AttributesEnum.ApplicationOwner.name();

    public GroupMembersQueryResultRow() {
        super();
        // Seven slots, one per enum constant; a slot holds null until the framework stores a value
        // in it.
        mValues = new Serializable[GroupMembersQuery.AttributesEnum.values().length];
    }

    /**
     * A cast that does not match the column type registered in GroupMembersQuery fails here with a
     * ClassCastException.
     */
    public Long getUserId() {
        return (Long) this.getAttributeValue(USERID_INDEX);
    }
    public String getUserName() {
        return (String) this.getAttributeValue(USERNAME_INDEX);
    }
    /**
     * Returns the raw stored string of the user's flag; no boolean conversion is applied.
     */
    public String getIsActive() {
        return (String) this.getAttributeValue(ISACTIVE_INDEX);
    }
    public Long getGroupId() {
        return (Long) this.getAttributeValue(GROUPID_INDEX);
    }
    public String getGroupName() {
        return (String) this.getAttributeValue(GROUPNAME_INDEX);
    }
    /**
     * The group's own flag, kept apart from the user's IsActive; it is also returned as a raw
     * string.
     */
    public String getGroupIsActive() {
        return (String) this.getAttributeValue(GROUPISACTIVE_INDEX);
    }
    public String getApplicationOwner() {
        return (String) this.getAttributeValue(APPLICATIONOWNER_INDEX);
    }

}
