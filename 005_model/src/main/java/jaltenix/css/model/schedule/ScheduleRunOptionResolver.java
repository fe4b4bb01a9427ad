package jaltenix.css.model.schedule;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import org.json.JSONObject;

import java.time.ZoneId;

/**
 * The time zone a request's schedule is read in.
 */
public final class ScheduleRunOptionResolver
{
    /**
     * The run option that names the schedule's time zone.
     */
    public static final String TIMEZONE_RUN_OPTION = "TIMEZONE";

    private ScheduleRunOptionResolver()
    {
    }

    /**
     * The zone named by the TIMEZONE entry of the run options JSON, else the server's zone.
     */
    public static ZoneId getScheduleZoneFromRunOptionsJson(String pRunOptionsJson)
    {
        if (FlexCommonUtils.isNotEmpty(pRunOptionsJson))
        {
            String zone = new JSONObject(pRunOptionsJson).optString(TIMEZONE_RUN_OPTION, null);
            if (FlexCommonUtils.isNotEmpty(zone))
            {
                return ZoneId.of(zone);
            }
        }
        return ZoneId.systemDefault();
    }
}
