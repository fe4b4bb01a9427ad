package jaltenix.stubs.oracleebsweb;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Stand-in for the Forms runtime of an EBS instance playing a playback file: it reads the file's
 * commands one by one, does each on the EBS database and writes it to the record file (flushed
 * after each), so that the record file ends with the file's closing commands once all went well.
 * On the first failure it writes "ERROR message" and stops, as a form stops at an error.
 * <p>
 * Commands (a token with spaces is in double quotes; backslash escapes \\, \", \n, \t; a line
 * ending in " \" goes on in the next line; lines starting with # are comments):
 * <ul>
 * <li>VALUE block field value: enters the value into the field of the current record of the block
 * (a block is a table of the APPS schema, its fields its columns).</li>
 * <li>CLICK block field: goes to the field; a field holding a flexfield opens it: the descriptive
 * flexfield whose context column it is, or the key flexfield whose combination id it holds.</li>
 * <li>USER_EXIT FLEX UPDATE segment column value, USER_EXIT FLEX VALIDATE segment column: enters
 * and checks a segment of the open flexfield (segment 0 is the first enabled segment; a
 * descriptive flexfield's global segments come first, then its context, then the context's
 * segments; column 0 only).</li>
 * <li>USER_EXIT FLEX ACCEPT: closes the flexfield: a descriptive flexfield's segments go into
 * their columns of the record; a key flexfield's segments make a combination (found, or created
 * with an id from the sequence table_S) whose id goes into the field.</li>
 * <li>KEY COMMIT: saves the current record as a new row; a primary key column left empty gets
 * the next value of the sequence table_S.</li>
 * <li>MENU CUSTOM FILE EXIT_ORACLE_APPLICATIONS and USER_EXIT CHOICE OK: leave the application.</li>
 * </ul>
 */
final class FormsPlayer
{
    private final Connection mConnection;
    private String mBlock;
    private final Map<String, Object> mRecord = new LinkedHashMap<>();
    private Flexfield mFlexfield;
    private final Map<Integer, String> mSegments = new TreeMap<>();

    FormsPlayer(Connection pConnection)
    {
        mConnection = pConnection;
    }

    /**
     * An open flexfield: the field it was opened from, its segment columns in segment order
     * (descriptive: global segments, then null for the context), and for a key flexfield its
     * combination table, id column, structure column and structure.
     */
    private record Flexfield(String field, List<String> columns, String contextColumn, String dffName, String table,
                             String idColumn, String structureColumn, Object structure)
    {
    }

    /**
     * Plays the file into the record file; returns how many commands were played.
     */
    int play(Path pPlayFile, Path pRecordFile) throws IOException
    {
        int played = 0;
        try (BufferedWriter record = Files.newBufferedWriter(pRecordFile, StandardCharsets.UTF_8))
        {
            for (String line : joinContinuations(Files.readAllLines(pPlayFile, StandardCharsets.UTF_8)))
            {
                if (line.isBlank() || line.startsWith("#"))
                {
                    continue;
                }
                try
                {
                    run(tokens(line));
                }
                catch (SQLException | RuntimeException e)
                {
                    record.write("ERROR " + e.getMessage());
                    record.newLine();
                    record.flush();
                    return played;
                }
                record.write(line);
                record.newLine();
                record.flush();
                played++;
            }
        }
        return played;
    }

