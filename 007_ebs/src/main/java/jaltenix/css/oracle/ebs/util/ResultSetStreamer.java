/*
 * Turns a JDBC ResultSet into a lazy, sequential Stream. Each element pulled advances the cursor
 * one row, and readRow copies every column into a map, converting CLOB, BLOB and Oracle ROWID
 * values. The caller's RowMapper then turns that map into the element. No row is read until the
 * stream is consumed, and the stream registers no close handler, so closing the ResultSet is left
 * to the caller.
 */
package jaltenix.css.oracle.ebs.util;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import oracle.sql.ROWID;

public class ResultSetStreamer {


    private Map<String, Object> readRow(ResultSet pResultSet) throws Exception {
        // The insertion-ordered map keeps the column order of the query, and JDBC column indexes
        // start at 1.
        Map<String, Object> row = new LinkedHashMap<>();
        ResultSetMetaData meta = pResultSet.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            Object value = pResultSet.getObject(i);

            // Handle Oracle CLOB
            if (value instanceof Clob clobValue) {
                // The whole CLOB is read into one String, starting at position 1.
                value = clobValue.getSubString(1, (int) clobValue.length());
            }

            // Handle Oracle BLOB
            else if (value instanceof Blob blobValue) {
				// The full BLOB content is read and the value becomes whatever BlobTextDecoder
				// returns for it.
				byte[] blobData = blobValue.getBytes(1, (int)blobValue.length());
				value = BlobTextDecoder.decode(blobData);
            }

            // Handle Oracle ROWID
            else if (value instanceof ROWID rowValue) {
                value = rowValue.stringValue();
            }

            String columnName = meta.getColumnName(i);
            String uniqueColumnName = columnName;

            // Duplicate column names get a numeric suffix
            int suffix = 1;
            // Example: columns ID, NAME, ID give the keys ID, NAME, ID_1, and a third ID becomes
            // ID_2. If a real column already uses ID_1, the loop keeps counting until it finds a
            // free key.
            while (row.containsKey(uniqueColumnName)) {
                uniqueColumnName = columnName + "_" + suffix;
                suffix++;
            }

            row.put(uniqueColumnName, value);
        }
        return row;
    }


    @FunctionalInterface
    public interface RowMapper<T> {
        T onRow(Map<String, Object> row) throws Exception;
    }
    public <T> Stream<T> processResultSetStream(ResultSet pResultSet, RowMapper<T> mapper) {

        // Long.MAX_VALUE marks the size as unknown, ORDERED keeps row order, and NONNULL declares
        // that mapper results are not null.
        Spliterator<T> spliterator = new Spliterators.AbstractSpliterator<T>(Long.MAX_VALUE, Spliterator.ORDERED | Spliterator.NONNULL) {
            @Override
            public boolean tryAdvance(Consumer<? super T> action) {
                try {
                    // When the rows run out, returning false ends the stream.
                    if (!pResultSet.next()) {
                        return false;
                    }
                    Map<String, Object> nodeMap = readRow(pResultSet);
                    T mapped = mapper.onRow(nodeMap);
                    action.accept(mapped);
                    return true;
                } catch (Exception e) {
                    // tryAdvance cannot throw checked exceptions, so SQL and mapper failures are
                    // wrapped and abort the terminal operation.
                    throw new FlexRuntimeException("Error processing ResultSet stream", e);
                }
            }
        };

        // false makes the stream sequential, so the forward-only cursor is advanced from a single
        // thread.
        return StreamSupport.stream(spliterator, false);
    }
}
