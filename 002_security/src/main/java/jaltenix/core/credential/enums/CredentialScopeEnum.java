package jaltenix.core.credential.enums;

/**
 * Where a credential may be used: anywhere, or only by the one object it was entered for.
 */
public enum CredentialScopeEnum
{
    GLOBAL("Global"),
    LOCAL("Local");

    private final String mDisplayName;

    CredentialScopeEnum(String pDisplayName)
    {
        mDisplayName = pDisplayName;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }
}
