package jaltenix.css.model.schedule;

import java.io.Serializable;

/**
 * When a request runs: from a start (local date-time, ISO form yyyy-MM-ddTHH:mm), again every
 * repeatInterval repeatUnit (MINUTES, HOURS, DAYS, WEEKS or MONTHS) when given, until an optional
 * end.
 */
public class ScheduleProcessRequestInputPojo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mStartDateTime;
    private String mEndDateTime;
    private Integer mRepeatInterval;
    private String mRepeatUnit;

    public String getStartDateTime()
    {
        return mStartDateTime;
    }

    public void setStartDateTime(String pStartDateTime)
    {
        mStartDateTime = pStartDateTime;
    }

    public String getEndDateTime()
    {
        return mEndDateTime;
    }

    public void setEndDateTime(String pEndDateTime)
    {
        mEndDateTime = pEndDateTime;
    }

    public Integer getRepeatInterval()
    {
        return mRepeatInterval;
    }

    public void setRepeatInterval(Integer pRepeatInterval)
    {
        mRepeatInterval = pRepeatInterval;
    }

    public String getRepeatUnit()
    {
        return mRepeatUnit;
    }

    public void setRepeatUnit(String pRepeatUnit)
    {
        mRepeatUnit = pRepeatUnit;
    }
}
