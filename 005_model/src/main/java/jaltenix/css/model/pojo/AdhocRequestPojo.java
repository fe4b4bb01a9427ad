/*
 * Carries the inputs of an ad hoc request on top of the common request fields: a plan id, plug-in
 * step inputs, entities grouped by a string key, and a process schedule. The accessors only store
 * and return values, with no checks. Each getter returns null until its setter has been called.
 */
package jaltenix.css.model.pojo;

import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.model.schedule.ScheduleProcessRequestInputPojo;
import jaltenix.css.plugin.input.PluginStepInput;

import java.util.List;
import java.util.Map;

public class AdhocRequestPojo extends RequestCreatePojo
{
    /**
     * Fixed serialization id for the serialized form of this class.
     */
    private static final long serialVersionUID = 1L;

    private Long mPlanId;
    private List<PluginStepInput> mSteps;
    /**
     * The setter stores the caller's map itself rather than a copy, so later changes the caller
     * makes show through getEntities.
     */
    private Map<String, List<ModuleEntity>> mEntities;
    private ScheduleProcessRequestInputPojo mProcessSchedule;

    public Long getPlanId()
    {
        return mPlanId;
    }

    public void setPlanId(Long pPlanId)
    {
        mPlanId = pPlanId;
    }

    public List<PluginStepInput> getSteps()
    {
        return mSteps;
    }

    public void setSteps(List<PluginStepInput> pSteps)
    {
        mSteps = pSteps;
    }

    public Map<String, List<ModuleEntity>> getEntities()
    {
        return mEntities;
    }

    public void setEntities(Map<String, List<ModuleEntity>> pEntities)
    {
        mEntities = pEntities;
    }

    public ScheduleProcessRequestInputPojo getProcessSchedule()
    {
        return mProcessSchedule;
    }

    public void setProcessSchedule(ScheduleProcessRequestInputPojo pProcessSchedule)
    {
        mProcessSchedule = pProcessSchedule;
    }
}
