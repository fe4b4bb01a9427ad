/*
 * Typed accessors for a css.REQUEST_OUTPUT row, whose six values live in FlexDBRow slots by
 * position. Getters cast the result of getAttributeValue, and setters write through
 * setAttributeValue. The *_INDEX constants equal the column positions in RequestOutputTableDef,
 * and the *_NAME constants equal its property names. getDef and getTableDef both return that
 * table's shared instance.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.RequestOutputDBRow;
import jaltenix.css.model.pojo.RequestOutputDataObject;

import java.sql.Timestamp;

/**
 * Attributes of a css.REQUEST_OUTPUT row.
 */
public abstract class RequestOutputGenDBRow extends FlexDBRow<RequestOutputDBRow, RequestOutputDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * These numbers must stay equal to the first argument of the matching column in
     * RequestOutputTableDef; for example, slot 3 is OUTPUT_DATA.
     */
    public static final int REQUESTOUTPUTID_INDEX = 0;
    public static final String REQUESTOUTPUTID_NAME = "RequestOutputId";
    public static final int REQUESTID_INDEX = 1;
    public static final String REQUESTID_NAME = "RequestId";
    public static final int CODE_INDEX = 2;
    public static final String CODE_NAME = "Code";
    public static final int OUTPUTDATA_INDEX = 3;
    public static final String OUTPUTDATA_NAME = "OutputData";
    public static final int CREATEDON_INDEX = 4;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 5;
    public static final String CREATEDBY_NAME = "CreatedBy";

    public static RequestOutputTableDef getTableDef()
    {
        return RequestOutputTableDef.singleton();
    }

    @Override
    public RequestOutputTableDef getDef()
    {
        return RequestOutputTableDef.singleton();
    }

    public Long getRequestOutputId()
    {
        return (Long) getAttributeValue(REQUESTOUTPUTID_INDEX);
    }

    public void setRequestOutputId(Long pRequestOutputId)
    {
        setAttributeValue(REQUESTOUTPUTID_INDEX, pRequestOutputId);
    }

    /**
     * Slot 1, REQUEST_ID, is a long column, so the value comes back as Long.
     */
    public Long getRequestId()
    {
        return (Long) getAttributeValue(REQUESTID_INDEX);
    }

    public void setRequestId(Long pRequestId)
    {
        setAttributeValue(REQUESTID_INDEX, pRequestId);
    }

    public String getCode()
    {
        return (String) getAttributeValue(CODE_INDEX);
    }

    public void setCode(String pCode)
    {
        setAttributeValue(CODE_INDEX, pCode);
    }

    /**
     * OUTPUT_DATA is declared CLOB in RequestOutputTableDef but uses the string column type, so
     * this getter casts to String.
     */
    public String getOutputData()
    {
        return (String) getAttributeValue(OUTPUTDATA_INDEX);
    }

    public void setOutputData(String pOutputData)
    {
        setAttributeValue(OUTPUTDATA_INDEX, pOutputData);
    }

    /**
     * The two creation columns have getters only in this class.
     */
    public Timestamp getCreatedOn()
    {
        return (Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public String getCreatedBy()
    {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }
}
