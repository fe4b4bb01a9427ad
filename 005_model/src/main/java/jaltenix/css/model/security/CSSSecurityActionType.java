/*
 * Lists the permission actions with their display names; CSSSecurityConstants builds its REPORT
 * and MIGRATE action types from these names and display names.
 */
package jaltenix.css.model.security;

/**
 * Actions a permission grants on a security object.
 */
public enum CSSSecurityActionType
{
    CREATE("Create"),
    READ("Read"),
    UPDATE("Update"),
    REPORT("Report"),
    MIGRATE("Migrate");

    private final String mDisplayName;

    CSSSecurityActionType(String pDisplayName)
    {
        mDisplayName = pDisplayName;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }
}
