/*
 * Typed accessors over one css.EXECUTION row, where each writes or reads one slot of the inherited
 * attribute store by a fixed index matching ExecutionTableDef. The second type argument is Void,
 * so this row has no data-object counterpart. Only the three id columns can be both read and set
 * here. Status, start and end time can only be set, and the audit and version columns have
 * constants but no accessors.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.ExecutionDBRow;

import java.sql.Timestamp;

/**
 * Attributes of a css.EXECUTION row.
 */
public abstract class ExecutionGenDBRow extends FlexDBRow<ExecutionDBRow, Void>
{
    private static final long serialVersionUID = 1L;

    /**
     * Each _INDEX constant must equal the position of the matching column in ExecutionTableDef, or
     * the typed accessors would read or write the wrong slot.
     */
    public static final int EXECUTIONID_INDEX = 0;
    /**
     * Each _NAME string equals the attribute name given as the last argument of the matching
     * column.
     */
    public static final String EXECUTIONID_NAME = "ExecutionId";
    public static final int REQUESTID_INDEX = 1;
    public static final String REQUESTID_NAME = "RequestId";
    public static final int PLUGINVERSIONID_INDEX = 2;
    public static final String PLUGINVERSIONID_NAME = "PluginVersionId";
    public static final int EXECUTIONSTATUS_INDEX = 3;
    public static final String EXECUTIONSTATUS_NAME = "ExecutionStatus";
    public static final int STARTTIME_INDEX = 4;
    public static final String STARTTIME_NAME = "StartTime";
    public static final int ENDTIME_INDEX = 5;
    public static final String ENDTIME_NAME = "EndTime";
    public static final int CREATEDON_INDEX = 6;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 7;
    public static final String CREATEDBY_NAME = "CreatedBy";
    public static final int UPDATEDON_INDEX = 8;
    public static final String UPDATEDON_NAME = "UpdatedOn";
    public static final int UPDATEDBY_INDEX = 9;
    public static final String UPDATEDBY_NAME = "UpdatedBy";
    public static final int VERSIONNUMBER_INDEX = 10;
    public static final String VERSIONNUMBER_NAME = "VersionNumber";

    /**
     * Both this static method and getDef hand back the same shared definition.
     */
    public static ExecutionTableDef getTableDef()
    {
        return ExecutionTableDef.singleton();
    }

    @Override
    public ExecutionTableDef getDef()
    {
        return ExecutionTableDef.singleton();
    }

    public Long getExecutionId()
    {
        return (Long) getAttributeValue(EXECUTIONID_INDEX);
    }

    public void setExecutionId(Long pExecutionId)
    {
        setAttributeValue(EXECUTIONID_INDEX, pExecutionId);
    }

    public Long getRequestId()
    {
        return (Long) getAttributeValue(REQUESTID_INDEX);
    }

    public void setRequestId(Long pRequestId)
    {
        setAttributeValue(REQUESTID_INDEX, pRequestId);
    }

    public Long getPluginVersionId()
    {
        return (Long) getAttributeValue(PLUGINVERSIONID_INDEX);
    }

    public void setPluginVersionId(Long pPluginVersionId)
    {
        setAttributeValue(PLUGINVERSIONID_INDEX, pPluginVersionId);
    }

    /**
     * The status is stored as a plain String for the VARCHAR column; no set of allowed values is
     * enforced here.
     */
    public void setExecutionStatus(String pExecutionStatus)
    {
        setAttributeValue(EXECUTIONSTATUS_INDEX, pExecutionStatus);
    }

    /**
     * Start and end times are Timestamps, matching the FlexTimestampDBColumn entries at positions
     * 4 and 5.
     */
    public void setStartTime(Timestamp pStartTime)
    {
        setAttributeValue(STARTTIME_INDEX, pStartTime);
    }

    public void setEndTime(Timestamp pEndTime)
    {
        setAttributeValue(ENDTIME_INDEX, pEndTime);
    }
}
