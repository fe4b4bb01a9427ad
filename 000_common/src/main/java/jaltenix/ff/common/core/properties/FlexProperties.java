/*
 * Reads one named group of rows from the settings table ff.FLX_SETTING and offers string and
 * integer lookups, with or without defaults. Nothing is cached: every getter calls getAll, so each
 * lookup opens a connection, runs one query and closes it again.
 */
package jaltenix.ff.common.core.properties;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * A named set of settings (key/value). Each read goes to the store, so changed settings apply at
 * once.
 */
public class FlexProperties
{
    private static final String DATABASE_QUERY =
        "SELECT PROPERTY_KEY, PROPERTY_VALUE FROM ff.FLX_SETTING WHERE SETTING_GROUP = ?";

    private final String mName;

    public FlexProperties(String pName, PropertiesLoaderType pLoaderType)
    {
        mName = pName;
    }

    /**
     * All settings of the set.
     */
    public Map<String, String> getAll()
    {
        // LinkedHashMap keeps the result's row order; a key repeated within the group keeps its
        // last value.
        Map<String, String> values = new LinkedHashMap<>();
        // try-with-resources closes the statement and the connection even when the query fails.
        try (Connection connection = FlexTransaction.openConnection();
             PreparedStatement ps = connection.prepareStatement(DATABASE_QUERY))
        {
            ps.setString(1, mName);
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    values.put(rs.getString(1), rs.getString(2));
                }
            }
        }
        catch (SQLException e)
        {
            // getAll declares no checked exception, so the SQLException reaches callers wrapped in
            // an unchecked one.
            throw new FlexFrameworkException(e);
        }
        return values;
    }

    /**
     * @throws MissingResourceException when the key is not set
     */
    public String getString(String pKey)
    {
        // A key stored with a NULL value counts as missing.
        String value = getAll().get(pKey);
        if (value == null)
        {
            throw new MissingResourceException(pKey + " is not set in " + mName, mName, pKey);
        }
        return value;
    }

    public String getString(String pKey, String pDefault)
    {
        String value = getAll().get(pKey);
        return value == null ? pDefault : value;
    }

    /**
     * @throws MissingResourceException when the key is not set
     */
    public Integer getInteger(String pKey)
    {
        // Surrounding spaces are trimmed, e.g. " 42 " gives 42; non-numeric text throws
        // NumberFormatException.
        return Integer.valueOf(getString(pKey).trim());
    }

    public Integer getInteger(String pKey, Integer pDefault)
    {
        String value = getAll().get(pKey);
        // Blank text falls back to the default like a missing key, but text such as "abc" still
        // throws NumberFormatException.
        return (value == null || value.isBlank()) ? pDefault : Integer.valueOf(value.trim());
    }

    @Override
    public String toString()
    {
        return "FlexProperties[" + mName + "]";
    }
}
