/*
 * Run-settings CRUD on the generic base, plus one read of every run setting belonging to a user.
 * The overrides give the base the table def, the data object's id and the primary key's attribute
 * index.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.RunSettingsDBRow;
import jaltenix.css.model.pojo.RunSettingsDataObject;

import java.sql.SQLException;
import java.util.List;

/**
 * DB access for users' saved run settings.
 */
public class RunSettingsDBAccess extends FlexCrudDBAccess<RunSettingsDataObject, RunSettingsDBRow, Long>
{
    public RunSettingsDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    @Override
    protected FlexDBTable<RunSettingsDBRow> getTableDef()
    {
        return RunSettingsDBRow.getTableDef();
    }

    @Override
    protected Long getId(RunSettingsDataObject pDataObject)
    {
        return pDataObject.getRunSettingsId();
    }

    @Override
    protected int getPrimaryKeyAttributeIndex()
    {
        return RunSettingsDBRow.RUNSETTINGSID_INDEX;
    }

    public List<RunSettingsDataObject> getRunSettingsByUserId(Long pUserId) throws SQLException
    {
        FlexDBQueryCriteria criteria = getTableDef().createQueryCriteria();
        // Filters only on the user id and requests no order, so the list follows whatever order
        // the select returns.
        criteria.andEqual(RunSettingsDBRow.USERID_INDEX, pUserId);
        return mapToDataObjects(getTableDef().selectAll(getTransaction(), criteria));
    }
}
