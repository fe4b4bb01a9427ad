package jaltenix.css.report.process.datafetching.datastore.file;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;

import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * One file of newline-separated JSON records, loaded lazily into a key-to-records map. There are
 * three states: unloaded (mData null), loaded with data, and exhausted (loaded with an empty map).
 */
public class FileBucket
{
  private static final FlexLogger LOG = FlexLogger.getLogger(FileBucket.class.getName());
  private final File mFile;
  private final ObjectMapper mMapper;
  private final Function<DataRecord, String> mKeyExtractor;
  private Map<String, List<DataRecord>> mData;
  private boolean mExhaustMessagePrinted = false;

  public FileBucket(File pFile, ObjectMapper pMapper, Function<DataRecord, String> pKeyExtractor)
  {
    mFile = pFile;
    mMapper = pMapper;
    mKeyExtractor = pKeyExtractor;
  }

  /**
   * Return true if bucket is loaded in memory, no matter how empty
   *
   * @return is bucket loaded in memory
   */
  private boolean isLoaded()
  {
    // BucketData map will be null if it was never loaded or after
    // persisting and disposing
    return mData != null;
  }

  /**
   * Return true if bucket is already loaded in memory and is it empty. It will raise false if bucket is not loaded.
   *
   * @return is bucket loaded but empty
   */
  private boolean isExhausted()
  {
    return mData != null && mData.isEmpty();
  }

  /**
   * Return true if bucket is already loaded in memory and is data not empty
   *
   * @return is bucket loaded and has data
   */
  public boolean isInMemory()
  {
    return isLoaded() && !isExhausted();
  }

  /**
   * Return true if bucket is not loaded and data exists in the file
   *
   * @return is bucket not loaded and its file non-empty
   */
  public boolean mayHaveDataOnDisk()
  {
    // True only before the first load. Once loaded, even if exhausted, the file is never read
    // again.
    return !isLoaded() && mFile.exists() && mFile.length() > 0;
  }

  private void unload()
  {
    mData = null;
  }

  /**
   * Returns the bucket data containing map of key and list of DataRecord's
   * 
   * @return map of key and DataRecords
   */
  public synchronized Map<String, List<DataRecord>> getData()
  {
    if (!isLoaded())
    {
      load();
    }

    return mData;
  }

  /**
   * Returns list of DataRecord's stored by given key and will remove the returned data from bucket (memory) as well
   * 
   * @param pKey key for the data
   * @return DataRecords associated with the given key
   */
  public synchronized List<DataRecord> getRecordsByKey(String pKey)
  {
    if (!isLoaded())
    {
      load();
    }

    // Records are handed out once per key. A second call for the same key returns an empty list,
    // and persist writes back only records not yet taken.
    List<DataRecord> records = mData.remove(pKey);

    if (records == null)
    {
      records = new ArrayList<>();
    }

    // Logs once per bucket, however many more lookups hit it after it is exhausted.
    if (mData.isEmpty() && !mExhaustMessagePrinted)
    {
      LOG.logFiner("getRecordsByKey", "Bucket {0} exhausted.", new Object[]{mFile});
      mExhaustMessagePrinted = true;
    }

    return records;
  }

  public synchronized void appendRecords(List<DataRecord> pRecords)
  {
    JsonFactory factory = mMapper.getFactory();
    // Append mode writes to the file. A bucket that still holds data also takes the records into
    // mData, since persist rewrites the file from mData. A loaded bucket does not reread the file.
    try (FileOutputStream fos = new FileOutputStream(mFile, true);
      OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
      JsonGenerator generator = factory.createGenerator(osw))
    {
      for (DataRecord record : pRecords)
      {
        generator.writeObject(record);
        // Keeps one record per line. load() reads them back in sequence with readValues.
        generator.writeRaw('\n');
        if (isInMemory())
        {
          mData.computeIfAbsent(mKeyExtractor.apply(record), k -> new ArrayList<>()).add(record);
        }
      }
    }
    catch (IOException e)
    {
      throw new FlexRuntimeException(e);
    }
  }

  public synchronized void persist()
  {
    // Do not persist if bucket is already written
    if (!isInMemory())
    {
      return;
    }

    LOG.logFiner("persist", "Persist bucket {0} with size {1}.", new Object[]{mFile, mData.size()});
    JsonFactory factory = mMapper.getFactory();

    // Truncates the file, so it is replaced by the records not yet taken.
    try (FileOutputStream fos = new FileOutputStream(mFile, false);
      OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
      JsonGenerator generator = factory.createGenerator(osw))
    {
      for (List<DataRecord> keyRecords : mData.values())
      {
        for (DataRecord record : keyRecords)
        {
          generator.writeObject(record);
          generator.writeRaw('\n');
        }
      }
    }
    catch (IOException e)
    {
      throw new FlexRuntimeException(e);
    }

    // We are done with bucket, remove the content so that GC cleans it up
    unload();
  }

  /**
   * Callers already hold this monitor. Java monitors are reentrant, so the nested synchronized
   * call does not block.
   */
  private synchronized void load()
  {
    if (isLoaded())
    {
      return;
    }

    // ConcurrentHashMap rejects null keys, so the key extractor must not return null for any
    // stored record.
    Map<String, List<DataRecord>> recordsByKey = new ConcurrentHashMap<>();
    // A missing file loads as an empty map, which leaves the bucket exhausted rather than
    // unloaded.
    if (mFile.exists())
    {
      try (InputStream in = new FileInputStream(mFile))
      {
        MappingIterator<DataRecord> iterator = mMapper.readerFor(DataRecord.class).readValues(in);
        while (iterator.hasNext())
        {
          DataRecord record = iterator.next();
          String key = mKeyExtractor.apply(record);
          recordsByKey.computeIfAbsent(key, k -> new ArrayList<>()).add(record);
        }
        iterator.close();
      }
      catch (IOException e)
      {
        throw new UncheckedIOException(e);
      }
    }

    mData = recordsByKey;

    LOG.logFiner("load", "Loaded bucket {0} with size {1}", new Object[]{mFile, mData.size()});
  }
}
