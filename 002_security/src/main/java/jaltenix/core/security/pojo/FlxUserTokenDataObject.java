/*
 * A mutable data object for one user token. It holds the token's id, the owning user's id, a name,
 * an expiry time, an active flag, when and from where the token was last used, and audit fields.
 * It holds no token hash; FlxUserByUserTokenQueryResultRow carries the hash instead. Accessors
 * pass values through unchanged, and toString prints all eleven fields.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import java.sql.Timestamp;

public class FlxUserTokenDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Has the same Long id type as the FdUserTokenId column read by
     * FlxUserByUserTokenQueryResultRow.
     */
    private Long mFdUserTokenId;
    /**
     * The owning user is held only as an id, with the same Long type as the user id in
     * FlxUserDataObject.
     */
    private Long mUserId;
    private String mTokenName;
    /**
     * Stored as given; nothing here compares it with the current time, so expiry and the active
     * flag are independent values.
     */
    private Timestamp mTokenExpirationDate;
    /**
     * A boxed Boolean that is null until set; unboxing a null flag throws NullPointerException.
     */
    private Boolean mIsActive;
    private Timestamp mLastAccessedOn;
    /**
     * The origin is free text with no format check here.
     */
    private String mLastAccessedOrigin;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;

    public Long getFdUserTokenId()
    {
        return mFdUserTokenId;
    }

    public void setFdUserTokenId(Long pFdUserTokenId)
    {
        mFdUserTokenId = pFdUserTokenId;
    }

    public Long getUserId()
    {
        return mUserId;
    }

    public void setUserId(Long pUserId)
    {
        mUserId = pUserId;
    }

    public String getTokenName()
    {
        return mTokenName;
    }

    public void setTokenName(String pTokenName)
    {
        mTokenName = pTokenName;
    }

    public Timestamp getTokenExpirationDate()
    {
        return mTokenExpirationDate;
    }

    public void setTokenExpirationDate(Timestamp pTokenExpirationDate)
    {
        mTokenExpirationDate = pTokenExpirationDate;
    }

    public Boolean getIsActive()
    {
        return mIsActive;
    }

    public void setIsActive(Boolean pIsActive)
    {
        mIsActive = pIsActive;
    }

    public Timestamp getLastAccessedOn()
    {
        return mLastAccessedOn;
    }

    public void setLastAccessedOn(Timestamp pLastAccessedOn)
    {
        mLastAccessedOn = pLastAccessedOn;
    }

    public String getLastAccessedOrigin()
    {
        return mLastAccessedOrigin;
    }

    public void setLastAccessedOrigin(String pLastAccessedOrigin)
    {
        mLastAccessedOrigin = pLastAccessedOrigin;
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

    @Override
    public String toString()
    {
        // Prints every field, including the last access origin and the expiry time.
        return "FlxUserTokenDataObject[" + "fdUserTokenId=" + mFdUserTokenId + ", " + "userId=" + mUserId + ", " + "tokenName=" + mTokenName + ", " + "tokenExpirationDate=" + mTokenExpirationDate + ", " + "isActive=" + mIsActive + ", " + "lastAccessedOn=" + mLastAccessedOn + ", " + "lastAccessedOrigin=" + mLastAccessedOrigin + ", " + "createdOn=" + mCreatedOn + ", " + "createdBy=" + mCreatedBy + ", " + "updatedOn=" + mUpdatedOn + ", " + "updatedBy=" + mUpdatedBy + "]";
    }
}
