/*
 * Holds one environment's stored values: id, application type, code, name, description, an active
 * flag, a security flag and audit columns, each with a plain getter and setter. Nothing is
 * validated, and every field is null until set. EnvironmentWithPermissions and
 * EnvironmentWithProperties extend it, and each of them has a constructor that copies the twelve
 * fields declared here one by one.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;

import java.sql.Timestamp;

/**
 * A field added here must also be copied in the constructors of both subclasses, or copies made
 * through them will hold null for it.
 */
public class EnvironmentDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mEnvironmentId;
    private CSSApplicationTypeEnum mApplicationType;
    /**
     * A code kept apart from the numeric id and the display name; uniqueness is not enforced here.
     */
    private String mCode;
    private String mName;
    private String mDescription;
    /**
     * A Boolean wrapper with three states, null, true and false; unboxing it while it is null
     * throws NullPointerException.
     */
    private Boolean mIsActive;
    /**
     * Like the flag of the same name on CssPlanDataObject, this may be null as well as true or
     * false.
     */
    private Boolean mSecurityOverridden;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    private Integer mVersionNumber;

    public Long getEnvironmentId()
    {
        return mEnvironmentId;
    }

    public void setEnvironmentId(Long pEnvironmentId)
    {
        mEnvironmentId = pEnvironmentId;
    }

    public CSSApplicationTypeEnum getApplicationType()
    {
        return mApplicationType;
    }

    public void setApplicationType(CSSApplicationTypeEnum pApplicationType)
    {
        mApplicationType = pApplicationType;
    }

    public String getCode()
    {
        return mCode;
    }

    public void setCode(String pCode)
    {
        mCode = pCode;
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

    public Boolean getIsActive()
    {
        return mIsActive;
    }

    public void setIsActive(Boolean pIsActive)
    {
        mIsActive = pIsActive;
    }

    public Boolean getSecurityOverridden()
    {
        return mSecurityOverridden;
    }

    public void setSecurityOverridden(Boolean pSecurityOverridden)
    {
        mSecurityOverridden = pSecurityOverridden;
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
