/*
 * Adds a process definition id and a ScheduleProcessRequestInputPojo to RequestCreatePojo, both
 * null until set.
 */
package jaltenix.css.model.pojo;

import jaltenix.css.model.schedule.ScheduleProcessRequestInputPojo;

public class ProcessRequestPojo extends RequestCreatePojo
{
    private static final long serialVersionUID = 1L;

    private Long mProcessDefinitionId;
    /**
     * Held by reference, so changes made to the schedule object after setProcessSchedule show
     * through the getter.
     */
    private ScheduleProcessRequestInputPojo mProcessSchedule;

    public Long getProcessDefinitionId()
    {
        return mProcessDefinitionId;
    }

    public void setProcessDefinitionId(Long pProcessDefinitionId)
    {
        mProcessDefinitionId = pProcessDefinitionId;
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
