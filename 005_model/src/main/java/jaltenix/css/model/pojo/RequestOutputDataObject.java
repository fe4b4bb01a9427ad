/*
 * Holds one output of a request: its row id, the owning request's id, a code, the output data as a
 * single String, and creation audit fields. Each sits behind a plain getter and setter with no
 * checks.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

public class RequestOutputDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mRequestOutputId;
    private Long mRequestId;
    /**
     * The code is free text here; no set of allowed values is checked.
     */
    private String mCode;
    /**
     * The output data is one String in whatever format the writer used; this class neither parses
     * it nor limits its length.
     */
    private String mOutputData;
    private Timestamp mCreatedOn;
    private String mCreatedBy;

    public Long getRequestOutputId()
    {
        return mRequestOutputId;
    }

    public void setRequestOutputId(Long pRequestOutputId)
    {
        mRequestOutputId = pRequestOutputId;
    }

    public Long getRequestId()
    {
        return mRequestId;
    }

    public void setRequestId(Long pRequestId)
    {
        mRequestId = pRequestId;
    }

    public String getCode()
    {
        return mCode;
    }

    public void setCode(String pCode)
    {
        mCode = pCode;
    }

    public String getOutputData()
    {
        return mOutputData;
    }

    public void setOutputData(String pOutputData)
    {
        mOutputData = pOutputData;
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
}
