/*
 * Typed accessors for a css.REQUEST_INPUT row, whose six values live in FlexDBRow slots by
 * position. Getters cast what getAttributeValue returns, and setters pass values to
 * setAttributeValue. The *_INDEX constants match column positions 0 to 5 in RequestInputTableDef,
 * and the *_NAME constants match its property names. getDef and getTableDef both return that
 * table's shared instance.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.RequestInputDBRow;
import jaltenix.css.model.pojo.RequestInputDataObject;

import java.sql.Timestamp;

/**
 * Attributes of a css.REQUEST_INPUT row.
 */
public abstract class RequestInputGenDBRow extends FlexDBRow<RequestInputDBRow, RequestInputDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * These numbers must stay equal to the first argument of the matching column in
     * RequestInputTableDef; for example, slot 3 is INPUT_DATA.
     */
    public static final int REQUESTINPUTID_INDEX = 0;
    public static final String REQUESTINPUTID_NAME = "RequestInputId";
    public static final int REQUESTID_INDEX = 1;
    public static final String REQUESTID_NAME = "RequestId";
    public static final int CODE_INDEX = 2;
    public static final String CODE_NAME = "Code";
    public static final int INPUTDATA_INDEX = 3;
    public static final String INPUTDATA_NAME = "InputData";
    public static final int CREATEDON_INDEX = 4;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 5;
    public static final String CREATEDBY_NAME = "CreatedBy";

    public static RequestInputTableDef getTableDef()
    {
        return RequestInputTableDef.singleton();
    }

    @Override
    public RequestInputTableDef getDef()
    {
        return RequestInputTableDef.singleton();
    }

    public Long getRequestInputId()
    {
        return (Long) getAttributeValue(REQUESTINPUTID_INDEX);
    }

    public void setRequestInputId(Long pRequestInputId)
    {
        setAttributeValue(REQUESTINPUTID_INDEX, pRequestInputId);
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
     * INPUT_DATA is declared CLOB in RequestInputTableDef but uses the string column type, so this
     * getter casts to String.
     */
    public String getInputData()
    {
        return (String) getAttributeValue(INPUTDATA_INDEX);
    }

    public void setInputData(String pInputData)
    {
        setAttributeValue(INPUTDATA_INDEX, pInputData);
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
