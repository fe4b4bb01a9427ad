/*
 * Holds the settings of one LDAP realm on top of the common realm data: the directory URL, where
 * and how users are searched, the system account's name and password, timeouts, referral handling
 * and group mapping. It is a plain bean: every getter returns what its setter stored, with no
 * checks or defaults.
 */
package jaltenix.core.security.pojo;

/**
 * A realm row of an LDAP directory.
 */
public class LDAPRealmDataObject extends FlxRealmDataObject
{
    private static final long serialVersionUID = 1L;

    private String mUserSearchBase;
    private String mUserSearchFilter;
    private String mUrl;
    private String mSystemUserName;
    private String mSystemPasswordInternal;
    /**
     * These fields use the Integer and Boolean wrapper types, so each stays null until set, and
     * unboxing an unset one into int or boolean throws NullPointerException.
     */
    private Integer mConnectTimeout;
    private Integer mReadTimeout;
    private Boolean mFollowReferrals;
    private Boolean mIsGroupMappingEnabled;

    public String getUserSearchBase() { return mUserSearchBase; }
    public void setUserSearchBase(String pValue) { mUserSearchBase = pValue; }
    public String getUserSearchFilter() { return mUserSearchFilter; }
    public void setUserSearchFilter(String pValue) { mUserSearchFilter = pValue; }
    public String getUrl() { return mUrl; }
    public void setUrl(String pValue) { mUrl = pValue; }
    public String getSystemUserName() { return mSystemUserName; }
    public void setSystemUserName(String pValue) { mSystemUserName = pValue; }
    public String getSystemPasswordInternal() { return mSystemPasswordInternal; }
    public void setSystemPasswordInternal(String pValue) { mSystemPasswordInternal = pValue; }
    public Integer getConnectTimeout() { return mConnectTimeout; }
    public void setConnectTimeout(Integer pValue) { mConnectTimeout = pValue; }
    public Integer getReadTimeout() { return mReadTimeout; }
    public void setReadTimeout(Integer pValue) { mReadTimeout = pValue; }
    public Boolean getFollowReferrals() { return mFollowReferrals; }
    public void setFollowReferrals(Boolean pValue) { mFollowReferrals = pValue; }
    public Boolean getIsGroupMappingEnabled() { return mIsGroupMappingEnabled; }
    public void setIsGroupMappingEnabled(Boolean pValue) { mIsGroupMappingEnabled = pValue; }
}
