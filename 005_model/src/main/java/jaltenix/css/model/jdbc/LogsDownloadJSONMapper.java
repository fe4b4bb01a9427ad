/*
 * Turns database rows and stored JSON text into indented JSON strings for a logs download, naming
 * each value by the attribute name from the row's table def.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexDBColumn;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The JSON texts of a request's rows and data that go into a logs download.
 */
public class LogsDownloadJSONMapper
{
    /**
     * Number of spaces per nesting level, passed to every toString call.
     */
    private static final int INDENT = 2;

    /**
     * The row's attributes by attribute name (timestamps as text).
     */
    public String rowToJSON(FlexDBRow<?, ?> pRow)
    {
        return toJSONObject(pRow).toString(INDENT);
    }

    public String rowsToJSON(List<? extends FlexDBRow<?, ?>> pRows)
    {
        JSONArray array = new JSONArray();
        if (pRows != null)
        {
            // A null list yields an empty JSONArray.
            pRows.forEach(row -> array.put(toJSONObject(row)));
        }
        return array.toString(INDENT);
    }

    /**
     * pJson indented; text that is not JSON is returned as it is.
     */
    public String prettyPrintJson(String pJson)
    {
        if (FlexCommonUtils.isEmpty(pJson))
        {
            return pJson == null ? "" : pJson;
        }
        try
        {
            String trimmed = pJson.trim();
            // After trimming, text starting with [ is parsed as an array and anything else as an
            // object. The pretty form is built from the trimmed text, but a parse failure returns
            // the untrimmed input.
            return trimmed.startsWith("[") ? new JSONArray(trimmed).toString(INDENT) : new JSONObject(trimmed).toString(INDENT);
        }
        catch (JSONException e)
        {
            return pJson;
        }
    }

    private static JSONObject toJSONObject(FlexDBRow<?, ?> pRow)
    {
        JSONObject json = new JSONObject();
        List<FlexDBColumn> columns = pRow.getDef().getColumns();
        for (int i = 0; i < columns.size(); i++)
        {
            Object value = pRow.getAttributeValue(i);
            // Numbers and booleans stay JSON primitives, null becomes JSONObject.NULL, and any
            // other value, such as a Timestamp, is stored as its toString text. The column at
            // position i supplies the name for the attribute value read at index i.
            json.put(columns.get(i).getAttributeName(), value == null ? JSONObject.NULL : (value instanceof Number || value instanceof Boolean ? value : value.toString()));
        }
        return json;
    }
}
