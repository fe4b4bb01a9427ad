/*
 * Maps one input row of a request to and from a RequestInputDataObject and exposes it through
 * IExecutionProcessInput, so its code and data can be read the same way as other process inputs.
 * New rows take their id from CSS_EXECUTION_SEQ, the code column holds a RequestInputEnum name,
 * and the request id is written only before insert.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.enums.RequestInputEnum;
import jaltenix.css.model.jdbc.generated.entities.RequestInputGenDBRow;
import jaltenix.css.model.pojo.RequestInputDataObject;

import java.sql.SQLException;

/**
 * One input (code and JSON data) of a request.
 */
public class RequestInputDBRow extends RequestInputGenDBRow implements IExecutionProcessInput
{
    private static final long serialVersionUID = 1L;

    public RequestInputDBRow()
    {
        // DO NOT CALL EXTERNALLY!
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException
    {
        super._initializeCalledFromCreate(pTxn);
        // Same named sequence as the request and its other child rows.
        setRequestInputId(_nextSequenceNumber("CSS_EXECUTION_SEQ"));
    }

    /**
     * Returns the raw stored code string, not the enum constant.
     */
    @Override
    public String getInputCode()
    {
        return getCode();
    }

    @Override
    public String getInputValue()
    {
        return getInputData();
    }

    @Override
    public RequestInputDataObject toDataObject()
    {
        RequestInputDataObject dobj = new RequestInputDataObject();
        dobj.setRequestInputId(getRequestInputId());
        dobj.setRequestId(getRequestId());
        // A stored code that is not a RequestInputEnum name makes valueOf throw
        // IllegalArgumentException; null stays null.
        dobj.setCode(getCode() == null ? null : RequestInputEnum.valueOf(getCode()));
        dobj.setInputData(getInputData());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        return dobj;
    }

    @Override
    public void fromDataObject(RequestInputDataObject pDataObject)
    {
        // Binds the input to its request only before insert.
        if (isNew())
        {
            setRequestId(pDataObject.getRequestId());
        }
        // Full replace: a null code or input data in the object clears the column.
        setCode(pDataObject.getCode() == null ? null : pDataObject.getCode().name());
        setInputData(pDataObject.getInputData());
    }

    @Override
    public void fromDataObjectPatch(RequestInputDataObject pDataObject)
    {
        // Patch writes only the code and data the object sets to non-null.
        if (pDataObject.getCode() != null)
        {
            setCode(pDataObject.getCode().name());
        }
        if (pDataObject.getInputData() != null)
        {
            setInputData(pDataObject.getInputData());
        }
    }
}
