/*
 * Keeps records in a synchronized list: store appends a stream's records in order, getDataRecords
 * streams a copy of the list, and cleanup empties it.
 */
package jaltenix.css.report.process.datafetching.datastore.memory;

import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

/**
 * Keeps the records in a list. The records are handed out as stored, not copied.
 */
public class MemoryDataRecordStore implements DataRecordStore
{
    private final List<DataRecord> mRecords = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void store(Stream<DataRecord> pRecords)
    {
        try (pRecords)
        {
            // Adds the records in encounter order, and try-with-resources closes the given stream
            // afterwards.
            pRecords.forEachOrdered(mRecords::add);
        }
    }

    @Override
    public Stream<DataRecord> getDataRecords()
    {
        // Because the list is copied, later store or cleanup calls do not change a stream already
        // handed out.
        return new ArrayList<>(mRecords).stream();
    }

    @Override
    public int getStoredCount()
    {
        return mRecords.size();
    }

    @Override
    public void cleanup()
    {
        mRecords.clear();
    }
}
