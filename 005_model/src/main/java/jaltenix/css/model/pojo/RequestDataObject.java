/*
 * Holds one request's values as a mutable bean. These are its id and name, the application, run
 * type, status and trigger enums, who asked for it and when, the ids of the process definition,
 * plan, plan migration and origin request it refers to, its scheduled, start and end times, and
 * audit and version fields. Every getter returns its field and every setter overwrites it, with no
 * checks, copies or derived values. Each field therefore starts as null, and null stays a legal
 * value throughout.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.enums.CSSRequestStatusEnum;
import jaltenix.css.model.enums.RequestTriggerTypeEnum;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;

import java.sql.Timestamp;

public class RequestDataObject extends FlexDataObject
{
    /**
     * Fixed serial version for Java serialization; if it changes, streams written with the old
     * value no longer deserialize into this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field is a wrapper or reference type, so an unset value is null rather than zero.
     * Readers must handle null, for example before unboxing mRequestId into a long.
     */
    private Long mRequestId;
    private String mName;
    private CSSApplicationTypeEnum mApplicationType;
    private CSSRunTypeEnum mRunType;
    private CSSRequestStatusEnum mRequestStatus;
    private RequestTriggerTypeEnum mTriggerType;
    private Long mRequestedByUserId;
    /**
     * The Timestamp fields keep the very instance the setter received, and the getters return that
     * same instance, so mutating a returned Timestamp changes this object's value too.
     */
    private Timestamp mRequestedOn;
    private Long mProcessDefinitionId;
    private Long mPlanId;
    private Long mPlanMigrationId;
    /**
     * Only an id is kept for each linked record (process definition, plan, plan migration, origin
     * request); this class never loads or checks the records they name.
     */
    private Long mOriginRequestId;
    /**
     * No order among the scheduled, start and end times is enforced here; any combination is
     * stored exactly as given.
     */
    private Timestamp mScheduleRunTime;
    private Timestamp mStartTime;
    private Timestamp mEndTime;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    /**
     * The version number is only carried; nothing in this class increments or compares it.
     */
    private Integer mVersionNumber;

    public Long getRequestId()
    {
        return mRequestId;
    }

    public void setRequestId(Long pRequestId)
    {
        mRequestId = pRequestId;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public CSSApplicationTypeEnum getApplicationType()
    {
        return mApplicationType;
    }

    public void setApplicationType(CSSApplicationTypeEnum pApplicationType)
    {
        mApplicationType = pApplicationType;
    }

    public CSSRunTypeEnum getRunType()
    {
        return mRunType;
    }

    public void setRunType(CSSRunTypeEnum pRunType)
    {
        mRunType = pRunType;
    }

    public CSSRequestStatusEnum getRequestStatus()
    {
        return mRequestStatus;
    }

    public void setRequestStatus(CSSRequestStatusEnum pRequestStatus)
    {
        mRequestStatus = pRequestStatus;
    }

    public RequestTriggerTypeEnum getTriggerType()
    {
        return mTriggerType;
    }

    public void setTriggerType(RequestTriggerTypeEnum pTriggerType)
    {
        mTriggerType = pTriggerType;
    }

    public Long getRequestedByUserId()
    {
        return mRequestedByUserId;
    }

    public void setRequestedByUserId(Long pRequestedByUserId)
    {
        mRequestedByUserId = pRequestedByUserId;
    }

    public Timestamp getRequestedOn()
    {
        return mRequestedOn;
    }

    public void setRequestedOn(Timestamp pRequestedOn)
    {
        mRequestedOn = pRequestedOn;
    }

    public Long getProcessDefinitionId()
    {
        return mProcessDefinitionId;
    }

    public void setProcessDefinitionId(Long pProcessDefinitionId)
    {
        mProcessDefinitionId = pProcessDefinitionId;
    }

    public Long getPlanId()
    {
        return mPlanId;
    }

    public void setPlanId(Long pPlanId)
    {
        mPlanId = pPlanId;
    }

    public Long getPlanMigrationId()
    {
        return mPlanMigrationId;
    }

    public void setPlanMigrationId(Long pPlanMigrationId)
    {
        mPlanMigrationId = pPlanMigrationId;
    }

    public Long getOriginRequestId()
    {
        return mOriginRequestId;
    }

    public void setOriginRequestId(Long pOriginRequestId)
    {
        mOriginRequestId = pOriginRequestId;
    }

    public Timestamp getScheduleRunTime()
    {
        return mScheduleRunTime;
    }

    public void setScheduleRunTime(Timestamp pScheduleRunTime)
    {
        mScheduleRunTime = pScheduleRunTime;
    }

    public Timestamp getStartTime()
    {
        return mStartTime;
    }

    public void setStartTime(Timestamp pStartTime)
    {
        mStartTime = pStartTime;
    }

    public Timestamp getEndTime()
    {
        return mEndTime;
    }

    public void setEndTime(Timestamp pEndTime)
    {
        mEndTime = pEndTime;
    }

    public Timestamp getCreatedOn()
    {
        return mCreatedOn;
    }

    public void setCreatedOn(Timestamp pCreatedOn)
    {
        mCreatedOn = pCreatedOn;
    }

    public String getCreatedBy()
    {
        return mCreatedBy;
    }

    public void setCreatedBy(String pCreatedBy)
    {
        mCreatedBy = pCreatedBy;
    }

    public Timestamp getUpdatedOn()
    {
        return mUpdatedOn;
    }

    public void setUpdatedOn(Timestamp pUpdatedOn)
    {
        mUpdatedOn = pUpdatedOn;
    }

    public String getUpdatedBy()
    {
        return mUpdatedBy;
    }

    public void setUpdatedBy(String pUpdatedBy)
    {
        mUpdatedBy = pUpdatedBy;
    }

    public Integer getVersionNumber()
    {
        return mVersionNumber;
    }

    public void setVersionNumber(Integer pVersionNumber)
    {
        mVersionNumber = pVersionNumber;
    }
}
