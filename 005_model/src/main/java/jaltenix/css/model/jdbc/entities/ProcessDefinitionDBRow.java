/*
 * Represents a process definition row that owns a list of scope rows joined on the process
 * definition id. The child list lives in a field that is either filled up front (an empty list for
 * a new row) or loaded on first access through a join read in the current transaction. This table
 * has no data object, so the conversion methods do nothing and toDataObject yields null.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.css.model.jdbc.generated.entities.ProcessDefinitionGenDBRow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A saved process: run type, options and scope a request can be made from.
 */
public class ProcessDefinitionDBRow extends ProcessDefinitionGenDBRow
{
    private static final long serialVersionUID = 1L;

    /**
     * Null means the scope rows have not been loaded yet; the getter uses that to decide whether
     * to query.
     */
    private List<ProcessDefinitionScopeDBRow> mProcessDefinitionScopeDBRows = null;

    public ProcessDefinitionDBRow()
    {
        // DO NOT CALL EXTERNALLY!
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException
    {
        super._initializeCalledFromCreate(pTxn);
        // A new definition starts with security not overridden and with an empty scope list, so
        // the getter never queries for children of a row that is not yet stored.
        setSecurityOverridden("N");
        setProcessDefinitionScopeDBRows(new ArrayList<ProcessDefinitionScopeDBRow>());
    }

    public FlexRowJoinDef<ProcessDefinitionDBRow, ProcessDefinitionScopeDBRow> getProcessDefinitionScopeJoinDef()
    {
        // Links this row's process definition id to the same column in the scope table; the join's
        // name matches the property of the setter below.
        return new FlexRowJoinDef<ProcessDefinitionDBRow, ProcessDefinitionScopeDBRow>("ProcessDefinitionScopeDBRows").parent(getDef(), PROCESSDEFINITIONID_INDEX)
                                                               .child(ProcessDefinitionScopeDBRow.getTableDef(), ProcessDefinitionScopeDBRow.PROCESSDEFINITIONID_INDEX);
    }

    public void setProcessDefinitionScopeDBRows(List<ProcessDefinitionScopeDBRow> pProcessDefinitionScopeDBRows)
    {
        mProcessDefinitionScopeDBRows = pProcessDefinitionScopeDBRows;
    }

    public List<ProcessDefinitionScopeDBRow> getProcessDefinitionScopeDBRows() throws SQLException
    {
        if (mProcessDefinitionScopeDBRows == null)
        {
            // Reads the scope rows for this row using FlexTransaction.getCurrent(); afterwards the
            // field is returned as is.
            new ReadJoinedDBRows<ProcessDefinitionDBRow, ProcessDefinitionScopeDBRow>(FlexTransaction.getCurrent(), this, getProcessDefinitionScopeJoinDef()).readChildRows();
        }
        return mProcessDefinitionScopeDBRows;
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
