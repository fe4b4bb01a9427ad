/*
 * Maps one data source row of a request to and from a RequestDataSourceDataObject. New rows take
 * their id from CSS_EXECUTION_SEQ. The source type is stored as a PluginDataSourceTypeEnum name
 * next to the source id and a sort number. Only the created audit fields are copied out, and the
 * request id is written only before insert.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.generated.entities.RequestDataSourceGenDBRow;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;

import java.sql.SQLException;

/**
 * A source (environment, baseline request or plan) a request reads, in sort order.
 */
public class RequestDataSourceDBRow extends RequestDataSourceGenDBRow
{
    private static final long serialVersionUID = 1L;

    public RequestDataSourceDBRow()
    {
        // DO NOT CALL EXTERNALLY!
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException
    {
        super._initializeCalledFromCreate(pTxn);
        // Same named sequence as the request and its other child rows.
        setRequestDataSourceId(_nextSequenceNumber("CSS_EXECUTION_SEQ"));
    }

    @Override
    public RequestDataSourceDataObject toDataObject()
    {
        RequestDataSourceDataObject dobj = new RequestDataSourceDataObject();
        dobj.setRequestDataSourceId(getRequestDataSourceId());
        dobj.setRequestId(getRequestId());
        // A stored source type that is not a PluginDataSourceTypeEnum name makes valueOf throw
        // IllegalArgumentException; null stays null.
        dobj.setSourceType(getSourceType() == null ? null : PluginDataSourceTypeEnum.valueOf(getSourceType()));
        dobj.setSourceId(getSourceId());
        // The sort number is carried through unchanged.
        dobj.setSortNumber(getSortNumber());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        return dobj;
    }

    @Override
    public void fromDataObject(RequestDataSourceDataObject pDataObject)
    {
        // Binds the source to its request only before insert.
        if (isNew())
        {
            setRequestId(pDataObject.getRequestId());
        }
        // Full replace: null type, id or sort number in the object clears the column.
        setSourceType(pDataObject.getSourceType() == null ? null : pDataObject.getSourceType().name());
        setSourceId(pDataObject.getSourceId());
        setSortNumber(pDataObject.getSortNumber());
    }

    @Override
    public void fromDataObjectPatch(RequestDataSourceDataObject pDataObject)
    {
        // Patch writes only the fields the object sets to non-null.
        if (pDataObject.getSourceType() != null)
        {
            setSourceType(pDataObject.getSourceType().name());
        }
        if (pDataObject.getSourceId() != null)
        {
            setSourceId(pDataObject.getSourceId());
        }
        if (pDataObject.getSortNumber() != null)
        {
            setSortNumber(pDataObject.getSortNumber());
        }
    }
}
