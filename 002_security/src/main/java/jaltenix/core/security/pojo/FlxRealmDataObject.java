/*
 * A mutable data object for one realm. It holds an id, a name, a class name as text, an active
 * flag, an ordering number, configuration text, and creation and update audit fields. Getters and
 * setters copy values in and out with no checks, and toString prints every field.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import java.sql.Timestamp;

public class FlxRealmDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mRealmId;
    private String mRealmName;
    /**
     * Stored only as a string; nothing here loads or checks the named class.
     */
    private String mRealmClass;
    private Boolean mIsActive;
    /**
     * A boxed Integer, so an unset order reads as null, and comparing it as an int throws
     * NullPointerException.
     */
    private Integer mRealmOrder;
    /**
     * Free text; no parsing or format check happens here.
     */
    private String mRealmConfig;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;

    public Long getRealmId()
    {
        return mRealmId;
    }

    public void setRealmId(Long pRealmId)
    {
        mRealmId = pRealmId;
    }

    public String getRealmName()
    {
        return mRealmName;
    }

    public void setRealmName(String pRealmName)
    {
        mRealmName = pRealmName;
    }

    public String getRealmClass()
    {
        return mRealmClass;
    }

    public void setRealmClass(String pRealmClass)
    {
        mRealmClass = pRealmClass;
    }

    /**
     * Null when never set; a Boolean rather than a boolean, so it has three possible states.
     */
    public Boolean getIsActive()
    {
        return mIsActive;
    }

    public void setIsActive(Boolean pIsActive)
    {
        mIsActive = pIsActive;
    }

    public Integer getRealmOrder()
    {
        return mRealmOrder;
    }

    public void setRealmOrder(Integer pRealmOrder)
    {
        mRealmOrder = pRealmOrder;
    }

    public String getRealmConfig()
    {
        return mRealmConfig;
    }

    public void setRealmConfig(String pRealmConfig)
    {
        mRealmConfig = pRealmConfig;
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
        // Includes realmConfig in full, so a long or multi-line configuration appears as-is in any
        // printed form.
        return "FlxRealmDataObject[" + "realmId=" + mRealmId + ", " + "realmName=" + mRealmName + ", " + "realmClass=" + mRealmClass + ", " + "isActive=" + mIsActive + ", " + "realmOrder=" + mRealmOrder + ", " + "realmConfig=" + mRealmConfig + ", " + "createdOn=" + mCreatedOn + ", " + "createdBy=" + mCreatedBy + ", " + "updatedOn=" + mUpdatedOn + ", " + "updatedBy=" + mUpdatedBy + "]";
    }
}
