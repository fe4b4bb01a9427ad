/*
 * Reads groups within the caller's transaction: names of active groups for given ids, and ids of
 * this application's groups for given names.
 */
package jaltenix.core.security.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.security.jdbc.entities.FlxGroupDBRow;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads groups.
 */
public class GroupDBAccess extends FlexDBAccess
{
    public GroupDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    /**
     * Names of the active groups among pGroupIds.
     */
    public List<String> getActiveGroupNames(List<Long> pGroupIds) throws SQLException
    {
        FlexDBQueryCriteria criteria = FlxGroupDBRow.getTableDef().createQueryCriteria();
        // Ids that match no group, or match an inactive one, are just absent from the result.
        criteria.andIN(FlxGroupDBRow.GROUPID_INDEX, pGroupIds);
        // Only groups flagged "Y" count as active.
        criteria.andEqual(FlxGroupDBRow.ISACTIVE_INDEX, "Y");
        List<String> names = new ArrayList<>();
        for (FlxGroupDBRow row : FlxGroupDBRow.getTableDef().selectAll(getTransaction(), criteria))
        {
            names.add(row.getGroupName());
        }
        return names;
    }

    /**
     * Ids of this application's groups named in pGroupNames (compared ignoring case).
     */
    public List<Long> getGroupIds(List<String> pGroupNames) throws SQLException
    {
        FlexDBQueryCriteria criteria = FlxGroupDBRow.getTableDef().createQueryCriteria();
        // Names are matched ignoring case, so "Admin" finds a group stored as "ADMIN".
        criteria.andINIgnoreCase(FlxGroupDBRow.GROUPNAME_INDEX, pGroupNames);
        // Restricted to the application owner from settings, so a same-named group of another
        // application is not returned.
        criteria.andEqual(FlxGroupDBRow.APPLICATIONOWNER_INDEX, FlexSettingsProviderFactory.getInstance().getApplicationOwner());
        List<Long> ids = new ArrayList<>();
        for (FlxGroupDBRow row : FlxGroupDBRow.getTableDef().selectAll(getTransaction(), criteria))
        {
            ids.add(row.getGroupId());
        }
        return ids;
    }
}
