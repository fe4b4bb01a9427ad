package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.generated.entities.ModuleGenDBRow;

import java.sql.SQLException;

/**
 * A module of a plug-in; its id is the object id of module permissions.
 */
public class ModuleDBRow extends ModuleGenDBRow
{
    private static final long serialVersionUID = 1L;

    public ModuleDBRow()
    {
        // DO NOT CALL EXTERNALLY!
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException
    {
        super._initializeCalledFromCreate(pTxn);
        setIsActive("Y");
        setSecurityOverridden("N");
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
