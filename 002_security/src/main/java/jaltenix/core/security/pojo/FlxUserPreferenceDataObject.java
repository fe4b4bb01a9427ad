package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

/**
 * One stored preference of a user (ff.FLX_USER_PREFERENCE); the value is JSON text.
 */
public class FlxUserPreferenceDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private String mFdUserPrefValue;

    public String getFdUserPrefValue()
    {
        return mFdUserPrefValue;
    }

    public void setFdUserPrefValue(String pFdUserPrefValue)
    {
        mFdUserPrefValue = pFdUserPrefValue;
    }
}
