/*
 * Typed, read-only view of one AdminGroupQuery result. The value array and the index and name
 * constants all come from AdminGroupQuery.AttributesEnum, so the row follows any change to that
 * enum.
 */
package jaltenix.core.security.jdbc.generated.queries.group;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

import java.io.Serializable;

public class AdminGroupQueryResultRow extends FlexDBQueryResultRow {

    public static final int GROUPID_INDEX = AdminGroupQuery.AttributesEnum.GroupId.attributeIndex();
    public static final String GROUPID_NAME = AdminGroupQuery.AttributesEnum.GroupId.name();
    public static final int GROUPNAME_INDEX = AdminGroupQuery.AttributesEnum.GroupName.attributeIndex();
    public static final String GROUPNAME_NAME = AdminGroupQuery.AttributesEnum.GroupName.name();

    public AdminGroupQueryResultRow() {
        super();
        // The array is sized from the enum, so it has two slots, one per selected column.
        mValues = new Serializable[AdminGroupQuery.AttributesEnum.values().length];
    }

    public Long getGroupId() {
        return (Long) this.getAttributeValue(GROUPID_INDEX);
    }
    public String getGroupName() {
        return (String) this.getAttributeValue(GROUPNAME_INDEX);
    }

}
