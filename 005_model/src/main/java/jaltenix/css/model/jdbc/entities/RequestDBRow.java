/*
 * Holds a request row with three lazily loaded child lists (inputs, data sources and security
 * entries), each joined on the request id. A new request takes its id from the CSS_EXECUTION_SEQ
 * sequence and starts with empty child lists; a stored request loads each list the first time its
 * getter finds the field null. Conversions map enum columns by constant name. Who asked for what
 * (type, trigger, requester, origin, linked plan and definition) is written only before insert,
 * while later writes change just name, status, schedule and timing. checkReadAccess uses the
 * security rows to decide whether the current user may see the request.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.enums.CSSRequestStatusEnum;
import jaltenix.css.model.enums.RequestTriggerTypeEnum;
import jaltenix.css.model.jdbc.generated.entities.RequestGenDBRow;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.model.security.CSSAccessChecker;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A request to run a report, baseline, plan load or migration.
 */
public class RequestDBRow extends RequestGenDBRow
{
    private static final long serialVersionUID = 1L;

    /**
     * Each child list field is null until set or loaded; null is the getter's signal to read from
     * the database.
     */
    private List<RequestInputDBRow> mRequestInputDBRows = null;
    private List<RequestDataSourceDBRow> mRequestDataSourceDBRows = null;
    private List<RequestSecurityDBRow> mRequestSecurityDBRows = null;

