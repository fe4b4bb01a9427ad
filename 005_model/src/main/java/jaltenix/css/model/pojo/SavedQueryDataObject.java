/*
 * Holds a query a user saved: ids, a query type and name, the query itself as one String, and
 * creation, update and version fields. Each sits behind a plain getter and setter with no checks.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

public class SavedQueryDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mSavedQueryId;
    /**
     * Only the owner's id is kept; no user record is loaded or checked here.
     */
    private Long mUserId;
    /**
     * The query type is a free String rather than an enum, so any value is accepted here and the
     * callers decide what each type means.
     */
    private String mQueryType;
    private String mName;
    /**
     * The query data is an opaque String that this class neither parses nor validates; its format
     * is fixed only by the code that writes and reads it.
     */
    private String mQueryData;
    private Timestamp mCreatedOn;
    private String mCreatedBy;
    private Timestamp mUpdatedOn;
    private String mUpdatedBy;
    private Integer mVersionNumber;

    public Long getSavedQueryId()
    {
        return mSavedQueryId;
    }

    public void setSavedQueryId(Long pSavedQueryId)
    {
        mSavedQueryId = pSavedQueryId;
    }

    public Long getUserId()
    {
        return mUserId;
    }

    public void setUserId(Long pUserId)
    {
        mUserId = pUserId;
    }

    public String getQueryType()
    {
        return mQueryType;
    }

    public void setQueryType(String pQueryType)
    {
        mQueryType = pQueryType;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public String getQueryData()
    {
        return mQueryData;
    }

    public void setQueryData(String pQueryData)
    {
        mQueryData = pQueryData;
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
