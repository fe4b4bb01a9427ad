/*
 * Every 30 seconds, once all migrations have completed, reads each SCHEDULED request whose
 * schedule run time lies before now and fires it in a transaction of its own. Firing locks the row
 * and checks again that it is still SCHEDULED. It resubmits the row with all steps as a new
 * request, marks that request as SCHEDULE-triggered and links it to the chain's origin. The row's
 * run time then moves to the next fire time worked out from its SCHEDULE and RUN_OPTIONS inputs,
 * or the row becomes COMPLETED when there is none.
 */
package jaltenix.css.model.execution;

import jaltenix.core.dataaccess.api.internal.PeriodicTaskRunner;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.enums.CSSRequestStatusEnum;
import jaltenix.css.model.enums.RequestTriggerTypeEnum;
import jaltenix.css.model.jdbc.RequestDBAccess;
import jaltenix.css.model.jdbc.RequestInputJSONMapper;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.jdbc.entities.RequestInputDBRow;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.model.pojo.ResubmitRequestInput;
import jaltenix.css.model.pojo.ResubmitRequestStepBehavior;
import jaltenix.css.model.schedule.ScheduleCalculatorUtil;
import jaltenix.css.model.schedule.ScheduleProcessRequestInputPojo;
import jaltenix.css.model.schedule.ScheduleRunOptionResolver;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

/**
 * Fires due schedules: a SCHEDULED request whose run time has come gets a READY copy (trigger
 * SCHEDULE, same origin request) for the submit worker, and then waits for its next fire time, or
 * is COMPLETED when the schedule has no more.
 */
public class ScheduleWorker extends PeriodicTaskRunner
{
    private static final String CLZ_NAM = ScheduleWorker.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Poll period passed to PeriodicTaskRunner: 30000 ms, so a schedule fires up to about 30
     * seconds after its run time.
     */
    private static final long INTERVAL_MS = 30000L;
    /**
     * Input codes that getNextFire reads from the scheduled request: the schedule definition, and
     * the run options that give its time zone.
     */
    private static final String SCHEDULE_INPUT = "SCHEDULE";
    private static final String RUN_OPTIONS_INPUT = "RUN_OPTIONS";
    private static final ScheduleWorker sSingleton = new ScheduleWorker();

    private ScheduleWorker()
    {
        super(INTERVAL_MS);
    }

    public static ScheduleWorker singleton()
    {
        return sSingleton;
    }

    @Override
    protected String getDefaultUserName()
    {
        return FlexCoreSecurityServicesConstants.FLEX_INTERNAL_USER_NAME;
    }

    @Override
    protected void startupDelay()
    {
        // Holds back the first run until all migrations have completed, checking once a second,
        // and stops waiting if the worker is stopped in the meantime.
        while (!CSSServer.singleton().isAllMigrationsCompleted() && !isStopped())
        {
            FlexCommonUtils.sleep(1000L);
        }
    }