    public RequestDBRow()
    {
        // DO NOT CALL EXTERNALLY!
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException
    {
        super._initializeCalledFromCreate(pTxn);
        // Draws its id from the same named sequence as executions and the request's input, output
        // and data source rows.
        setRequestId(_nextSequenceNumber("CSS_EXECUTION_SEQ"));
        // Empty lists on a new request mean the getters never query for children of a row that is
        // not yet stored.
        setRequestInputDBRows(new ArrayList<RequestInputDBRow>());
        setRequestDataSourceDBRows(new ArrayList<RequestDataSourceDBRow>());
        setRequestSecurityDBRows(new ArrayList<RequestSecurityDBRow>());
    }

    public FlexRowJoinDef<RequestDBRow, RequestInputDBRow> getRequestInputJoinDef()
    {
        // Joins REQUESTID_INDEX on this table to the request id column of the input table; the
        // join's name matches setRequestInputDBRows.
        return new FlexRowJoinDef<RequestDBRow, RequestInputDBRow>("RequestInputDBRows").parent(getDef(), REQUESTID_INDEX)
                                                               .child(RequestInputDBRow.getTableDef(), RequestInputDBRow.REQUESTID_INDEX);
    }

    public void setRequestInputDBRows(List<RequestInputDBRow> pRequestInputDBRows)
    {
        mRequestInputDBRows = pRequestInputDBRows;
    }

    public List<RequestInputDBRow> getRequestInputDBRows() throws SQLException
    {
        if (mRequestInputDBRows == null)
        {
            // Loads the inputs through FlexTransaction.getCurrent(), then returns the field as is.
            new ReadJoinedDBRows<RequestDBRow, RequestInputDBRow>(FlexTransaction.getCurrent(), this, getRequestInputJoinDef()).readChildRows();
        }
        return mRequestInputDBRows;
    }

    public FlexRowJoinDef<RequestDBRow, RequestDataSourceDBRow> getRequestDataSourceJoinDef()
    {
        // Same pattern as the input join, pointed at the data source table's request id column.
        return new FlexRowJoinDef<RequestDBRow, RequestDataSourceDBRow>("RequestDataSourceDBRows").parent(getDef(), REQUESTID_INDEX)
                                                               .child(RequestDataSourceDBRow.getTableDef(), RequestDataSourceDBRow.REQUESTID_INDEX);
    }

    public void setRequestDataSourceDBRows(List<RequestDataSourceDBRow> pRequestDataSourceDBRows)
    {
        mRequestDataSourceDBRows = pRequestDataSourceDBRows;
    }

    public List<RequestDataSourceDBRow> getRequestDataSourceDBRows() throws SQLException
    {
        if (mRequestDataSourceDBRows == null)
        {
            // Loads the data sources on first access when the field is still null.
            new ReadJoinedDBRows<RequestDBRow, RequestDataSourceDBRow>(FlexTransaction.getCurrent(), this, getRequestDataSourceJoinDef()).readChildRows();
        }
        return mRequestDataSourceDBRows;
    }

    public FlexRowJoinDef<RequestDBRow, RequestSecurityDBRow> getRequestSecurityJoinDef()
    {
        // Same pattern again, for the security table; checkReadAccess reads these rows.
        return new FlexRowJoinDef<RequestDBRow, RequestSecurityDBRow>("RequestSecurityDBRows").parent(getDef(), REQUESTID_INDEX)
                                                               .child(RequestSecurityDBRow.getTableDef(), RequestSecurityDBRow.REQUESTID_INDEX);
    }

    public void setRequestSecurityDBRows(List<RequestSecurityDBRow> pRequestSecurityDBRows)
    {
        mRequestSecurityDBRows = pRequestSecurityDBRows;
    }

    public List<RequestSecurityDBRow> getRequestSecurityDBRows() throws SQLException
    {
        if (mRequestSecurityDBRows == null)
        {
            // Loads the security rows on first access when the field is still null.
            new ReadJoinedDBRows<RequestDBRow, RequestSecurityDBRow>(FlexTransaction.getCurrent(), this, getRequestSecurityJoinDef()).readChildRows();
        }
        return mRequestSecurityDBRows;
    }

    @Override
    public RequestDataObject toDataObject()
    {
        RequestDataObject dobj = new RequestDataObject();
        dobj.setRequestId(getRequestId());
        dobj.setName(getName());
        // Enum columns are stored as constant names; valueOf throws IllegalArgumentException for a
        // stored name the enum lacks, while a null column stays null.
        dobj.setApplicationType(getApplicationType() == null ? null : CSSApplicationTypeEnum.valueOf(getApplicationType()));
        dobj.setRunType(getRunType() == null ? null : CSSRunTypeEnum.valueOf(getRunType()));
        dobj.setRequestStatus(getRequestStatus() == null ? null : CSSRequestStatusEnum.valueOf(getRequestStatus()));
        dobj.setTriggerType(getTriggerType() == null ? null : RequestTriggerTypeEnum.valueOf(getTriggerType()));
        dobj.setRequestedByUserId(getRequestedByUserId());
        dobj.setRequestedOn(getRequestedOn());
        dobj.setProcessDefinitionId(getProcessDefinitionId());
        dobj.setPlanId(getPlanId());
        dobj.setPlanMigrationId(getPlanMigrationId());
        dobj.setOriginRequestId(getOriginRequestId());
        dobj.setScheduleRunTime(getScheduleRunTime());
        dobj.setStartTime(getStartTime());
        dobj.setEndTime(getEndTime());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        dobj.setVersionNumber(getVersionNumber());
        return dobj;
    }

    @Override
    public void fromDataObject(RequestDataObject pDataObject)
    {
        // These fields are set only before the first insert; on a stored request the object's
        // values for them are ignored.
        if (isNew())
        {
            setApplicationType(pDataObject.getApplicationType() == null ? null : pDataObject.getApplicationType().name());
            setRunType(pDataObject.getRunType() == null ? null : pDataObject.getRunType().name());
            setTriggerType(pDataObject.getTriggerType() == null ? null : pDataObject.getTriggerType().name());
            setRequestedByUserId(pDataObject.getRequestedByUserId());
            setRequestedOn(pDataObject.getRequestedOn());
            setProcessDefinitionId(pDataObject.getProcessDefinitionId());
            setPlanId(pDataObject.getPlanId());
            setPlanMigrationId(pDataObject.getPlanMigrationId());
            setOriginRequestId(pDataObject.getOriginRequestId());
        }
        // These columns are replaced outright, nulls included, so a full update without an end
        // time clears it.
        setName(pDataObject.getName());
        setRequestStatus(pDataObject.getRequestStatus() == null ? null : pDataObject.getRequestStatus().name());
        setScheduleRunTime(pDataObject.getScheduleRunTime());
        setStartTime(pDataObject.getStartTime());
        setEndTime(pDataObject.getEndTime());
        // Copied only when present, so an object without a version number keeps the row's current
        // value.
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }

    /**
     * Patch covers only the fields a full update may still change after insert, and only those the
     * object sets to non-null.
     */
    @Override
    public void fromDataObjectPatch(RequestDataObject pDataObject)
    {
        if (pDataObject.getName() != null)
        {
            setName(pDataObject.getName());
        }
        if (pDataObject.getRequestStatus() != null)
        {
            setRequestStatus(pDataObject.getRequestStatus().name());
        }
        if (pDataObject.getScheduleRunTime() != null)
        {
            setScheduleRunTime(pDataObject.getScheduleRunTime());
        }
        if (pDataObject.getStartTime() != null)
        {
            setStartTime(pDataObject.getStartTime());
        }
        if (pDataObject.getEndTime() != null)
        {
            setEndTime(pDataObject.getEndTime());
        }
        if (pDataObject.getVersionNumber() != null)
        {
            setVersionNumber(pDataObject.getVersionNumber());
        }
    }

    /**
     * Refuses when the current user may not read this request: users other than the requester
     * need read access to every object the request touches.
     */
    public void checkReadAccess(FlexTransaction pTxn) throws SQLException
    {
        // The requester returns at once without any check; a null profile skips this shortcut and
        // goes through the security rows.
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        if (profile != null && Objects.equals(profile.getUserInternalId(), getRequestedByUserId()))
        {
            return;
        }
        // Each security row's object is passed to CSSAccessChecker.checkReadAccess in turn; with
        // no security rows the loop does nothing and the method returns normally.
        for (RequestSecurityDBRow securityRow : getRequestSecurityDBRows())
        {
            // The stored object type is a CSSSecurityObjectType name, converted to the framework's
            // security object type before the check; an unknown name makes valueOf throw
            // IllegalArgumentException.
            CSSAccessChecker.checkReadAccess(CSSSecurityObjectType.valueOf(securityRow.getObjectType()).getFlexSecurityObjectType(),
                                             securityRow.getObjectId());
        }
    }
}
