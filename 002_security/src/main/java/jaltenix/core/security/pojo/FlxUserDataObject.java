/*
 * A mutable data object for one user. It holds identity, password, name and email, the active and
 * local flags, login-failure counters and times, the password change time, audit fields, and three
 * lists: group links, external group links and attribute values. Each accessor passes its value
 * through unchanged, with no checks. toString prints the scalar fields but leaves out the password
 * and the three lists.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import java.sql.Timestamp;
import java.util.List;

public class FlxUserDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mUserId;
    private String mUserName;
    /**
     * Kept exactly as the setter receives it; the class neither hashes nor checks it, and toString
     * never includes it.
     */
    private String mPassword;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private Boolean mIsActive;
    /**
     * A boxed Boolean, so it is null when never set, and unboxing it in a condition throws
     * NullPointerException.
     */
    private Boolean mLocalUser;
    /**
     * A boxed Integer, so it is null until set. Incrementing it as an int fails on null: null plus
     * 1 throws NullPointerException rather than giving 1.
     */
    private Integer mLoginFailedAttempts;
    private Timestamp mLastLoginFailedOn;
    private Timestamp mLastLoginOn;
    private Timestamp mPasswordUpdatedOn;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    /**
     * The three lists are stored by reference. The setter keeps the caller's list and the getter
     * returns that same list, so changes made through either side show in both.
     */
    private List<FlxUserGroupDataObject> mUserGroups;
    private List<FlxUserAttributeDataObject> mUserAttributes;
    private List<FlxUserExtGroupDataObject> mExtUserGroups;

    public Long getUserId()
    {
        return mUserId;
    }

    public void setUserId(Long pUserId)
    {
        mUserId = pUserId;
    }

    public String getUserName()
    {
        return mUserName;
    }

    public void setUserName(String pUserName)
    {
        mUserName = pUserName;
    }

    public String getPassword()
    {
        return mPassword;
    }

    public void setPassword(String pPassword)
    {
        mPassword = pPassword;
    }

    public String getFirstName()
    {
        return mFirstName;
    }

    public void setFirstName(String pFirstName)
    {
        mFirstName = pFirstName;
    }

    public String getLastName()
    {
        return mLastName;
    }

    public void setLastName(String pLastName)
    {
        mLastName = pLastName;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setEmail(String pEmail)
    {
        mEmail = pEmail;
    }

    public Boolean getIsActive()
    {
        return mIsActive;
    }

    public void setIsActive(Boolean pIsActive)
    {
        mIsActive = pIsActive;
    }

    public Boolean getLocalUser()
    {
        return mLocalUser;
    }

    public void setLocalUser(Boolean pLocalUser)
    {
        mLocalUser = pLocalUser;
    }

    public Integer getLoginFailedAttempts()
    {
        return mLoginFailedAttempts;
    }

    public void setLoginFailedAttempts(Integer pLoginFailedAttempts)
    {
        mLoginFailedAttempts = pLoginFailedAttempts;
    }

    /**
     * Timestamps are stored and returned as given; nothing here compares them or resets the
     * failure count.
     */
    public Timestamp getLastLoginFailedOn()
    {
        return mLastLoginFailedOn;
    }

    public void setLastLoginFailedOn(Timestamp pLastLoginFailedOn)
    {
        mLastLoginFailedOn = pLastLoginFailedOn;
    }

    public Timestamp getLastLoginOn()
    {
        return mLastLoginOn;
    }

    public void setLastLoginOn(Timestamp pLastLoginOn)
    {
        mLastLoginOn = pLastLoginOn;
    }

    public Timestamp getPasswordUpdatedOn()
    {
        return mPasswordUpdatedOn;
    }

    public void setPasswordUpdatedOn(Timestamp pPasswordUpdatedOn)
    {
        mPasswordUpdatedOn = pPasswordUpdatedOn;
    }

    public Timestamp getCreatedOn()
    {
        return mCreatedOn;
    }

    public void setCreatedOn(Timestamp pCreatedOn)
    {
        mCreatedOn = pCreatedOn;
    }

    public String getCreatedBy()
    {
        return mCreatedBy;
    }

    public void setCreatedBy(String pCreatedBy)
    {
        mCreatedBy = pCreatedBy;
    }

    public Timestamp getUpdatedOn()
    {
        return mUpdatedOn;
    }

    public void setUpdatedOn(Timestamp pUpdatedOn)
    {
        mUpdatedOn = pUpdatedOn;
    }

    public String getUpdatedBy()
    {
        return mUpdatedBy;
    }

    public void setUpdatedBy(String pUpdatedBy)
    {
        mUpdatedBy = pUpdatedBy;
    }

    public List<FlxUserGroupDataObject> getUserGroups()
    {
        return mUserGroups;
    }

    /**
     * No copy or null check is made: passing null leaves the getter returning null, not an empty
     * list.
     */
    public void setUserGroups(List<FlxUserGroupDataObject> pUserGroups)
    {
        mUserGroups = pUserGroups;
    }

    public List<FlxUserAttributeDataObject> getUserAttributes()
    {
        return mUserAttributes;
    }

    public void setUserAttributes(List<FlxUserAttributeDataObject> pUserAttributes)
    {
        mUserAttributes = pUserAttributes;
    }

    /**
     * Holds FlxUserExtGroupDataObject links, which carry only an id pair and a creation time,
     * unlike the fuller FlxUserGroupDataObject entries.
     */
    public List<FlxUserExtGroupDataObject> getExtUserGroups()
    {
        return mExtUserGroups;
    }

    public void setExtUserGroups(List<FlxUserExtGroupDataObject> pExtUserGroups)
    {
        mExtUserGroups = pExtUserGroups;
    }

    @Override
    public String toString()
    {
        // Leaves out the password and the three lists, so a printed user shows neither its
        // password nor its group and attribute entries.
        return "FlxUserDataObject[" + "userId=" + mUserId + ", " + "userName=" + mUserName + ", " + "firstName=" + mFirstName + ", " + "lastName=" + mLastName + ", " + "email=" + mEmail + ", " + "isActive=" + mIsActive + ", " + "localUser=" + mLocalUser + ", " + "loginFailedAttempts=" + mLoginFailedAttempts + ", " + "lastLoginFailedOn=" + mLastLoginFailedOn + ", " + "lastLoginOn=" + mLastLoginOn + ", " + "passwordUpdatedOn=" + mPasswordUpdatedOn + ", " + "createdOn=" + mCreatedOn + ", " + "createdBy=" + mCreatedBy + ", " + "updatedOn=" + mUpdatedOn + ", " + "updatedBy=" + mUpdatedBy + "]";
    }
}
