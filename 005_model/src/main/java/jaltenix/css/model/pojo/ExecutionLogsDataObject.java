/*
 * Holds one log line: the request id and execution id it belongs to, a timestamp, a level and a
 * source as strings, and the message text. All six fields are plain getter and setter pairs, null
 * until set.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

/**
 * One log entry of a plug-in execution.
 */
public class ExecutionLogsDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Both ids are stored side by side; nothing here checks that they belong together.
     */
    private Long mRequestId;
    private Long mExecutionId;
    private Timestamp mLogTime;
    /**
     * A plain string, not an enum, so any level text is accepted and comparisons must match it
     * exactly.
     */
    private String mLogLevel;
    private String mSource;
    private String mMessage;

    public Long getRequestId()
    {
        return mRequestId;
    }

    public void setRequestId(Long pRequestId)
    {
        mRequestId = pRequestId;
    }

    public Long getExecutionId()
    {
        return mExecutionId;
    }

    public void setExecutionId(Long pExecutionId)
    {
        mExecutionId = pExecutionId;
    }

    public Timestamp getLogTime()
    {
        return mLogTime;
    }

    public void setLogTime(Timestamp pLogTime)
    {
        mLogTime = pLogTime;
    }

    public String getLogLevel()
    {
        return mLogLevel;
    }

    public void setLogLevel(String pLogLevel)
    {
        mLogLevel = pLogLevel;
    }

    public String getSource()
    {
        return mSource;
    }

    public void setSource(String pSource)
    {
        mSource = pSource;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public void setMessage(String pMessage)
    {
        mMessage = pMessage;
    }
}
