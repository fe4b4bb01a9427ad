package jaltenix.css.model.enums;

/**
 * Application types the server's plug-ins serve; the name is the plug-in's applicationType.
 */
public enum CSSApplicationTypeEnum
{
    CSSORACLECLOUD("Oracle Cloud"),
    CSSORACLEEBS("Oracle EBS");

    private final String mDisplayName;

    CSSApplicationTypeEnum(String pDisplayName)
    {
        mDisplayName = pDisplayName;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }
}
