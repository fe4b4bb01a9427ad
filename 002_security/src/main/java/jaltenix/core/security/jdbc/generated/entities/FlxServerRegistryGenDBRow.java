/*
 * Maps the four columns of ff.FLX_SERVER_REGISTRY onto FlexDBRow attribute slots, and converts
 * between that row and FlxServerRegistryDataObject. The row keeps ApplicationOwner as a string
 * while the data object uses ApplicationOwnerEnum, so the conversions go through the enum's name()
 * and valueOf. The inbound conversions write the owner, base URL and heartbeat time, but never the
 * ID.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.security.jdbc.entities.FlxServerRegistryDBRow;
import jaltenix.core.security.pojo.FlxServerRegistryDataObject;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import java.sql.Timestamp;

/**
 * Attributes of a ff.FLX_SERVER_REGISTRY row and their conversion to and from FlxServerRegistryDataObject.
 */
public abstract class FlxServerRegistryGenDBRow extends FlexDBRow<FlxServerRegistryDBRow, FlxServerRegistryDataObject>
{
    private static final long serialVersionUID = 1L;

    /**
     * Positions 0 to 3 must match the column order in FlxServerRegistryTableDef, and each *_NAME
     * must match that column's last argument.
     */
    public static final int SERVERREGISTRYID_INDEX = 0;
    public static final String SERVERREGISTRYID_NAME = "ServerRegistryId";
    public static final int APPLICATIONOWNER_INDEX = 1;
    public static final String APPLICATIONOWNER_NAME = "ApplicationOwner";
    public static final int BASEURL_INDEX = 2;
    public static final String BASEURL_NAME = "BaseUrl";
    public static final int LASTHEARTBEATON_INDEX = 3;
    public static final String LASTHEARTBEATON_NAME = "LastHeartbeatOn";

    public static FlxServerRegistryTableDef getTableDef()
    {
        return FlxServerRegistryTableDef.singleton();
    }

    @Override
    public FlxServerRegistryTableDef getDef()
    {
        return FlxServerRegistryTableDef.singleton();
    }

    public Long getServerRegistryId()
    {
        return (Long) getAttributeValue(SERVERREGISTRYID_INDEX);
    }

    public void setServerRegistryId(Long pServerRegistryId)
    {
        setAttributeValue(SERVERREGISTRYID_INDEX, pServerRegistryId);
    }

    public String getApplicationOwner()
    {
        return (String) getAttributeValue(APPLICATIONOWNER_INDEX);
    }

    public void setApplicationOwner(String pApplicationOwner)
    {
        setAttributeValue(APPLICATIONOWNER_INDEX, pApplicationOwner);
    }

    public String getBaseUrl()
    {
        return (String) getAttributeValue(BASEURL_INDEX);
    }

    public void setBaseUrl(String pBaseUrl)
    {
        setAttributeValue(BASEURL_INDEX, pBaseUrl);
    }

    public Timestamp getLastHeartbeatOn()
    {
        return (Timestamp) getAttributeValue(LASTHEARTBEATON_INDEX);
    }

    public void setLastHeartbeatOn(Timestamp pLastHeartbeatOn)
    {
        setAttributeValue(LASTHEARTBEATON_INDEX, pLastHeartbeatOn);
    }

    /**
     * Builds a new data object on each call. valueOf needs the stored string to equal an
     * ApplicationOwnerEnum constant name exactly, case included; any other non-null text throws
     * IllegalArgumentException, and null passes through as null.
     */
    @Override
    public FlxServerRegistryDataObject toDataObject()
    {
        FlxServerRegistryDataObject dobj = new FlxServerRegistryDataObject();
        dobj.setServerRegistryId(getServerRegistryId());
        dobj.setApplicationOwner(getApplicationOwner() == null ? null : ApplicationOwnerEnum.valueOf(getApplicationOwner()));
        dobj.setBaseUrl(getBaseUrl());
        dobj.setLastHeartbeatOn(getLastHeartbeatOn());
        return dobj;
    }

    /**
     * Writes all three non-ID attributes, nulls included. The owner is stored as the constant's
     * name(), the form toDataObject reads back with valueOf, so a round trip yields the same
     * constant.
     */
    @Override
    public void fromDataObject(FlxServerRegistryDataObject pDataObject)
    {
        setApplicationOwner(pDataObject.getApplicationOwner() == null ? null : pDataObject.getApplicationOwner().name());
        setBaseUrl(pDataObject.getBaseUrl());
        setLastHeartbeatOn(pDataObject.getLastHeartbeatOn());
    }

    /**
     * Writes each attribute only when the data object's value is non-null. A patch can therefore
     * move the heartbeat forward without touching the owner or URL, but it cannot clear any
     * column.
     */
    @Override
    public void fromDataObjectPatch(FlxServerRegistryDataObject pDataObject)
    {
        if (pDataObject.getApplicationOwner() != null)
        {
            setApplicationOwner(pDataObject.getApplicationOwner() == null ? null : pDataObject.getApplicationOwner().name());
        }
        if (pDataObject.getBaseUrl() != null)
        {
            setBaseUrl(pDataObject.getBaseUrl());
        }
        if (pDataObject.getLastHeartbeatOn() != null)
        {
            setLastHeartbeatOn(pDataObject.getLastHeartbeatOn());
        }
    }
}
