package jaltenix.css.migration.type.impl.csv;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * Writes a migration file of delimited rows (UTF-8) at a path, in a given CSV format.
 */
public abstract class AbstractMigrationCSVPrinter implements Closeable {

    private final CSVPrinter mPrinter;

    protected AbstractMigrationCSVPrinter(final String pFilePath) throws IOException {
        this(pFilePath, CSVFormat.DEFAULT);
    }

    protected AbstractMigrationCSVPrinter(final String pFilePath, final CSVFormat pFormat) throws IOException {
        mPrinter = new CSVPrinter(Files.newBufferedWriter(Paths.get(pFilePath), StandardCharsets.UTF_8), pFormat);
    }

    /**
     * Writes the names as one row, e.g. a header.
     */
    protected void writeCSVAttributes(final List<String> pAttributes) throws IOException {
        mPrinter.printRecord(pAttributes);
    }

    /**
     * Writes the row's values in header order; a header without a value gets null.
     */
    protected void writeCSVDataRow(final List<String> pHeaders, final Map<String, String> pRow) throws IOException {
        final List<String> values = new ArrayList<>(pHeaders.size());
        for (final String header : pHeaders) {
            values.add(pRow.get(header));
        }
        mPrinter.printRecord(values);
    }

    protected void flush() throws IOException {
        mPrinter.flush();
    }

    @Override
    public void close() throws IOException {
        mPrinter.close(true);
    }
}
