/*
 * Defines the result shape of a query that returns one user and one group per row, including the
 * active flags of both and an application owner value. initStructure registers seven typed columns
 * in AttributesEnum order, and createRowInstance wraps each result in
 * GroupMembersQueryExtResultRow. Column positions and value slots both come from the enum
 * ordinals, so the enum order ties this query to the row class.
 */
package jaltenix.core.security.jdbc.generated.queries.group;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBGeneratedQuery;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;

public class GroupMembersQuery extends FlexDBGeneratedQuery<GroupMembersQueryExtResultRow> {

    /**
     * columnIndex is the 1-based JDBC column position and attributeIndex is the 0-based value
     * slot. For example, ApplicationOwner has ordinal 6, so it is read from column 7 and stored in
     * slot 6.
     */
    public static enum AttributesEnum {
        UserId, UserName, IsActive, GroupId, GroupName, GroupIsActive, ApplicationOwner;

        public int columnIndex() {
            return 1 + this.ordinal();
        }

        public int attributeIndex() {
            return this.ordinal();
        }
    }

    private static final String CLZ_NAM = GroupMembersQuery.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * IS_ACTIVE, GROUP_IS_ACTIVE and APPLICATION_OWNER are read as strings, so the row getters
     * return them with no boolean conversion.
     */
    protected void initStructure() {
        this.select(new FlexLongDBColumn(AttributesEnum.UserId.columnIndex(), "USER_ID", Types.NUMERIC, AttributesEnum.UserId.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.UserName.columnIndex(), "USER_NAME", Types.VARCHAR, AttributesEnum.UserName.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.IsActive.columnIndex(), "IS_ACTIVE", Types.VARCHAR, AttributesEnum.IsActive.name()));
        this.select(new FlexLongDBColumn(AttributesEnum.GroupId.columnIndex(), "GROUP_ID", Types.NUMERIC, AttributesEnum.GroupId.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.GroupName.columnIndex(), "GROUP_NAME", Types.VARCHAR, AttributesEnum.GroupName.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.GroupIsActive.columnIndex(), "GROUP_IS_ACTIVE", Types.VARCHAR, AttributesEnum.GroupIsActive.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.ApplicationOwner.columnIndex(), "APPLICATION_OWNER", Types.VARCHAR, AttributesEnum.ApplicationOwner.name()));
    }

    /**
     * Returns the Ext subclass so that members added there are present on every result row; it
     * inherits all seven getters.
     */
    @Override
    public GroupMembersQueryExtResultRow createRowInstance() {
        return new GroupMembersQueryExtResultRow();
    }

    /**
     * Returns the class-wide logger named after this class.
     */
    protected FlexLogger getLogger() {
        return LOG;
    }
}
