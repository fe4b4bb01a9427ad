package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

/**
 * What the plan keeps about one record of a step's data: whether it is left out.
 */
public class PlanStepRecordData extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private boolean mExcluded;

    public boolean isExcluded()
    {
        return mExcluded;
    }

    public void setExcluded(boolean pExcluded)
    {
        mExcluded = pExcluded;
    }
}
