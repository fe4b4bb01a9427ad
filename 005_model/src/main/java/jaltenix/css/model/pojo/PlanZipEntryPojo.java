/*
 * Names one plan step by plan id, module code and step code, with plain getters and setters and no
 * checks.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

public class PlanZipEntryPojo extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Each of the three fields can be null, and nothing here checks that all of them are filled
     * together.
     */
    private Long mPlanId;
    private String mModuleCode;
    private String mStepCode;

    public Long getPlanId()
    {
        return mPlanId;
    }

    public void setPlanId(Long pPlanId)
    {
        mPlanId = pPlanId;
    }

    public String getModuleCode()
    {
        return mModuleCode;
    }

    public void setModuleCode(String pModuleCode)
    {
        mModuleCode = pModuleCode;
    }

    public String getStepCode()
    {
        return mStepCode;
    }

    public void setStepCode(String pStepCode)
    {
        mStepCode = pStepCode;
    }
}
