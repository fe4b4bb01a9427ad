package jaltenix.css.model.jdbc.entities;

import jaltenix.css.model.jdbc.generated.entities.RequestSecurityGenDBRow;

/**
 * An object a request touches (OBJECT_TYPE, OBJECT_ID); readers of the request must be able to read each.
 */
public class RequestSecurityDBRow extends RequestSecurityGenDBRow
{
    private static final long serialVersionUID = 1L;

    public RequestSecurityDBRow()
    {
        // DO NOT CALL EXTERNALLY!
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
