package jaltenix.core.security.pojo;

/**
 * A realm row of a single sign-on provider; its realm config holds the Shiro lines.
 */
public class SSORealmDataObject extends FlxRealmDataObject
{
    private static final long serialVersionUID = 1L;

    private Boolean mIsGroupMappingEnabled;
    private String mGroupAttributeName;

    public Boolean getIsGroupMappingEnabled() { return mIsGroupMappingEnabled; }
    public void setIsGroupMappingEnabled(Boolean pValue) { mIsGroupMappingEnabled = pValue; }
    public String getGroupAttributeName() { return mGroupAttributeName; }
    public void setGroupAttributeName(String pValue) { mGroupAttributeName = pValue; }
}
