/*
 * Maps one output row of a request to and from a RequestOutputDataObject. New rows take their id
 * from CSS_EXECUTION_SEQ. Unlike inputs, the code is a plain string copied in both directions
 * without enum conversion. The request id is written only before insert, full writes replace code
 * and data including nulls, and patches change only the non-null ones.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.generated.entities.RequestOutputGenDBRow;
import jaltenix.css.model.pojo.RequestOutputDataObject;

import java.sql.SQLException;

/**
 * One output (code and data) of a request's execution.
 */
public class RequestOutputDBRow extends RequestOutputGenDBRow
{
    private static final long serialVersionUID = 1L;

    public RequestOutputDBRow()
    {
        // DO NOT CALL EXTERNALLY!
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException
    {
        super._initializeCalledFromCreate(pTxn);
        // Same named sequence as the request and its other child rows.
        setRequestOutputId(_nextSequenceNumber("CSS_EXECUTION_SEQ"));
    }

    @Override
    public RequestOutputDataObject toDataObject()
    {
        RequestOutputDataObject dobj = new RequestOutputDataObject();
        dobj.setRequestOutputId(getRequestOutputId());
        dobj.setRequestId(getRequestId());
        dobj.setCode(getCode());
        dobj.setOutputData(getOutputData());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        return dobj;
    }

    @Override
    public void fromDataObject(RequestOutputDataObject pDataObject)
    {
        // Binds the output to its request only before insert.
        if (isNew())
        {
            setRequestId(pDataObject.getRequestId());
        }
        setCode(pDataObject.getCode());
        setOutputData(pDataObject.getOutputData());
    }

    @Override
    public void fromDataObjectPatch(RequestOutputDataObject pDataObject)
    {
        // Null fields in the object leave the stored code and data unchanged.
        if (pDataObject.getCode() != null)
        {
            setCode(pDataObject.getCode());
        }
        if (pDataObject.getOutputData() != null)
        {
            setOutputData(pDataObject.getOutputData());
        }
    }
}
