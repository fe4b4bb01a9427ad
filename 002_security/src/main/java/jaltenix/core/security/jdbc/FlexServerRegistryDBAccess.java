/*
 * Reads and writes the server registry table, where each application owner has a row holding its
 * base URL and last heartbeat time. getOwnBaseUrl builds this server's URL from settings, and
 * registerHeartBeat finds this server's owner row through getRow, creating it when absent, and
 * stamps it with that URL and the current time. Lookups by owner and the full listing use the
 * caller's transaction and do not commit.
 */
package jaltenix.core.security.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.security.jdbc.entities.FlxServerRegistryDBRow;
import jaltenix.core.security.pojo.FlxServerRegistryDataObject;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The server registry: one row per application with its base URL and last heartbeat.
 */
public class FlexServerRegistryDBAccess extends FlexDBAccess
{
    public FlexServerRegistryDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    /**
     * This server's base URL: the server base URL setting plus the context root.
     */
    public static String getOwnBaseUrl()
    {
        // A trailing slash is dropped so exactly one slash separates the parts: a base of "X/" and
        // a context root "ctx" give "X/ctx".
        String url = FlexSettingsProviderFactory.getInstance().getServerBaseURL();
        if (url != null && url.endsWith("/"))
        {
            url = url.substring(0, url.length() - 1);
        }
        return url + "/" + FlexSettingsProviderFactory.getInstance().getApplicationContextRoot();
    }

    private FlxServerRegistryDBRow getRow(ApplicationOwnerEnum pApplicationOwner) throws SQLException
    {
        FlexDBQueryCriteria criteria = FlxServerRegistryDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(FlxServerRegistryDBRow.APPLICATIONOWNER_INDEX, pApplicationOwner);
        // selectFirst returns only one row even if several match the owner.
        return FlxServerRegistryDBRow.getTableDef().selectFirst(getTransaction(), criteria);
    }

    public String getBaseUrlForApplicationOwner(ApplicationOwnerEnum pApplicationOwner) throws SQLException
    {
        FlxServerRegistryDBRow row = getRow(pApplicationOwner);
        // An owner with no registry row yields null.
        return row == null ? null : row.getBaseUrl();
    }

    public void registerHeartBeat() throws SQLException
    {
        // The owner comes from settings, so each server writes only its own application's row.
        ApplicationOwnerEnum owner = FlexSettingsProviderFactory.getInstance().getApplicationOwner();
        FlxServerRegistryDBRow row = getRow(owner);
        if (row == null)
        {
            // A missing row is created with the owner name, then filled in by the same steps as an
            // existing row.
            row = FlxServerRegistryDBRow.getTableDef().createNewRow(getTransaction());
            row.setApplicationOwner(owner.name());
        }
        row.setBaseUrl(getOwnBaseUrl());
        // The heartbeat time is taken when this method runs, so each call moves it forward.
        row.setLastHeartbeatOn(new Timestamp(System.currentTimeMillis()));
        row.update(getTransaction());
    }

    public List<FlxServerRegistryDataObject> getServerRegistry() throws SQLException
    {
        List<FlxServerRegistryDataObject> list = new ArrayList<>();
        // Null criteria select every row of the table.
        for (FlxServerRegistryDBRow row : FlxServerRegistryDBRow.getTableDef().selectAll(getTransaction(), null))
        {
            list.add(row.toDataObject());
        }
        return list;
    }
}
