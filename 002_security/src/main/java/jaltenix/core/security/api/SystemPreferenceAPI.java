/*
 * Lists system preferences page by page with a caller-given filter and order, and creates or
 * updates one preference by its key. Each call runs in its own transaction, and SQL errors go
 * through handleException.
 */
package jaltenix.core.security.api;

import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.jdbc.entities.FlxSystemPreferenceDBRow;
import jaltenix.core.security.pojo.FlxSystemPreferenceDataObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * System preferences: key/value pairs any user may read; setting one needs no special role.
 */
public class SystemPreferenceAPI extends FlexCoreSecurityServicesAPI
{
    public SystemPreferenceAPI()
    {
    }

    public PaginatedResponse<FlxSystemPreferenceDataObject> getSystemPreferencesByQueryAndOrderCriteria(
        FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy, FlexPageInput pPageInput)
    {
        try (var transaction = initiateTransaction("getSystemPreferencesByQueryAndOrderCriteria"))
        {
            PaginatedResponse<FlxSystemPreferenceDBRow> rows =
                FlxSystemPreferenceDBRow.getTableDef().selectAll2(transaction, pQuery, pOrderBy, pPageInput);
            List<FlxSystemPreferenceDataObject> items = new ArrayList<>();
            rows.getItems().forEach(r -> items.add(r.toDataObject()));
            // The response is built from the row page, and its items are then replaced by the
            // converted data objects.
            PaginatedResponse<FlxSystemPreferenceDataObject> result = new PaginatedResponse<>(rows);
            result.setItems(items);
            return result;
        }
        catch (SQLException pE)
        {
            throw handleException(pE);
        }
    }

    /**
     * Creates or updates the preference of pPojo's key.
     */
    public FlxSystemPreferenceDataObject setSystemPreference(FlxSystemPreferenceDataObject pPojo)
    {
        // Checked before any transaction is opened.
        if (pPojo == null || pPojo.getPreferenceKey() == null)
        {
            throw new FlexMissingRequiredInputException("PreferenceKey");
        }
        try (var transaction = initiateTransaction("setSystemPreference"))
        {
            FlxSystemPreferenceDBRow row =
                FlxSystemPreferenceDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction, pPojo.getPreferenceKey());
            // A new row takes all its fields from pPojo; an existing row keeps its stored fields,
            // and only its value is changed below.
            if (row == null)
            {
                row = FlxSystemPreferenceDBRow.getTableDef().createNewRow(transaction);
                row.fromDataObject(pPojo);
            }
            // The value is set in both cases, so a null value in pPojo stores null.
            row.setPreferenceValue(pPojo.getPreferenceValue());
            row.update(transaction);
            transaction.commit();
            // Returns the state of the stored row, not pPojo.
            return row.toDataObject();
        }
        catch (SQLException pE)
        {
            throw handleException(pE);
        }
    }
}
