/*
 * Holds one property of an environment: its own id, the environment's id, a property code, a value
 * of any Serializable type, an optional credential id, an active flag and audit columns. All
 * fields are plain getter and setter pairs with no checks. Many of these rows can share one
 * mEnvironmentId. EnvironmentWithProperties keeps property values in a map keyed by property code,
 * which is the key this class stores in mPropertyCode.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.io.Serializable;
import java.sql.Timestamp;

public class EnvironmentPropertyDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mEnvironmentPropertyId;
    private Long mEnvironmentId;
    private String mPropertyCode;
    /**
     * Typed Serializable, so the value may be a string, a number or any other serializable object;
     * readers must check its type before casting.
     */
    private Serializable mPropertyValue;
    /**
     * Kept beside mPropertyValue; nothing here makes the two exclusive, so both can be set at
     * once.
     */
    private Long mCredentialId;
    /**
     * Null, true or false; a caller that unboxes it must handle null separately from false.
     */
    private Boolean mIsActive;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    private Integer mVersionNumber;

    public Long getEnvironmentPropertyId()
    {
        return mEnvironmentPropertyId;
    }

    public void setEnvironmentPropertyId(Long pEnvironmentPropertyId)
    {
        mEnvironmentPropertyId = pEnvironmentPropertyId;
    }

    public Long getEnvironmentId()
    {
        return mEnvironmentId;
    }

    public void setEnvironmentId(Long pEnvironmentId)
    {
        mEnvironmentId = pEnvironmentId;
    }

    public String getPropertyCode()
    {
        return mPropertyCode;
    }

    public void setPropertyCode(String pPropertyCode)
    {
        mPropertyCode = pPropertyCode;
    }

    public Serializable getPropertyValue()
    {
        return mPropertyValue;
    }

    public void setPropertyValue(Serializable pPropertyValue)
    {
        mPropertyValue = pPropertyValue;
    }

    public Long getCredentialId()
    {
        return mCredentialId;
    }

    public void setCredentialId(Long pCredentialId)
    {
        mCredentialId = pCredentialId;
    }

    public Boolean getIsActive()
    {
        return mIsActive;
    }

    public void setIsActive(Boolean pIsActive)
    {
        mIsActive = pIsActive;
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
