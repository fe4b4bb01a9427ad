/*
 * Declares a query that selects two VARCHAR columns, PROPERTY_KEY and PROPERTY_VALUE, as strings,
 * and builds a NewUserDefaultGroupsQueryResultRow for each result row.
 */
package jaltenix.core.security.jdbc.generated.queries.user;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBGeneratedQuery;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;

public class NewUserDefaultGroupsQuery extends FlexDBGeneratedQuery<NewUserDefaultGroupsQueryResultRow> {

    public static enum AttributesEnum {
        PropertyKey, PropertyValue;

        /**
         * JDBC columns are numbered from 1, so PropertyKey reads column 1 and PropertyValue reads
         * column 2.
         */
        public int columnIndex() {
            return 1 + this.ordinal();
        }

        /**
         * Row slots are numbered from 0, so PropertyKey fills slot 0 and PropertyValue fills slot
         * 1 of the row's value array.
         */
        public int attributeIndex() {
            return this.ordinal();
        }
    }

    private static final String CLZ_NAM = NewUserDefaultGroupsQuery.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    protected void initStructure() {
        this.select(new FlexStringDBColumn(AttributesEnum.PropertyKey.columnIndex(), "PROPERTY_KEY", Types.VARCHAR, AttributesEnum.PropertyKey.name()));
        this.select(new FlexStringDBColumn(AttributesEnum.PropertyValue.columnIndex(), "PROPERTY_VALUE", Types.VARCHAR, AttributesEnum.PropertyValue.name()));
    }

    @Override
    public NewUserDefaultGroupsQueryResultRow createRowInstance() {
        return new NewUserDefaultGroupsQueryResultRow();
    }

    protected FlexLogger getLogger() {
        return LOG;
    }
}
