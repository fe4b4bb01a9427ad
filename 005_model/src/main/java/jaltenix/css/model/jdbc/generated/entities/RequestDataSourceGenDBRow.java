/*
 * Gives typed access to one css.REQUEST_DATA_SOURCE row. Each accessor uses a fixed attribute
 * position, and reads are cast to Long, String, Integer or Timestamp. getTableDef and getDef both
 * return the result of RequestDataSourceTableDef.singleton(). The row has seven attributes and no
 * updated or version columns. Every attribute except CreatedOn and CreatedBy has a setter, the id
 * included.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;

import java.sql.Timestamp;

/**
 * Attributes of a css.REQUEST_DATA_SOURCE row.
 */
public abstract class RequestDataSourceGenDBRow extends FlexDBRow<RequestDataSourceDBRow, RequestDataSourceDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Indexes run from 0 to 6, one per attribute, and each _NAME gives that attribute's name. The
     * getters and setters pass only the index, so a wrong index reads or writes a different
     * attribute.
     */
    public static final int REQUESTDATASOURCEID_INDEX = 0;
    public static final String REQUESTDATASOURCEID_NAME = "RequestDataSourceId";
    public static final int REQUESTID_INDEX = 1;
    public static final String REQUESTID_NAME = "RequestId";
    public static final int SOURCETYPE_INDEX = 2;
    public static final String SOURCETYPE_NAME = "SourceType";
    public static final int SOURCEID_INDEX = 3;
    public static final String SOURCEID_NAME = "SourceId";
    public static final int SORTNUMBER_INDEX = 4;
    public static final String SORTNUMBER_NAME = "SortNumber";
    public static final int CREATEDON_INDEX = 5;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 6;
    public static final String CREATEDBY_NAME = "CreatedBy";

    public static RequestDataSourceTableDef getTableDef()
    {
        return RequestDataSourceTableDef.singleton();
    }

    @Override
    public RequestDataSourceTableDef getDef()
    {
        return RequestDataSourceTableDef.singleton();
    }

    public Long getRequestDataSourceId()
    {
        return (Long) getAttributeValue(REQUESTDATASOURCEID_INDEX);
    }

    /**
     * The id has a setter here, so callers can assign it directly instead of leaving it unset.
     */
    public void setRequestDataSourceId(Long pRequestDataSourceId)
    {
        setAttributeValue(REQUESTDATASOURCEID_INDEX, pRequestDataSourceId);
    }

    public Long getRequestId()
    {
        return (Long) getAttributeValue(REQUESTID_INDEX);
    }

    public void setRequestId(Long pRequestId)
    {
        setAttributeValue(REQUESTID_INDEX, pRequestId);
    }

    public String getSourceType()
    {
        return (String) getAttributeValue(SOURCETYPE_INDEX);
    }

    public void setSourceType(String pSourceType)
    {
        setAttributeValue(SOURCETYPE_INDEX, pSourceType);
    }

    /**
     * SourceId is a Long held next to SourceType, and this class does not check that the two
     * agree.
     */
    public Long getSourceId()
    {
        return (Long) getAttributeValue(SOURCEID_INDEX);
    }

    public void setSourceId(Long pSourceId)
    {
        setAttributeValue(SOURCEID_INDEX, pSourceId);
    }

    /**
     * SortNumber is an Integer; a null stored value comes back as null, and this class applies no
     * ordering itself.
     */
    public Integer getSortNumber()
    {
        return (Integer) getAttributeValue(SORTNUMBER_INDEX);
    }

    public void setSortNumber(Integer pSortNumber)
    {
        setAttributeValue(SORTNUMBER_INDEX, pSortNumber);
    }

    public Timestamp getCreatedOn()
    {
        return (Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public String getCreatedBy()
    {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }
}
