/*
 * Holds a named set of run settings saved for a user and an application type. It carries ids, a
 * name, a String-keyed map of setting values, and creation, update and version fields, each behind
 * a plain getter and setter.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

public class RunSettingsDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mRunSettingsId;
    /**
     * Only the owning user's id is kept; nothing here compares it with the current user.
     */
    private Long mUserId;
    private CSSApplicationTypeEnum mApplicationType;
    private String mName;
    /**
     * The map is kept by reference. setSettings stores the caller's map and getSettings returns
     * that same map, so changes made through either side show in this object. Its values are typed
     * Serializable so that the map can travel when the object is serialized.
     */
    private Map<String, Serializable> mSettings;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    /**
     * Carried only; this class never increments or compares the version number.
     */
    private Integer mVersionNumber;

    public Long getRunSettingsId()
    {
        return mRunSettingsId;
    }

    public void setRunSettingsId(Long pRunSettingsId)
    {
        mRunSettingsId = pRunSettingsId;
    }

    public Long getUserId()
    {
        return mUserId;
    }

    public void setUserId(Long pUserId)
    {
        mUserId = pUserId;
    }

    public CSSApplicationTypeEnum getApplicationType()
    {
        return mApplicationType;
    }

    public void setApplicationType(CSSApplicationTypeEnum pApplicationType)
    {
        mApplicationType = pApplicationType;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public Map<String, Serializable> getSettings()
    {
        return mSettings;
    }

    public void setSettings(Map<String, Serializable> pSettings)
    {
        mSettings = pSettings;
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

    public Integer getVersionNumber()
    {
        return mVersionNumber;
    }

    public void setVersionNumber(Integer pVersionNumber)
    {
        mVersionNumber = pVersionNumber;
    }
}
