/*
 * Typed access to a css.REQUEST_SECURITY row, whose five values sit in FlexDBRow slots by
 * position. The second type argument, Void, pairs no data-object type with this row. The slot
 * constants 0 to 4 match the column positions in RequestSecurityTableDef, and getDef and
 * getTableDef return its shared instance.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.css.model.jdbc.entities.RequestSecurityDBRow;

/**
 * Attributes of a css.REQUEST_SECURITY row.
 */
public abstract class RequestSecurityGenDBRow extends FlexDBRow<RequestSecurityDBRow, Void>
{
    private static final long serialVersionUID = 1L;

    public static final int REQUESTID_INDEX = 0;
    public static final String REQUESTID_NAME = "RequestId";
    public static final int OBJECTTYPE_INDEX = 1;
    public static final String OBJECTTYPE_NAME = "ObjectType";
    public static final int OBJECTID_INDEX = 2;
    public static final String OBJECTID_NAME = "ObjectId";
    public static final int CREATEDON_INDEX = 3;
    public static final String CREATEDON_NAME = "CreatedOn";
    public static final int CREATEDBY_INDEX = 4;
    public static final String CREATEDBY_NAME = "CreatedBy";

    public static RequestSecurityTableDef getTableDef()
    {
        return RequestSecurityTableDef.singleton();
    }

    @Override
    public RequestSecurityTableDef getDef()
    {
        return RequestSecurityTableDef.singleton();
    }

    /**
     * RequestId at slot 0 can be set but not read through this class. Together with ObjectType and
     * ObjectId, it makes up the three positions RequestSecurityTableDef lists in its {0, 1, 2}
     * array.
     */
    public void setRequestId(Long pRequestId)
    {
        setAttributeValue(REQUESTID_INDEX, pRequestId);
    }

    public String getObjectType()
    {
        return (String) getAttributeValue(OBJECTTYPE_INDEX);
    }

    public void setObjectType(String pObjectType)
    {
        setAttributeValue(OBJECTTYPE_INDEX, pObjectType);
    }

    /**
     * OBJECT_ID at slot 2 is a long column, hence the Long cast.
     */
    public Long getObjectId()
    {
        return (Long) getAttributeValue(OBJECTID_INDEX);
    }

    public void setObjectId(Long pObjectId)
    {
        setAttributeValue(OBJECTID_INDEX, pObjectId);
    }
}
