/*
 * Adds a list of PlanStepDataObject entries to the plan object; the list is held by reference and
 * is null until setSteps is called.
 */
package jaltenix.css.model.pojo;

import java.util.List;

public class PlanWithStepsObject extends CssPlanDataObject
{
    private static final long serialVersionUID = 1L;

    private List<PlanStepDataObject> mSteps;

    public List<PlanStepDataObject> getSteps()
    {
        return mSteps;
    }

    public void setSteps(List<PlanStepDataObject> pSteps)
    {
        mSteps = pSteps;
    }
}
