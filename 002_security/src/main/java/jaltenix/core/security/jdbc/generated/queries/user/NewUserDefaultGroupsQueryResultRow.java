/*
 * Holds one row of NewUserDefaultGroupsQuery and returns its property key and property value as
 * strings.
 */
package jaltenix.core.security.jdbc.generated.queries.user;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

import java.io.Serializable;

public class NewUserDefaultGroupsQueryResultRow extends FlexDBQueryResultRow {

    /**
     * The index and name constants come from the query's enum, giving slots 0 and 1 with the names
     * PropertyKey and PropertyValue.
     */
    public static final int PROPERTYKEY_INDEX = NewUserDefaultGroupsQuery.AttributesEnum.PropertyKey.attributeIndex();
    public static final String PROPERTYKEY_NAME = NewUserDefaultGroupsQuery.AttributesEnum.PropertyKey.name();
    public static final int PROPERTYVALUE_INDEX = NewUserDefaultGroupsQuery.AttributesEnum.PropertyValue.attributeIndex();
    public static final String PROPERTYVALUE_NAME = NewUserDefaultGroupsQuery.AttributesEnum.PropertyValue.name();

    public NewUserDefaultGroupsQueryResultRow() {
        super();
        // The enum has two constants, so the array has two elements, one slot per selected column.
        mValues = new Serializable[NewUserDefaultGroupsQuery.AttributesEnum.values().length];
    }

    public String getPropertyKey() {
        return (String) this.getAttributeValue(PROPERTYKEY_INDEX);
    }
    public String getPropertyValue() {
        return (String) this.getAttributeValue(PROPERTYVALUE_INDEX);
    }

}
