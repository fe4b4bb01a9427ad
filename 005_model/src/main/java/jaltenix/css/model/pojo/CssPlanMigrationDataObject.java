/*
 * Holds one migration defined under a plan: its own id, the id of its plan, a name and
 * description, a MigrationStepErrorPolicy, an open map of serializable properties and the same
 * audit columns the plan has. Each field has a plain getter and setter with no checks, so a field
 * reads null until it is set. The plan is linked through mPlanId only; no reference to a
 * CssPlanDataObject is kept.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.plugin.input.MigrationStepErrorPolicy;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

public class CssPlanMigrationDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mPlanMigrationId;
    /**
     * Id of the owning plan; MigrationRequestPojo and PlanBasedRequestPojo carry the same pair of
     * plan id and plan migration id.
     */
    private Long mPlanId;
    private String mName;
    private String mDescription;
    /**
     * Stored as given, null included; nothing in this class acts on the policy.
     */
    private MigrationStepErrorPolicy mErrorPolicy;
    /**
     * Values are typed Serializable, so only serializable objects can be stored; the getter
     * returns this map itself, not a copy.
     */
    private Map<String, Serializable> mProperties;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    private Integer mVersionNumber;

    public Long getPlanMigrationId()
    {
        return mPlanMigrationId;
    }

    public void setPlanMigrationId(Long pPlanMigrationId)
    {
        mPlanMigrationId = pPlanMigrationId;
    }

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

    public MigrationStepErrorPolicy getErrorPolicy()
    {
        return mErrorPolicy;
    }

    public void setErrorPolicy(MigrationStepErrorPolicy pErrorPolicy)
    {
        mErrorPolicy = pErrorPolicy;
    }

    public Map<String, Serializable> getProperties()
    {
        return mProperties;
    }

    public void setProperties(Map<String, Serializable> pProperties)
    {
        mProperties = pProperties;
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
