package jaltenix.core.dataaccess.graphql.annotations;

/**
 * GraphQL scalar a field is exposed as instead of its Java type's.
 */
public enum ScalarEnum
{
    DEFAULT, JSON, JSON_MAP
}
