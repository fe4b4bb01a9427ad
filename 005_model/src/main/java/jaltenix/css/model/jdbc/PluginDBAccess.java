/*
 * Looks up the active plug-in version for an application type through a generated query and copies
 * its columns into an ActivePluginDetails. An empty result becomes a FlexAPIException carrying the
 * type's display name.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.generated.queries.plugin.ActivePluginDetailsQuery;
import jaltenix.css.model.jdbc.generated.queries.plugin.ActivePluginDetailsQueryResultRow;
import jaltenix.css.model.plugin.ActivePluginDetails;

import java.sql.SQLException;
import java.util.List;

/**
 * DB access for installed plug-ins.
 */
public class PluginDBAccess extends FlexDBAccess
{
    public PluginDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    /**
     * The active plug-in version of pApplicationType; throws CSSML-01001 when none is active.
     */
    public ActivePluginDetails getActivePluginDetails(CSSApplicationTypeEnum pApplicationType) throws SQLException
    {
        ActivePluginDetailsQuery query = new ActivePluginDetailsQuery();
        // The filter compares against the enum constant's name, so the stored application type
        // must equal that name.
        query.createQueryCriteria().andEqual(ActivePluginDetailsQueryResultRow.APPLICATIONTYPE_INDEX, pApplicationType.name());
        // At most one row is read. If several rows matched, which one is returned depends on the
        // generated query's order.
        List<ActivePluginDetailsQueryResultRow> rows = query.selectAll(getTransaction(), 1);
        if (rows.isEmpty())
        {
            throw new FlexAPIException("CSSML-01001", pApplicationType.getDisplayName());
        }
        ActivePluginDetailsQueryResultRow row = rows.get(0);
        ActivePluginDetails details = new ActivePluginDetails();
        // The application type is taken from the argument, not from the row.
        details.setApplicationType(pApplicationType);
        details.setCode(row.getCode());
        details.setName(row.getName());
        details.setPluginVersion(row.getPluginVersion());
        details.setActivePluginVersionId(row.getActivePluginVersionId());
        return details;
    }
}
