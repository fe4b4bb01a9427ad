package jaltenix.core.dataaccess.utils;

/**
 * Conversions between Java values and their stored forms.
 */
public final class FlexDataAccessUtils
{
    private FlexDataAccessUtils()
    {
    }

    /**
     * true gives "Y", false "N" and null null.
     */
    public static String booleanToYesNoString(Boolean pValue)
    {
        return pValue == null ? null : (pValue ? "Y" : "N");
    }

    /**
     * "Y" (any case) gives true, anything else (null too) false.
     */
    public static boolean yesNoStringToBoolean(String pValue)
    {
        return "Y".equalsIgnoreCase(pValue);
    }
}
