/*
 * Holds one plan's stored values as plain fields, each with a getter and a setter: identity, name
 * and description, application type, owner, language, a map of string lists, a security flag, an
 * environment id and audit columns. No method checks or converts anything, so each getter returns
 * exactly what the last setter stored, or null if no setter has run. CssPlanWithPermissions and
 * PlanWithStepsObject extend it, and CssPlanWithPermissions copies every field across through
 * these getters and setters.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Adding a field here also means adding a line to the CssPlanWithPermissions copy constructor,
 * which copies each field by name; without that line, copies made there leave the new field null.
 */
public class CssPlanDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mPlanId;
    private String mName;
    private String mDescription;
    private CSSApplicationTypeEnum mApplicationType;
    private Long mOwnerId;
    private String mLanguage;
    /**
     * Keyed by strings with a list of strings per key; the getter returns this same map instance,
     * so a change made through it shows in this object and in any copy that took the map by
     * reference, such as CssPlanWithPermissions.
     */
    private Map<String, List<String>> mEntities;
    /**
     * A Boolean rather than a boolean, so it is null until set; unboxing it to boolean in that
     * state throws NullPointerException.
     */
    private Boolean mSecurityOverridden;
    private Long mEnvironmentId;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    /**
     * A wrapper type, null until set, so callers cannot assume a starting value of zero.
     */
    private Integer mVersionNumber;

    public Long getPlanId()
    {
        return mPlanId;
    }

    public void setPlanId(Long pPlanId)
    {
        mPlanId = pPlanId;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String pDescription)
    {
        mDescription = pDescription;
    }

    public CSSApplicationTypeEnum getApplicationType()
    {
        return mApplicationType;
    }

    public void setApplicationType(CSSApplicationTypeEnum pApplicationType)
    {
        mApplicationType = pApplicationType;
    }

    public Long getOwnerId()
    {
        return mOwnerId;
    }

    public void setOwnerId(Long pOwnerId)
    {
        mOwnerId = pOwnerId;
    }

    public String getLanguage()
    {
        return mLanguage;
    }

    public void setLanguage(String pLanguage)
    {
        mLanguage = pLanguage;
    }

    public Map<String, List<String>> getEntities()
    {
        return mEntities;
    }

    public void setEntities(Map<String, List<String>> pEntities)
    {
        mEntities = pEntities;
    }

    public Boolean getSecurityOverridden()
    {
        return mSecurityOverridden;
    }

    public void setSecurityOverridden(Boolean pSecurityOverridden)
    {
        mSecurityOverridden = pSecurityOverridden;
    }

    public Long getEnvironmentId()
    {
        return mEnvironmentId;
    }

    public void setEnvironmentId(Long pEnvironmentId)
    {
        mEnvironmentId = pEnvironmentId;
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
