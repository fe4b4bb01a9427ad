package jaltenix.css.core.common;

/**
 * The operation types a plug-in implements (plugin.json {@code operations[].type}).
 */
public enum PluginOperationEnum {
    REPORT("Report"),
    MIGRATION("Migration");

    private final String mDisplayName;

    PluginOperationEnum(String pDisplayName) {
        mDisplayName = pDisplayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
