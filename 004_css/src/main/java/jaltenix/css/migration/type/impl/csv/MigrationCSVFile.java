package jaltenix.css.migration.type.impl.csv;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;

/**
 * The CSV file of one migration level: its header row is written on creation, then one row per
 * migrated record. Each row is flushed, so the file on disk is complete up to the last record.
 */
public class MigrationCSVFile extends AbstractMigrationCSVPrinter {

    private final File mFile;
    private final List<String> mHeaders;
    private int mRowCount = 0;

    public MigrationCSVFile(final File pFile, final CSVFormat pFormat, final List<String> pHeaders) throws IOException {
        super(pFile.getPath(), pFormat);
        mFile = pFile;
        mHeaders = List.copyOf(pHeaders);
        writeCSVAttributes(mHeaders);
        flush();
    }

    public void writeRow(final Map<String, String> pRow) throws IOException {
        writeCSVDataRow(mHeaders, pRow);
        flush();
        mRowCount++;
    }

    public File getFile() {
        return mFile;
    }

    public int getRowCount() {
        return mRowCount;
    }
}
