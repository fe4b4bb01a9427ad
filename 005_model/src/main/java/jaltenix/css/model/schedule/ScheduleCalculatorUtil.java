package jaltenix.css.model.schedule;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

/**
 * Fire times of request schedules.
 */
public final class ScheduleCalculatorUtil
{
    private ScheduleCalculatorUtil()
    {
    }

    /**
     * The first fire time of pSchedule in pZone that is not in the past: the start, or for a
     * repeating schedule whose start has passed, the next repetition. Refuses (CSSML-00211) an end
     * before the start or before that first fire.
     */
    public static ZonedDateTime firstScheduledFire(ScheduleProcessRequestInputPojo pSchedule, ZoneId pZone)
    {
        if (pSchedule.getStartDateTime() == null)
        {
            throw new FlexMissingRequiredInputException("StartDateTime");
        }
        ZonedDateTime now = ZonedDateTime.now(pZone);
        ZonedDateTime fire = LocalDateTime.parse(pSchedule.getStartDateTime()).atZone(pZone);
        Integer interval = pSchedule.getRepeatInterval();
        if (interval != null && interval > 0 && pSchedule.getRepeatUnit() != null)
        {
            ChronoUnit unit = ChronoUnit.valueOf(pSchedule.getRepeatUnit());
            ZonedDateTime start = fire;
            for (long n = 1; fire.isBefore(now); n++)
            {
                fire = start.plus(n * interval, unit);
            }
        }
        else if (fire.isBefore(now))
        {
            fire = now;
        }
        if (pSchedule.getEndDateTime() != null && LocalDateTime.parse(pSchedule.getEndDateTime()).atZone(pZone).isBefore(fire))
        {
            throw new FlexValidationException("CSSML-00211");
        }
        return fire;
    }
    /**
     * The fire time of pSchedule in pZone that follows pLastFire, or null when the schedule does
     * not repeat or its end comes first.
     */
    public static ZonedDateTime nextScheduledFire(ScheduleProcessRequestInputPojo pSchedule, ZoneId pZone, ZonedDateTime pLastFire)
    {
        Integer interval = pSchedule.getRepeatInterval();
        if (interval == null || interval <= 0 || pSchedule.getRepeatUnit() == null)
        {
            return null;
        }
        ChronoUnit unit = ChronoUnit.valueOf(pSchedule.getRepeatUnit());
        ZonedDateTime now = ZonedDateTime.now(pZone);
        ZonedDateTime last = pLastFire.withZoneSameInstant(pZone);
        ZonedDateTime anchor = pSchedule.getStartDateTime() != null
                ? LocalDateTime.parse(pSchedule.getStartDateTime()).atZone(pZone) : last;
        long n = unit.between(anchor, last) / interval;
        ZonedDateTime fire = anchor.plus(n * interval, unit);
        while (!fire.isAfter(last) || fire.isBefore(now))
        {
            n++;
            fire = anchor.plus(n * interval, unit);
        }
        if (pSchedule.getEndDateTime() != null && LocalDateTime.parse(pSchedule.getEndDateTime()).atZone(pZone).isBefore(fire))
        {
            return null;
        }
        return fire;
    }
}
