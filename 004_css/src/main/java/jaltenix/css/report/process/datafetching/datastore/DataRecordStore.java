package jaltenix.css.report.process.datafetching.datastore;

import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.stream.Stream;

/**
 * Holds the records fetched for one step. They can be read any number of times; close each
 * stream that getDataRecords returns.
 */
public interface DataRecordStore
{
    /**
     * Stores the records of the stream and closes it.
     */
    void store(Stream<DataRecord> pRecords);

    Stream<DataRecord> getDataRecords();

    int getStoredCount();

    /**
     * Releases what the store holds.
     */
    void cleanup();
}
