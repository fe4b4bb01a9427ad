/*
 * Links one data source to a request through the request id, the source's id and plug-in source
 * type, a sort number and creation audit fields. Each is a plain nullable value behind a getter
 * and setter.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;

import java.sql.Timestamp;

public class RequestDataSourceDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mRequestDataSourceId;
    private Long mRequestId;
    private PluginDataSourceTypeEnum mSourceType;
    private Long mSourceId;
    /**
     * The sort number is stored as given; nothing here keeps it unique or contiguous among one
     * request's sources.
     */
    private Integer mSortNumber;
    private Timestamp mCreatedOn;
    private String mCreatedBy;

    /**
     * Leaves every field null; values then arrive only through the setters.
     */
    public RequestDataSourceDataObject()
    {
    }

    /**
     * Sets only the source id and type. The row id, request id, sort number and audit fields stay
     * null until set, so mRequestId must be filled before the object tells which request it
     * belongs to.
     */
    public RequestDataSourceDataObject(Long pSourceId, PluginDataSourceTypeEnum pSourceType)
    {
        mSourceId = pSourceId;
        mSourceType = pSourceType;
    }

    public Long getRequestDataSourceId()
    {
        return mRequestDataSourceId;
    }

    public void setRequestDataSourceId(Long pRequestDataSourceId)
    {
        mRequestDataSourceId = pRequestDataSourceId;
    }

    public Long getRequestId()
    {
        return mRequestId;
    }

    public void setRequestId(Long pRequestId)
    {
        mRequestId = pRequestId;
    }

    public PluginDataSourceTypeEnum getSourceType()
    {
        return mSourceType;
    }

    public void setSourceType(PluginDataSourceTypeEnum pSourceType)
    {
        mSourceType = pSourceType;
    }

    public Long getSourceId()
    {
        return mSourceId;
    }

    public void setSourceId(Long pSourceId)
    {
        mSourceId = pSourceId;
    }

    public Integer getSortNumber()
    {
        return mSortNumber;
    }

    public void setSortNumber(Integer pSortNumber)
    {
        mSortNumber = pSortNumber;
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
