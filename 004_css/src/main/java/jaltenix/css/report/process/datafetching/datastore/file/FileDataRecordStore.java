/*
 * Spills records to a temporary file of one JSON record per line and streams them back. The
 * constructor creates the file and an ObjectMapper whose DataRecord serializer and deserializer
 * share one step map. store appends and counts; each getDataRecords call opens a new reader over
 * the whole file, and the caller must close that stream; cleanup deletes the file.
 */
package jaltenix.css.report.process.datafetching.datastore.file;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStore;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.annotation.Nullable;

/**
 * Writes the records to a temporary file, one JSON record per line, and reads them back lazily,
 * so a step's records need not fit in memory.
 */
public class FileDataRecordStore implements DataRecordStore
{
    private static final String CLZ_NAM = FileDataRecordStore.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final File mFile;
    private final ObjectMapper mMapper;
    /**
     * Counts records written, not store calls; getDataRecords treats zero as a reason not to open
     * the file.
     */
    private final AtomicInteger mStoredCount = new AtomicInteger(0);

    /**
     * @param pTempDirectory directory of the file; null uses java.io.tmpdir
     * @throws IOException when the file cannot be created
     */
    public FileDataRecordStore(@Nullable File pTempDirectory) throws IOException
    {
        File directory = pTempDirectory != null ? pTempDirectory : new File(System.getProperty("java.io.tmpdir"));
        // An existing directory passes; otherwise it is created with its parents, and if that
        // fails construction stops.
        if (!directory.isDirectory() && !directory.mkdirs())
        {
            throw new IOException("Failed to create directory " + directory);
        }
        mFile = File.createTempFile("css_records_", ".json", directory);
        mFile.deleteOnExit();

        // One map instance is handed to both the serializer and the deserializer for the life of
        // this store.
        Map<String, BaseModuleStep> stepCache = new ConcurrentHashMap<>();
        SimpleModule module = new SimpleModule();
        module.addSerializer(DataRecord.class, new DataRecordFileSerializer(stepCache));
        module.addDeserializer(DataRecord.class, new DataRecordFileDeserializer(stepCache));
        mMapper = new ObjectMapper();
        mMapper.registerModule(module);
        // Closing the generator then leaves the output stream open, and the try block closes that
        // stream itself.
        mMapper.getFactory().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
    }

    @Override
    public synchronized void store(Stream<DataRecord> pRecords)
    {
        final String methodName = "store";
        // Appending means records from several store calls follow each other in the file.
        // Resources close in reverse order: the generator flushes into the buffered stream, then
        // the file stream closes, then the record stream.
        try (pRecords; OutputStream out = new BufferedOutputStream(new FileOutputStream(mFile, true));
             JsonGenerator generator = mMapper.getFactory().createGenerator(out))
        {
            pRecords.forEachOrdered(record -> {
                try
                {
                    generator.writeObject(record);
                    // The newline ends each record's line; readValues later reads the file as a
                    // sequence of root values.
                    generator.writeRaw('\n');
                    // Incremented per record, so if writing fails midway the count covers only the
                    // records written before the failure.
                    mStoredCount.incrementAndGet();
                }
                catch (IOException e)
                {
                    // An IOException while writing leaves the lambda as UncheckedIOException,
                    // which the catch below does not take; only failures opening or closing the
                    // streams become FlexRuntimeException.
                    throw new UncheckedIOException(e);
                }
            });
        }
        catch (IOException e)
        {
            throw new FlexRuntimeException(e);
        }
        LOG.logFinest(methodName, "Stored {0} records in {1}", mStoredCount.get(), mFile);
    }

    @Override
    public Stream<DataRecord> getDataRecords()
    {
        // Nothing has been written yet, so no file is opened.
        if (mStoredCount.get() == 0)
        {
            return Stream.empty();
        }
        try
        {
            InputStream in = new BufferedInputStream(new FileInputStream(mFile));
            MappingIterator<DataRecord> iterator = mMapper.readerFor(DataRecord.class).readValues(in);
            // The stream is sequential, ordered and lazy: records are parsed as it is consumed,
            // and closing it closes the parser first, then the file.
            return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED), false)
                    .onClose(() -> {
                        try
                        {
                            iterator.close();
                            in.close();
                        }
                        catch (IOException e)
                        {
                            throw new UncheckedIOException(e);
                        }
                    });
        }
        catch (IOException e)
        {
            throw new FlexRuntimeException(e);
        }
    }

    @Override
    public int getStoredCount()
    {
        return mStoredCount.get();
    }

    @Override
    public void cleanup()
    {
        FlexFileUtils.deleteFileSafely(mFile);
    }
}
