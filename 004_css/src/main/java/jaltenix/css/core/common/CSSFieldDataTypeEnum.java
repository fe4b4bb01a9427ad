/*
 * Enumerates field data types, each with a display title and a flag saying whether several values
 * may be selected.
 */
package jaltenix.css.core.common;

public enum CSSFieldDataTypeEnum {
    FDEndpointId("Flex Deploy Endpoint (Id)", true)
    ;

    private final String mTitle;
    private final Boolean mMultiSelectSupported;

    CSSFieldDataTypeEnum(String pTitle, Boolean pMultiSelectSupported)
    {
        mTitle = pTitle;
        mMultiSelectSupported = pMultiSelectSupported;
    }

    public String getTitle()
    {
        return mTitle;
    }

    /**
     * Returns the boxed flag from the constructor. The only constant passes true.
     */
    public Boolean getMultiSelectSupported() {
        return mMultiSelectSupported;
    }
}
