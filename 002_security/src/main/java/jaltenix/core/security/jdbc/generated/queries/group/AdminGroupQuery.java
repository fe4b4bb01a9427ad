/*
 * Defines the result shape of a two-column query that returns group ids and names. The shape is
 * registered with the FlexDBGeneratedQuery framework in initStructure, and each result is
 * materialized as an AdminGroupQueryResultRow.
 */
package jaltenix.core.security.jdbc.generated.queries.group;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBGeneratedQuery;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;

public class AdminGroupQuery extends FlexDBGeneratedQuery<AdminGroupQueryResultRow> {

    /**
     * The constant order defines both indexes: columnIndex is 1-based for JDBC result columns and
     * attributeIndex is 0-based for the row's value array. For example, GroupName has ordinal 1,
     * so it is read from column 2 and stored in slot 1; reordering the constants moves both.
     */
    public static enum AttributesEnum {
        GroupId, GroupName;

        public int columnIndex() {
            return 1 + this.ordinal();
        }

        public int attributeIndex() {
            return this.ordinal();
        }
    }

    private static final String CLZ_NAM = AdminGroupQuery.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Registers one typed column per enum constant, in enum order, so that the positions and names
     * agree with AdminGroupQueryResultRow.
     */
    protected void initStructure() {
        this.select(new FlexLongDBColumn(AttributesEnum.GroupId.columnIndex(), "GROUP_ID", Types.NUMERIC, AttributesEnum.GroupId.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.GroupName.columnIndex(), "GROUP_NAME", Types.VARCHAR, AttributesEnum.GroupName.name()));
    }

    @Override
    public AdminGroupQueryResultRow createRowInstance() {
        return new AdminGroupQueryResultRow();
    }

    /**
     * Returns the class-wide logger named after this class.
     */
    protected FlexLogger getLogger() {
        return LOG;
    }
}
