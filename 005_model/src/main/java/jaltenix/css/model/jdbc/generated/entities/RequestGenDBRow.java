/*
 * Gives typed access to the twenty columns of a css.REQUEST row, whose values the FlexDBRow base
 * holds by position. Each getter reads one slot with getAttributeValue and casts it, and each
 * setter writes one slot with setAttributeValue, so every value lives in the base class. The
 * *_INDEX constants must match the positions RequestTableDef gives its columns, and the *_NAME
 * constants match those columns' property names. getDef and getTableDef both return that one
 * shared table definition, whose createRowInstance builds RequestDBRow objects.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.pojo.RequestDataObject;

import java.sql.Timestamp;

/**
 * Attributes of a css.REQUEST row.
 */
public abstract class RequestGenDBRow extends FlexDBRow<RequestDBRow, RequestDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Slot positions 0 to 19, one per column. For example, REQUESTSTATUS_INDEX 4 is the slot
     * RequestTableDef maps to REQUEST_STATUS. Changing a number here without moving that column
     * makes a getter read another column's value or fail its cast.
     */
    public static final int REQUESTID_INDEX = 0;
    public static final String REQUESTID_NAME = "RequestId";
    public static final int NAME_INDEX = 1;
    public static final String NAME_NAME = "Name";
    public static final int APPLICATIONTYPE_INDEX = 2;
    public static final String APPLICATIONTYPE_NAME = "ApplicationType";
    public static final int RUNTYPE_INDEX = 3;
    public static final String RUNTYPE_NAME = "RunType";
    public static final int REQUESTSTATUS_INDEX = 4;
    public static final String REQUESTSTATUS_NAME = "RequestStatus";
    public static final int TRIGGERTYPE_INDEX = 5;
    public static final String TRIGGERTYPE_NAME = "TriggerType";
    public static final int REQUESTEDBYUSERID_INDEX = 6;
    public static final String REQUESTEDBYUSERID_NAME = "RequestedByUserId";
    public static final int REQUESTEDON_INDEX = 7;
    public static final String REQUESTEDON_NAME = "RequestedOn";
    public static final int PROCESSDEFINITIONID_INDEX = 8;
    public static final String PROCESSDEFINITIONID_NAME = "ProcessDefinitionId";
    public static final int PLANID_INDEX = 9;
    public static final String PLANID_NAME = "PlanId";
    public static final int PLANMIGRATIONID_INDEX = 10;
    public static final String PLANMIGRATIONID_NAME = "PlanMigrationId";
    public static final int ORIGINREQUESTID_INDEX = 11;
    public static final String ORIGINREQUESTID_NAME = "OriginRequestId";
    public static final int SCHEDULERUNTIME_INDEX = 12;
    public static final String SCHEDULERUNTIME_NAME = "ScheduleRunTime";
    public static final int STARTTIME_INDEX = 13;
    public static final String STARTTIME_NAME = "StartTime";
    public static final int ENDTIME_INDEX = 14;
    public static final String ENDTIME_NAME = "EndTime";
    public static final int CREATEDON_INDEX = 15;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 16;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 17;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 18;
    public static final String UPDATEDBY_NAME = "UpdatedBy";
    public static final int VERSIONNUMBER_INDEX = 19;
    public static final String VERSIONNUMBER_NAME = "VersionNumber";

    /**
     * Static route to the same table definition as getDef, usable without a row instance.
     */
    public static RequestTableDef getTableDef()
    {
        return RequestTableDef.singleton();
    }

    /**
     * Returns the shared instance rather than a new one, so every row of this type reports the
     * identical definition object.
     */
    @Override
    public RequestTableDef getDef()
    {
        return RequestTableDef.singleton();
    }

    public Long getRequestId()
    {
        // A null slot casts to null; a value of any other type stored at slot 0 would throw
        // ClassCastException here.
        return (Long) getAttributeValue(REQUESTID_INDEX);
    }

    /**
     * Setters store the value as given, null included, with no checks in this class.
     */
    public void setRequestId(Long pRequestId)
    {
        setAttributeValue(REQUESTID_INDEX, pRequestId);
    }

    public String getName()
    {
        return (String) getAttributeValue(NAME_INDEX);
    }

    public void setName(String pName)
    {
        setAttributeValue(NAME_INDEX, pName);
    }

    public String getApplicationType()
    {
        return (String) getAttributeValue(APPLICATIONTYPE_INDEX);
    }

    public void setApplicationType(String pApplicationType)
    {
        setAttributeValue(APPLICATIONTYPE_INDEX, pApplicationType);
    }

    public String getRunType()
    {
        return (String) getAttributeValue(RUNTYPE_INDEX);
    }

    public void setRunType(String pRunType)
    {
        setAttributeValue(RUNTYPE_INDEX, pRunType);
    }

    public String getRequestStatus()
    {
        return (String) getAttributeValue(REQUESTSTATUS_INDEX);
    }

    public void setRequestStatus(String pRequestStatus)
    {
        setAttributeValue(REQUESTSTATUS_INDEX, pRequestStatus);
    }

    public String getTriggerType()
    {
        return (String) getAttributeValue(TRIGGERTYPE_INDEX);
    }

    public void setTriggerType(String pTriggerType)
    {
        setAttributeValue(TRIGGERTYPE_INDEX, pTriggerType);
    }

    public Long getRequestedByUserId()
    {
        return (Long) getAttributeValue(REQUESTEDBYUSERID_INDEX);
    }

    public void setRequestedByUserId(Long pRequestedByUserId)
    {
        setAttributeValue(REQUESTEDBYUSERID_INDEX, pRequestedByUserId);
    }

    /**
     * Slot 7 maps to the TIMESTAMP column REQUESTED_ON, so the value comes back as
     * java.sql.Timestamp.
     */
    public Timestamp getRequestedOn()
    {
        return (Timestamp) getAttributeValue(REQUESTEDON_INDEX);
    }

    public void setRequestedOn(Timestamp pRequestedOn)
    {
        setAttributeValue(REQUESTEDON_INDEX, pRequestedOn);
    }

    /**
     * PROCESS_DEFINITION_ID through ORIGIN_REQUEST_ID, slots 8 to 11, all use the long column
     * type, hence the Long casts.
     */
    public Long getProcessDefinitionId()
    {
        return (Long) getAttributeValue(PROCESSDEFINITIONID_INDEX);
    }

    public void setProcessDefinitionId(Long pProcessDefinitionId)
    {
        setAttributeValue(PROCESSDEFINITIONID_INDEX, pProcessDefinitionId);
    }

    public Long getPlanId()
    {
        return (Long) getAttributeValue(PLANID_INDEX);
    }

    public void setPlanId(Long pPlanId)
    {
        setAttributeValue(PLANID_INDEX, pPlanId);
    }

    public Long getPlanMigrationId()
    {
        return (Long) getAttributeValue(PLANMIGRATIONID_INDEX);
    }

    public void setPlanMigrationId(Long pPlanMigrationId)
    {
        setAttributeValue(PLANMIGRATIONID_INDEX, pPlanMigrationId);
    }

    public Long getOriginRequestId()
    {
        return (Long) getAttributeValue(ORIGINREQUESTID_INDEX);
    }

    public void setOriginRequestId(Long pOriginRequestId)
    {
        setAttributeValue(ORIGINREQUESTID_INDEX, pOriginRequestId);
    }

    /**
     * Slots 12 to 14, ScheduleRunTime, StartTime and EndTime, are all TIMESTAMP columns and each
     * has its own getter and setter pair.
     */
    public Timestamp getScheduleRunTime()
    {
        return (Timestamp) getAttributeValue(SCHEDULERUNTIME_INDEX);
    }

    public void setScheduleRunTime(Timestamp pScheduleRunTime)
    {
        setAttributeValue(SCHEDULERUNTIME_INDEX, pScheduleRunTime);
    }

    public Timestamp getStartTime()
    {
        return (Timestamp) getAttributeValue(STARTTIME_INDEX);
    }

    public void setStartTime(Timestamp pStartTime)
    {
        setAttributeValue(STARTTIME_INDEX, pStartTime);
    }

    public Timestamp getEndTime()
    {
        return (Timestamp) getAttributeValue(ENDTIME_INDEX);
    }

    public void setEndTime(Timestamp pEndTime)
    {
        setAttributeValue(ENDTIME_INDEX, pEndTime);
    }

    /**
     * CreatedOn, CreatedBy, UpdatedOn and UpdatedBy are offered only as getters at this level, so
     * callers can read them through this class but cannot assign them.
     */
    public Timestamp getCreatedOn()
    {
        return (Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public String getCreatedBy()
    {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    public Timestamp getUpdatedOn()
    {
        return (Timestamp) getAttributeValue(UPDATEDON_INDEX);
    }

    public String getUpdatedBy()
    {
        return (String) getAttributeValue(UPDATEDBY_INDEX);
    }

    /**
     * Slot 19 is the one column RequestTableDef declares with the integer column type, so the cast
     * is to Integer rather than Long even though the SQL type is NUMERIC like the ids.
     */
    public Integer getVersionNumber()
    {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer pVersionNumber)
    {
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }
}
