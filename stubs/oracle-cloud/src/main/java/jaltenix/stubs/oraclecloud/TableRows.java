package jaltenix.stubs.oraclecloud;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for an Oracle Cloud pod, how its imports apply an uploaded file's rows to a table: the
 * header's attribute names name the columns ("ProfileOptionCode" is PROFILE_OPTION_CODE); a row
 * whose primary key is in the table updates that row, any other is inserted.
 */
final class TableRows
{
    /**
     * Counts of one import: inserted, updated and failed rows, and a log line per failed row.
     */
    record Result(int inserted, int updated, List<String> errorLines)
    {
    }

    private TableRows()
    {
    }

    static Result apply(Connection pConnection, String pTable, List<String> pHeader, List<List<String>> pRows) throws SQLException
    {
        List<String> columns = pHeader.stream().map(a -> a.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT)).toList();
        List<String> keys = new ArrayList<>();
        try (ResultSet rs = pConnection.getMetaData().getPrimaryKeys(null, null, pTable.toUpperCase(Locale.ROOT)))
        {
            while (rs.next())
            {
                keys.add(rs.getString("COLUMN_NAME"));
            }
        }
        List<String> others = columns.stream().filter(c -> !keys.contains(c)).toList();
        String update = "UPDATE " + pTable + " SET " + String.join(" = ?, ", others) + " = ? WHERE " + String.join(" = ? AND ", keys) + " = ?";
        String insert = "INSERT INTO " + pTable + " (" + String.join(", ", columns) + ") VALUES (" + "?, ".repeat(columns.size() - 1) + "?)";
        int inserted = 0;
        int updated = 0;
        List<String> errorLines = new ArrayList<>();
        for (int r = 0; r < pRows.size(); r++)
        {
            List<String> row = pRows.get(r);
            try
            {
                List<String> values = new ArrayList<>();
                others.forEach(c -> values.add(row.get(columns.indexOf(c))));
                keys.forEach(k -> values.add(columns.contains(k) ? row.get(columns.indexOf(k)) : null));
                if (!others.isEmpty() && !keys.isEmpty() && execute(pConnection, update, values) > 0)
                {
                    updated++;
                }
                else
                {
                    execute(pConnection, insert, row);
                    inserted++;
                }
            }
            catch (SQLException | RuntimeException e)
            {
                errorLines.add("ERROR: row " + (r + 1) + ": " + e.getMessage());
            }
        }
        return new Result(inserted, updated, errorLines);
    }

    private static int execute(Connection pConnection, String pSql, List<String> pValues) throws SQLException
    {
        try (PreparedStatement ps = pConnection.prepareStatement(pSql))
        {
            for (int i = 0; i < pValues.size(); i++)
            {
                ps.setString(i + 1, pValues.get(i));
            }
            return ps.executeUpdate();
        }
    }
}
