package jaltenix.ff.common.core.properties;

/**
 * Where a FlexProperties set is read from.
 */
public enum PropertiesLoaderType
{
    /** The rows of the settings table ff.FLX_SETTING whose SETTING_GROUP is the set's name. */
    DATABASE
}