    private static List<String> joinContinuations(List<String> pLines)
    {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String line : pLines)
        {
            if (line.endsWith(" \\"))
            {
                current.append(line, 0, line.length() - 1);
                continue;
            }
            lines.add(current.append(line).toString());
            current.setLength(0);
        }
        return lines;
    }

    static List<String> tokens(String pLine)
    {
        List<String> tokens = new ArrayList<>();
        StringBuilder token = null;
        boolean quoted = false;
        for (int i = 0; i < pLine.length(); i++)
        {
            char c = pLine.charAt(i);
            if (c == '\\' && i + 1 < pLine.length())
            {
                char next = pLine.charAt(++i);
                token = token == null ? new StringBuilder() : token;
                token.append(next == 'n' ? '\n' : next == 't' ? '\t' : next);
            }
            else if (c == '"')
            {
                quoted = !quoted;
                token = token == null ? new StringBuilder() : token;
            }
            else if (Character.isWhitespace(c) && !quoted)
            {
                if (token != null)
                {
                    tokens.add(token.toString());
                    token = null;
                }
            }
            else
            {
                token = token == null ? new StringBuilder() : token;
                token.append(c);
            }
        }
        if (token != null)
        {
            tokens.add(token.toString());
        }
        return tokens;
    }

    private void run(List<String> pTokens) throws SQLException
    {
        String command = String.join(" ", pTokens.subList(0, Math.min(3, pTokens.size())));
        if (command.equals("MENU CUSTOM FILE") || command.equals("USER_EXIT CHOICE OK"))
        {
            return;
        }
        if (pTokens.get(0).equals("VALUE") && pTokens.size() == 4)
        {
            mRecord.put(column(block(pTokens.get(1)), pTokens.get(2)), pTokens.get(3));
        }
        else if (pTokens.get(0).equals("CLICK") && pTokens.size() == 3)
        {
            mFlexfield = openFlexfield(block(pTokens.get(1)), column(pTokens.get(1), pTokens.get(2)));
            mSegments.clear();
        }
        else if (command.equals("USER_EXIT FLEX UPDATE") && pTokens.size() == 6)
        {
            mSegments.put(segment(pTokens.get(3), pTokens.get(4)), pTokens.get(5));
        }
        else if (command.equals("USER_EXIT FLEX VALIDATE") && pTokens.size() == 5)
        {
            segment(pTokens.get(3), pTokens.get(4));
        }
        else if (command.equals("USER_EXIT FLEX ACCEPT") && pTokens.size() == 3)
        {
            acceptFlexfield();
        }
        else if (pTokens.equals(List.of("KEY", "COMMIT")))
        {
            commit();
        }
        else
        {
            throw new IllegalArgumentException("Unknown command " + pTokens);
        }
    }

    private String block(String pBlock)
    {
        if (mBlock != null && !mBlock.equals(pBlock) && !mRecord.isEmpty())
        {
            throw new IllegalStateException("Block " + mBlock + " has a record not saved");
        }
        mBlock = pBlock;
        return pBlock;
    }

    /**
     * The column of an APPS table, as the dictionary names it; an unknown one fails.
     */
    private String column(String pTable, String pColumn) throws SQLException
    {
        List<Object> row = queryRow("SELECT column_name FROM information_schema.columns WHERE table_schema = 'APPS' AND table_name = ? AND column_name = ?",
                                    pTable.toUpperCase(), pColumn.toUpperCase());
        if (row == null)
        {
            throw new IllegalArgumentException("Field " + pTable + "." + pColumn + " does not exist");
        }
        return (String) row.get(0);
    }

    private Flexfield openFlexfield(String pTable, String pField) throws SQLException
    {
        List<Object> dff = queryRow("SELECT application_id, descriptive_flexfield_name, context_user_override_flag FROM fnd_descriptive_flexs "
                                    + "WHERE application_table_name = ? AND context_column_name = ?", pTable.toUpperCase(), pField);
        if (dff != null)
        {
            List<String> columns = queryColumn("SELECT application_column_name FROM fnd_descr_flex_column_usages WHERE application_id = ? "
                                               + "AND descriptive_flexfield_name = ? AND descriptive_flex_context_code = 'Global Data Elements' "
                                               + "AND enabled_flag = 'Y' ORDER BY column_seq_num", dff.get(0), dff.get(1));
            columns.add(null);
            return new Flexfield(pField, columns, pField, (String) dff.get(1), null, null, null, null);
        }
        List<Object> kff = queryRow("SELECT application_id, id_flex_code, application_table_name, set_defining_column_name FROM fnd_id_flexs "
                                    + "WHERE unique_id_column_name = ?", pField);
        if (kff == null)
        {
            return null;
        }
        Object structure = mRecord.containsKey(kff.get(3))
            ? mRecord.get(kff.get(3))
            : queryRow("SELECT MIN(id_flex_num) FROM fnd_id_flex_structures WHERE application_id = ? AND id_flex_code = ?", kff.get(0), kff.get(1)).get(0);
        List<String> columns = queryColumn("SELECT application_column_name FROM fnd_id_flex_segments WHERE application_id = ? AND id_flex_code = ? "
                                           + "AND id_flex_num = ? AND enabled_flag = 'Y' ORDER BY segment_num", kff.get(0), kff.get(1), structure);
        return new Flexfield(pField, columns, null, null, (String) kff.get(2), pField, (String) kff.get(3), structure);
    }

    private int segment(String pSegment, String pColumn)
    {
        if (mFlexfield == null)
        {
            throw new IllegalStateException("No flexfield is open");
        }
        int segment = Integer.parseInt(pSegment);
        if (!"0".equals(pColumn) || segment < 0 || (mFlexfield.dffName() == null && segment >= mFlexfield.columns().size()))
        {
            throw new IllegalArgumentException("Segment " + pSegment + " " + pColumn + " does not exist");
        }
        return segment;
    }

    private void acceptFlexfield() throws SQLException
    {
        if (mFlexfield == null)
        {
            throw new IllegalStateException("No flexfield is open");
        }
        List<String> columns = new ArrayList<>(mFlexfield.columns());
        if (mFlexfield.dffName() != null)
        {
            String context = mSegments.get(columns.size() - 1);
            if (context != null && !context.isEmpty())
            {
                List<Object> code = queryRow("SELECT descriptive_flex_context_code FROM fnd_descr_flex_contexts WHERE descriptive_flexfield_name = ? "
                                             + "AND (descriptive_flex_context_code = ? OR descriptive_flex_context_name = ?)", mFlexfield.dffName(), context, context);
                if (code == null)
                {
                    throw new IllegalArgumentException("Context " + context + " of " + mFlexfield.dffName() + " does not exist");
                }
                columns.set(columns.size() - 1, mFlexfield.contextColumn());
                mSegments.put(columns.size() - 1, (String) code.get(0));
                columns.addAll(queryColumn("SELECT application_column_name FROM fnd_descr_flex_column_usages WHERE descriptive_flexfield_name = ? "
                                           + "AND descriptive_flex_context_code = ? AND enabled_flag = 'Y' ORDER BY column_seq_num",
                                           mFlexfield.dffName(), code.get(0)));
            }
            for (Map.Entry<Integer, String> segment : mSegments.entrySet())
            {
                if (segment.getKey() >= columns.size() || columns.get(segment.getKey()) == null)
                {
                    throw new IllegalArgumentException("Segment " + segment.getKey() + " of " + mFlexfield.dffName() + " does not exist");
                }
                mRecord.put(columns.get(segment.getKey()), segment.getValue());
            }
        }
        else
        {
            for (String column : columns)
            {
                column(mFlexfield.table(), column);
            }
            column(mFlexfield.table(), mFlexfield.idColumn());
            column(mFlexfield.table(), mFlexfield.structureColumn());
            List<Object> values = new ArrayList<>();
            values.add(mFlexfield.structure());
            for (int i = 0; i < columns.size(); i++)
            {
                String value = mSegments.get(i);
                values.add(value == null || value.isEmpty() ? null : value);
            }
            String where = columns.stream().map(c -> c + " IS NOT DISTINCT FROM ?").collect(Collectors.joining(" AND "));
            List<Object> found = queryRow("SELECT " + mFlexfield.idColumn() + " FROM " + mFlexfield.table() + " WHERE "
                                          + mFlexfield.structureColumn() + " = ? AND " + where, values.toArray());
            Object id = found != null ? found.get(0) : insert(mFlexfield.table(), combination(columns, values));
            mRecord.put(mFlexfield.field(), id);
        }
        mFlexfield = null;
    }

    private Map<String, Object> combination(List<String> pColumns, List<Object> pValues)
    {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(mFlexfield.structureColumn(), pValues.get(0));
        for (int i = 0; i < pColumns.size(); i++)
        {
            row.put(pColumns.get(i), pValues.get(i + 1));
        }
        return row;
    }

    private void commit() throws SQLException
    {
        if (mBlock == null || mRecord.isEmpty())
        {
            throw new IllegalStateException("No record to save");
        }
        insert(mBlock.toUpperCase(), mRecord);
        mRecord.clear();
    }

    /**
     * Inserts the row into the table (names checked against the dictionary); a missing primary
     * key gets the next value of the table's sequence. Returns the primary key's value.
     */
    private Object insert(String pTable, Map<String, Object> pRow) throws SQLException
    {
        Map<String, Object> row = new LinkedHashMap<>(pRow);
        List<Object> key = queryRow("SELECT k.column_name FROM information_schema.table_constraints c JOIN information_schema.key_column_usage k "
                                    + "ON k.constraint_name = c.constraint_name AND k.table_schema = c.table_schema "
                                    + "WHERE c.table_schema = 'APPS' AND c.table_name = ? AND c.constraint_type = 'PRIMARY KEY'", pTable);
        if (key != null && row.get(key.get(0)) == null)
        {
            row.put((String) key.get(0), nextValue(pTable));
        }
        for (String column : row.keySet())
        {
            column(pTable, column);
        }
        String sql = "INSERT INTO " + pTable + " (" + String.join(", ", row.keySet()) + ") VALUES ("
                     + row.keySet().stream().map(c -> "?").collect(Collectors.joining(", ")) + ")";
        try (PreparedStatement statement = prepare(sql, row.values().toArray()))
        {
            statement.executeUpdate();
        }
        return key == null ? null : row.get(key.get(0));
    }

    private Object nextValue(String pTable) throws SQLException
    {
        List<Object> sequence = queryRow("SELECT sequence_name FROM information_schema.sequences WHERE sequence_schema = 'APPS' AND sequence_name = ?",
                                         pTable + "_S");
        if (sequence == null)
        {
            throw new IllegalStateException("Sequence " + pTable + "_S does not exist");
        }
        return queryRow("SELECT " + sequence.get(0) + ".NEXTVAL FROM dual").get(0);
    }

    private PreparedStatement prepare(String pSql, Object... pValues) throws SQLException
    {
        PreparedStatement statement = mConnection.prepareStatement(pSql);
        for (int i = 0; i < pValues.length; i++)
        {
            statement.setObject(i + 1, pValues[i]);
        }
        return statement;
    }

    private List<Object> queryRow(String pSql, Object... pValues) throws SQLException
    {
        try (PreparedStatement statement = prepare(pSql, pValues); ResultSet rows = statement.executeQuery())
        {
            if (!rows.next())
            {
                return null;
            }
            List<Object> row = new ArrayList<>();
            for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++)
            {
                row.add(rows.getObject(i));
            }
            return row;
        }
    }

    private List<String> queryColumn(String pSql, Object... pValues) throws SQLException
    {
        List<String> values = new ArrayList<>();
        try (PreparedStatement statement = prepare(pSql, pValues); ResultSet rows = statement.executeQuery())
        {
            while (rows.next())
            {
                values.add(rows.getString(1));
            }
        }
        return values;
    }
}
