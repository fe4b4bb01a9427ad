package jaltenix.core.dataaccess.graphql.schema.enums;

/**
 * How a where value is compared: equal, not equal, contains (ignoring case), one of a comma-separated
 * list, less than, greater than, empty, not empty.
 */
public enum WhereTypeEnum
{
    eq, ne, like, in, lt, gt, isNull, isNotNull
}
