/*
 * A mutable data object for one server registry entry: its id, its owning application as
 * ApplicationOwnerEnum, a base URL and the last heartbeat time. It has plain getters and setters
 * and a toString over all four fields.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import java.sql.Timestamp;

public class FlxServerRegistryDataObject extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private Long mServerRegistryId;
    /**
     * Typed as an enum here, unlike the String application owner in FlxGroupDataObject.
     */
    private ApplicationOwnerEnum mApplicationOwner;
    /**
     * Held as plain text; no URL parsing or validation happens here.
     */
    private String mBaseUrl;
    private Timestamp mLastHeartbeatOn;

    public Long getServerRegistryId()
    {
        return mServerRegistryId;
    }

    public void setServerRegistryId(Long pServerRegistryId)
    {
        mServerRegistryId = pServerRegistryId;
    }

    public ApplicationOwnerEnum getApplicationOwner()
    {
        return mApplicationOwner;
    }

    public void setApplicationOwner(ApplicationOwnerEnum pApplicationOwner)
    {
        mApplicationOwner = pApplicationOwner;
    }

    public String getBaseUrl()
    {
        return mBaseUrl;
    }

    public void setBaseUrl(String pBaseUrl)
    {
        mBaseUrl = pBaseUrl;
    }

    /**
     * Returns the stored Timestamp as given; nothing in this class compares it with the current
     * time.
     */
    public Timestamp getLastHeartbeatOn()
    {
        return mLastHeartbeatOn;
    }

    public void setLastHeartbeatOn(Timestamp pLastHeartbeatOn)
    {
        mLastHeartbeatOn = pLastHeartbeatOn;
    }

    @Override
    public String toString()
    {
        return "FlxServerRegistryDataObject[" + "serverRegistryId=" + mServerRegistryId + ", " + "applicationOwner=" + mApplicationOwner + ", " + "baseUrl=" + mBaseUrl + ", " + "lastHeartbeatOn=" + mLastHeartbeatOn + "]";
    }
}
