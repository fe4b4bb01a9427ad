/*
 * Reads and writes the property rows of one environment, matching rows by environment id and by
 * property code. Every read goes through getRows, which selects all rows whose environment id
 * matches, so each caller sees the same set in the order the table def's select returns.
 * getEnvironmentPropertyValues flattens those rows into a code-to-value map, and a row that points
 * at a credential is replaced by values from the secret manager. Full updates and patches share
 * saveProperties, which matches incoming objects to existing rows by property code inside the
 * caller's transaction. Only a full update deletes the rows that were not named.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.EnvironmentPropertyDBRow;
import jaltenix.css.model.pojo.EnvironmentPropertyDataObject;
import jaltenix.css.model.secret.CSSSecretManager;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DB access for the properties of an environment, kept one row per property code.
 */
public class EnvironmentPropertyDBAccess extends FlexCrudDBAccess<EnvironmentPropertyDataObject, EnvironmentPropertyDBRow, Long>
{
    public EnvironmentPropertyDBAccess(FlexTransaction pTransaction)
    {
        super(pTransaction);
    }

    @Override
    protected FlexDBTable<EnvironmentPropertyDBRow> getTableDef()
    {
        return EnvironmentPropertyDBRow.getTableDef();
    }

    @Override
    protected Long getId(EnvironmentPropertyDataObject pDataObject)
    {
        return pDataObject.getEnvironmentPropertyId();
    }

    @Override
    protected int getPrimaryKeyAttributeIndex()
    {
        return EnvironmentPropertyDBRow.ENVIRONMENTPROPERTYID_INDEX;
    }

    /**
     * The single query behind every read here and behind saveProperties. It filters only on
     * environment id and requests no order.
     */
    private List<EnvironmentPropertyDBRow> getRows(Long pEnvironmentId) throws SQLException
    {
        FlexDBQueryCriteria criteria = getTableDef().createQueryCriteria();
        criteria.andEqual(EnvironmentPropertyDBRow.ENVIRONMENTID_INDEX, pEnvironmentId);
        return getTableDef().selectAll(getTransaction(), criteria);
    }

    public List<EnvironmentPropertyDBRow> getEnvironmentPropertyDBRowsByEnvironmentId(Long pEnvironmentId) throws SQLException
    {
        return getRows(pEnvironmentId);
    }

    public List<EnvironmentPropertyDataObject> getEnvironmentPropertiesByEnvironmentId(Long pEnvironmentId) throws SQLException
    {
        return mapToDataObjects(getRows(pEnvironmentId));
    }

    /**
     * The environment's property values by code, as the plug-in's environment takes them: a
     * credential property gives the values of its secret.
     */
    public Map<String, Serializable> getEnvironmentPropertyValues(Long pEnvironmentId) throws SQLException
    {
        // Later puts win. If two properties, or a secret's values and a plain property, produce
        // the same key, the last one put stays, and the HashMap keeps no order.
        Map<String, Serializable> values = new HashMap<>();
        for (EnvironmentPropertyDataObject property : getEnvironmentPropertiesByEnvironmentId(pEnvironmentId))
        {
            // A property with a credential id adds the secret's values in place of its own value.
            // The property code is passed to getSecretValuesMap, which returns the keys and values
            // that are added.
            if (property.getCredentialId() != null)
            {
                try
                {
                    values.putAll(new CSSSecretManager().getSecret(property.getCredentialId()).getSecretValuesMap(property.getPropertyCode()));
                }
                catch (FlexCheckedException e)
                {
                    // The checked secret error is rethrown wrapped in FlexFrameworkException, so
                    // the signature still declares only SQLException.
                    throw new FlexFrameworkException(e);
                }
            }
            else
            {
                values.put(property.getPropertyCode(), property.getPropertyValue());
            }
        }
        return values;
    }

    /**
     * Makes pProperties the environment's properties: codes not given are deleted.
     */
    public List<EnvironmentPropertyDataObject> updateEnvironmentProperties(Long pEnvironmentId, List<EnvironmentPropertyDataObject> pProperties)
        throws SQLException
    {
        return saveProperties(pEnvironmentId, pProperties, false);
    }

    /**
     * Creates or changes the given properties only; a patch keeps the values it does not name.
     */
    public List<EnvironmentPropertyDataObject> patchEnvironmentProperties(Long pEnvironmentId, List<EnvironmentPropertyDataObject> pProperties)
        throws SQLException
    {
        return saveProperties(pEnvironmentId, pProperties, true);
    }

    private List<EnvironmentPropertyDataObject> saveProperties(Long pEnvironmentId, List<EnvironmentPropertyDataObject> pProperties, boolean pPatch)
        throws SQLException
    {
        // Existing rows keyed by property code. If two rows share a code, the one read later
        // replaces the earlier in this map and is the only one matched. Entries are removed as
        // they are matched, so what is left afterwards is the set of rows no incoming property
        // named.
        Map<String, EnvironmentPropertyDBRow> existing = new LinkedHashMap<>();
        for (EnvironmentPropertyDBRow row : getRows(pEnvironmentId))
        {
            existing.put(row.getPropertyCode(), row);
        }
        // A null list counts as empty. A full update then deletes every row of the environment,
        // and a patch changes nothing.
        List<EnvironmentPropertyDataObject> properties = pProperties == null ? List.of() : pProperties;
        List<EnvironmentPropertyDBRow> saved = new ArrayList<>();
        for (EnvironmentPropertyDataObject property : properties)
        {
            // The environment id is forced onto each incoming object, so any id it carried is
            // overwritten before it is copied to a row.
            property.setEnvironmentId(pEnvironmentId);
            // This uses remove, not get. If a code appears twice in pProperties, only the first
            // occurrence updates the existing row and the second inserts a new row.
            EnvironmentPropertyDBRow row = existing.remove(property.getPropertyCode());
            if (row == null)
            {
                row = getTableDef().createNewRow(getTransaction());
                // A new row defaults to active when the caller left isActive unset. The default is
                // also written back into the caller's object.
                if (property.getIsActive() == null)
                {
                    property.setIsActive(Boolean.TRUE);
                }
                row.fromDataObject(property);
                row.insert(getTransaction());
            }
            else
            {
                if (pPatch)
                {
                    // A patch goes through fromDataObjectPatch and gets no isActive default, so an
                    // unset flag is passed on as null for that method to handle.
                    row.fromDataObjectPatch(property);
                }
                else
                {
                    // A full update of an existing row gets the same active default as an insert,
                    // because fromDataObject copies every field.
                    if (property.getIsActive() == null)
                    {
                        property.setIsActive(Boolean.TRUE);
                    }
                    row.fromDataObject(property);
                }
                row.update(getTransaction());
            }
            saved.add(row);
        }
        // Only a full update deletes what remains in existing. For example, rows A, B and C with
        // pProperties [A, D] update A, insert D, and delete B and C. A patch with the same list
        // leaves B and C as they are.
        if (!pPatch)
        {
            for (EnvironmentPropertyDBRow removed : existing.values())
            {
                removed.delete(getTransaction());
            }
        }
        // The result holds only the rows just inserted or updated, in input order. Deleted rows
        // are not included, and for a patch neither are the untouched rows.
        return mapToDataObjects(saved);
    }
}
