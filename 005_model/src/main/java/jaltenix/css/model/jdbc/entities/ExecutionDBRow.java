package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.generated.entities.ExecutionGenDBRow;

import java.sql.SQLException;

/**
 * One run of a request by a plug-in version.
 */
public class ExecutionDBRow extends ExecutionGenDBRow
{
    private static final long serialVersionUID = 1L;

    public ExecutionDBRow()
    {
        // DO NOT CALL EXTERNALLY!
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException
    {
        super._initializeCalledFromCreate(pTxn);
        setExecutionId(_nextSequenceNumber("CSS_EXECUTION_SEQ"));
    }

    /**
     * This table has no data object.
     */
    @Override
    public Void toDataObject()
    {
        return null;
    }

    @Override
    public void fromDataObject(Void pDataObject)
    {
    }

    @Override
    public void fromDataObjectPatch(Void pDataObject)
    {
    }
}