    @Override
    protected void periodicTaskInvoke0()
    {
        final String methodName = "periodicTaskInvoke0";
        List<RequestDBRow> dueRows;
        // The due rows are read in a transaction that closes before any firing, so each fire below
        // locks and commits on its own, and one failing schedule does not hold up the others.
        try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, null))
        {
            // Compares the run time with the current instant, so a schedule due at 10:00:00 is
            // picked up by the first poll after that moment.
            FlexDBQueryCriteria criteria = RequestDBRow.getTableDef().createQueryCriteria()
                .andEqual(RequestDBRow.REQUESTSTATUS_INDEX, CSSRequestStatusEnum.SCHEDULED.name())
                .andBefore(RequestDBRow.SCHEDULERUNTIME_INDEX, new Timestamp(System.currentTimeMillis()));
            dueRows = RequestDBRow.getTableDef().selectAll(transaction, criteria, -1);
        }
        catch (SQLException e)
        {
            LOG.logWarning(methodName, e, "Unable to read due schedules");
            return;
        }
        for (RequestDBRow dueRow : dueRows)
        {
            fire(dueRow.getRequestId());
        }
    }

    private void fire(Long pRequestId)
    {
        final String methodName = "fire";
        try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, pRequestId))
        {
            RequestDBRow scheduled = RequestDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction, pRequestId);
            // Read again under lock because the row may have changed since the unlocked read; a
            // row that is gone or no longer SCHEDULED is left untouched.
            if (scheduled == null || !CSSRequestStatusEnum.SCHEDULED.name().equals(scheduled.getRequestStatus()))
            {
                return;
            }
            try
            {
                ResubmitRequestInput input = new ResubmitRequestInput();
                input.setOriginalRequestId(pRequestId);
                input.setResubmitStepBehavior(ResubmitRequestStepBehavior.ALL);
                RequestDataObject run = new RequestDBAccess(transaction).resubmitRequest(input);
                RequestDBRow runRow = RequestDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction, run.getRequestId());
                runRow.setTriggerType(RequestTriggerTypeEnum.SCHEDULE.name());
                // A schedule row that already has an origin passes it on; otherwise the schedule's
                // own id becomes the origin of every run it fires.
                runRow.setOriginRequestId(scheduled.getOriginRequestId() != null ? scheduled.getOriginRequestId() : pRequestId);
                runRow.update(transaction);
                LOG.logInfo(methodName, "Schedule {0} fired request {1}", pRequestId, run.getRequestId());
            }
            catch (RuntimeException e)
            {
                // The run is refused (licence, access, metadata); the schedule still moves on.
                LOG.logWarning(methodName, e, "Scheduled run of request {0} refused", pRequestId);
            }
            // The next fire time is worked out from the row's stored run time, not from the
            // current time, as getNextFire shows.
            ZonedDateTime next = getNextFire(scheduled);
            if (next == null)
            {
                // With no further fire time the schedule ends, and a COMPLETED row no longer
                // matches the SCHEDULED query above.
                scheduled.setRequestStatus(CSSRequestStatusEnum.COMPLETED.name());
            }
            else
            {
                scheduled.setScheduleRunTime(Timestamp.from(next.toInstant()));
            }
            // The new run request and the schedule's status or run-time change are committed
            // together in this one transaction.
            scheduled.update(transaction);
            transaction.commit();
        }
        catch (SQLException | RuntimeException e)
        {
            // Failures here are only logged; if nothing was committed, the row is still SCHEDULED
            // with its old run time and is picked up again at the next poll.
            LOG.logWarning(methodName, e, "Unable to fire schedule {0}", pRequestId);
        }
    }

    /**
     * Returns null when the row has no SCHEDULE input or an empty one, which ends the schedule;
     * with no RUN_OPTIONS input, null is passed to the zone resolver. If an input code appears
     * more than once, the last one read wins.
     */
    private ZonedDateTime getNextFire(RequestDBRow pScheduled) throws SQLException
    {
        String scheduleJson = null;
        String runOptionsJson = null;
        for (RequestInputDBRow input : pScheduled.getRequestInputDBRows())
        {
            if (SCHEDULE_INPUT.equals(input.getInputCode()))
            {
                scheduleJson = input.getInputValue();
            }
            else if (RUN_OPTIONS_INPUT.equals(input.getInputCode()))
            {
                runOptionsJson = input.getInputValue();
            }
        }
        if (FlexCommonUtils.isEmpty(scheduleJson))
        {
            return null;
        }
        ScheduleProcessRequestInputPojo schedule = new RequestInputJSONMapper().getProcessSchedule(scheduleJson);
        ZoneId zone = ScheduleRunOptionResolver.getScheduleZoneFromRunOptionsJson(runOptionsJson);
        // The previous fire is the stored run time seen in the schedule's zone, e.g. 09:00 UTC
        // becomes 11:00 in a zone two hours ahead.
        return ScheduleCalculatorUtil.nextScheduledFire(schedule, zone, pScheduled.getScheduleRunTime().toInstant().atZone(zone));
    }
}
