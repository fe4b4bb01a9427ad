package jaltenix.css.report.process.datafetching.datastore.file;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Grouped file-based storage that stores DataRecord objects in JSON files grouped by a key
 */
public class GroupedFileDataRecordStore
{
  /**
   * storeGrouped writes all records to bucket files. The getters then read them back, with
   * getRecordsByKey consuming each key's records.
   */
  private static final FlexLogger LOG = FlexLogger.getLogger(GroupedFileDataRecordStore.class.getName());

  private static final int DEFAULT_BUCKET_COUNT = 1024;
  /**
   * Memory during storing is bounded two ways. A bucket's buffer is flushed at 1000 records, and
   * all buffers are flushed once 5000 are held in total. For example, records spread over 1024
   * buckets rarely reach 1000 in one bucket, so the global cap does the flushing.
   */
  private static final int BUCKET_FLUSH_THRESHOLD = 1000;
  // Any time we cross this total buffered count, force-flush all buckets
  private static final int GLOBAL_BUCKET_BUFFER_CAP = 5000;
  /**
   * During reads, once more than 200 buckets hold data in memory, 10 of them are written back and
   * unloaded per read call.
   */
  private static final int MAX_LOADED_BUCKETS = 200;
  private static final int BUCKETS_TO_PERSIST = 10;
  /**
   * Static, so every storeGrouped call in the JVM gets its own directory: _css_grouped_1,
   * _css_grouped_2, and so on.
   */
  private static final AtomicInteger BUCKET_DIRECTORY_SEQUENCE = new AtomicInteger(0);

  private Map<String, BaseModuleStep> mModuleStepCache;
  private ObjectMapper mJsonMapper;
  private AtomicInteger mStoredCount;
  private final File mTempDirectory;
  private File mBucketDirectory;
  private final int mBucketCount;
  private final Map<Integer, FileBucket> mBuckets;

  /**
   * Constructor with the default bucket count
   */
  public GroupedFileDataRecordStore(File pTempDirectory)
  {
    this(pTempDirectory, DEFAULT_BUCKET_COUNT);
  }

  /**
   * Constructor with custom bucket count
   */
  public GroupedFileDataRecordStore(File pTempDirectory, int pBucketCount)
  {
    mTempDirectory = pTempDirectory;
    mBucketCount = pBucketCount;
    mBuckets = new ConcurrentHashMap<>();
  }

  /**
   * Stores DataRecord stream to buckets and flush to respective files
   *
   * @param pRecords    stream of data record
   * @param pKeyExtractor key extractor using which key will be extracted from the record
   */
  public void storeGrouped(Stream<DataRecord> pRecords, Function<DataRecord, String> pKeyExtractor)
  {
    // Each call resets the count, the buckets and the directory. Files from an earlier call stay
    // in the earlier directory until cleanup or JVM exit.
    mModuleStepCache = new HashMap<>();
    mStoredCount = new AtomicInteger(0);
    mBuckets.clear();
    createBucketDirectory();
    // The mapper is built only on first use. Its serializers hold the module-step cache map that
    // was current at that time.
    getJsonObjectMapper();

    // Initialize buckets
    for (int i = 0; i < mBucketCount; i++)
    {
      File file = new File(mBucketDirectory, "bucket_" + i + ".json");
      // Deleted at JVM exit if cleanup() is not called.
      file.deleteOnExit();
      mBuckets.put(i, new FileBucket(file, getJsonObjectMapper(), pKeyExtractor));
    }

    // Buffer records by bucket to reduce flush frequency
    Map<Integer, List<DataRecord>> bucketBuffers = new HashMap<>();
    AtomicInteger totalBuffered = new AtomicInteger(0);

    // bucketBuffers and its lists are not synchronized, so the stream must be sequential.
    pRecords.forEach(record ->
    {
      String key = pKeyExtractor.apply(record);
      int bucket = getBucketForKey(key);

      bucketBuffers.computeIfAbsent(bucket, k -> new ArrayList<>()).add(record);
      mStoredCount.incrementAndGet();
      totalBuffered.incrementAndGet();

      List<DataRecord> bucketBuffer = bucketBuffers.get(bucket);
      if (bucketBuffer.size() >= BUCKET_FLUSH_THRESHOLD)
      {
        flushBucketBuffer(bucket, bucketBuffer, totalBuffered);
      }

      if (totalBuffered.get() >= GLOBAL_BUCKET_BUFFER_CAP)
      {
        flushAllBucketBuffers(bucketBuffers, totalBuffered);
      }
    });

    // Flush remaining records
    bucketBuffers.forEach((bucket, records) ->
    {
      if (!records.isEmpty())
      {
        flushBucket(bucket, records);
      }
    });
  }

  private void flushBucketBuffer(int pBucket, List<DataRecord> pBuffer, AtomicInteger pTotalBuffered)
  {
    int flushed = pBuffer.size();
    flushBucket(pBucket, pBuffer);
    pBuffer.clear();
    // Keeps totalBuffered in step with what is still buffered, so the global cap counts only
    // unflushed records.
    pTotalBuffered.addAndGet(-flushed);
  }

  private void flushAllBucketBuffers(Map<Integer, List<DataRecord>> pBucketBuffers, AtomicInteger pTotalBuffered)
  {
    for (Map.Entry<Integer, List<DataRecord>> entry : pBucketBuffers.entrySet())
    {
      List<DataRecord> buffer = entry.getValue();
      if (!buffer.isEmpty())
      {
        flushBucket(entry.getKey(), buffer);
        buffer.clear();
      }
    }
    // Every buffer has just been emptied, so the total can be reset outright.
    pTotalBuffered.set(0);
  }

  /**
   * Returns the bucket directory
   *
   * @return the bucket directory
   */
  public File getBucketDirectory()
  {
    return mBucketDirectory;
  }

  /**
   * Creates a bucket directory
   */
  private void createBucketDirectory()
  {
    try
    {
      mBucketDirectory = new File(mTempDirectory, "_css_grouped_" + BUCKET_DIRECTORY_SEQUENCE.incrementAndGet());

      // mkdirs returns false both when creation fails and when the directory already exists.
      // Either case stops the store.
      if (!mBucketDirectory.mkdirs())
      {
        throw new IOException("Failed to create bucket directory: " + mBucketDirectory);
      }

      // Registered before the bucket files. deleteOnExit deletes in reverse registration order, so
      // the files go first and the directory is empty by its turn.
      mBucketDirectory.deleteOnExit();
    }
    catch (IOException e)
    {
      throw new FlexRuntimeException(e);
    }
  }

  /**
   * Determine which bucket to use for a given key
   * 
   * @param pKey key
   * @return bucket by key
   */
  private int getBucketForKey(String pKey)
  {
    if (pKey == null || pKey.isEmpty())
    {
      return 0; // Store null/empty keys in bucket 0
    }

    // Taking abs after % keeps the index in range and avoids Math.abs(Integer.MIN_VALUE). For
    // example, -2050 % 1024 = -2, giving bucket 2. mBucketCount must be positive, since 0 throws
    // ArithmeticException.
    return Math.abs(pKey.hashCode() % mBucketCount);
  }

  /**
   * Appends records for a specific bucket to its file
   *
   * @param pBucket  bucket number
   * @param pRecords List of data records
   */
  private synchronized void flushBucket(int pBucket, List<DataRecord> pRecords)
  {
    FileBucket fileBucket = mBuckets.get(pBucket);
    fileBucket.appendRecords(pRecords);
  }

  /**
   * Retrieves records of given key
   * 
   * @param pKey key
   * @return data records of given key
   */
  public List<DataRecord> getRecordsByKey(String pKey)
  {
    int bucket = getBucketForKey(pKey);
    FileBucket fileBucket = mBuckets.get(bucket);

    List<DataRecord> result = fileBucket.getRecordsByKey(pKey);

    // Only trigger eviction if we've loaded too many buckets
    if (countInMemoryBuckets() > MAX_LOADED_BUCKETS)
    {
      persistAndEvictLoadedBuckets();
    }

    return result != null ? result : new ArrayList<>();
  }

  /**
   * Returns all records in a specific bucket
   *
   * @param pBucketIndex the bucket index (0 to bucketCount-1)
   * @return list of all records in that bucket
   */
  public List<DataRecord> getAllRecordsInBucket(int pBucketIndex)
  {
    if (pBucketIndex < 0 || pBucketIndex >= mBucketCount)
    {
      return new ArrayList<>();
    }

    FileBucket fileBucket = mBuckets.get(pBucketIndex);
    if (fileBucket == null)
    {
      return new ArrayList<>();
    }

    // Get all data from this bucket - this will load it into memory if needed
    Map<String, List<DataRecord>> bucketData = fileBucket.getData();
    if (bucketData == null || bucketData.isEmpty())
    {
      return new ArrayList<>();
    }

    // Collect all records from this bucket
    List<DataRecord> allRecords = new ArrayList<>();
    for (List<DataRecord> recordList : bucketData.values())
    {
      allRecords.addAll(recordList);
    }

    // Only trigger cleanup if we have too many buckets in memory
    if (countInMemoryBuckets() > MAX_LOADED_BUCKETS)
    {
      persistAndEvictLoadedBuckets();
    }

    return allRecords;
  }

  /**
   * Gets the total number of buckets
   *
   * @return total bucket count
   */
  public int getBucketCount()
  {
    return mBucketCount;
  }

  public boolean hasRemainingRecords()
  {
    // The in-memory pass is checked first because the second pass loads buckets from disk. Calling
    // this can therefore fill memory.
    for (FileBucket bucket : mBuckets.values())
    {
      if (bucket.isInMemory())
      {
        return true;
      }
    }

    for (FileBucket bucket : mBuckets.values())
    {
      if (bucket.mayHaveDataOnDisk())
      {
        Map<String, List<DataRecord>> data = bucket.getData();
        if (data != null && !data.isEmpty())
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns map of remaining records in buckets
   * 
   * @return map of key and remaining records
   */
  public Map<String, List<DataRecord>> getRemainingRecords()
  {
    final String methodName = "getRemainingRecords";
    LOG.logInfoEntering(methodName);
    LOG.logInfo(methodName, "Buckets in Memory at Start: {0}", new Object[]{countInMemoryBuckets()});

    Map<String, List<DataRecord>> remaining = new HashMap<>();

    for (FileBucket bucket : mBuckets.values())
    {
      if (bucket.isInMemory())
      {
        remaining.putAll(bucket.getData());
      }
    }

    // Disk buckets are read only when nothing is in memory, and at most one is loaded per call. A
    // key maps to a single bucket, so merging never overwrites a key. Records are copied, not
    // removed from their buckets.
    if (remaining.isEmpty())
    {
      for (FileBucket bucket : mBuckets.values())
      {
        if (bucket.mayHaveDataOnDisk())
        {
          Map<String, List<DataRecord>> data = bucket.getData();
          if (data != null && !data.isEmpty())
          {
            remaining.putAll(data);
            break;
          }
        }
      }
    }

    LOG.logInfo(methodName, "Buckets in Memory at End: {0}", new Object[]{countInMemoryBuckets()});
    LOG.logInfoExiting(methodName);
    return remaining;
  }

  /**
   * Counts how many buckets are currently loaded in memory
   *
   * @return count of loaded buckets
   */
  private int countInMemoryBuckets()
  {
    int count = 0;
    for (FileBucket fileBucket : mBuckets.values())
    {
      if (fileBucket.isInMemory())
      {
        count++;
      }
    }
    return count;
  }

  /**
   * Persists loaded buckets
   * 
   */
  private void persistAndEvictLoadedBuckets()
  {
    List<Integer> bucketsToEvict = new ArrayList<>();

    // Pick the first in-memory buckets, up to BUCKETS_TO_PERSIST
    for (Map.Entry<Integer, FileBucket> entry : mBuckets.entrySet())
    {
      if (!entry.getValue().isInMemory())
      {
        continue;
      }

      bucketsToEvict.add(entry.getKey());
      if (bucketsToEvict.size() >= BUCKETS_TO_PERSIST)
      {
        break;
      }
    }

    // Evict selected buckets
    for (Integer bucket : bucketsToEvict)
    {
      FileBucket fileBucket = mBuckets.get(bucket);
      fileBucket.persist();
    }
  }

  private ObjectMapper getJsonObjectMapper()
  {
    if (mJsonMapper == null)
    {
      mJsonMapper = new ObjectMapper();

      SimpleModule module = new SimpleModule();
      module.addSerializer(DataRecord.class, new DataRecordFileSerializer(mModuleStepCache));
      module.addDeserializer(DataRecord.class, new DataRecordFileDeserializer(mModuleStepCache));

      mJsonMapper.registerModule(module);
    }

    return mJsonMapper;
  }

  /**
   * Clean up bucket files and directory
   */
  public void cleanup()
  {
    mBuckets.clear();

    if (mBucketDirectory != null && mBucketDirectory.exists())
    {
      File[] files = mBucketDirectory.listFiles();

      if (files != null)
      {
        for (File file : files)
        {
          FlexFileUtils.deleteFileSafely(file);
        }
      }

      FlexFileUtils.deleteDirectorySafely(mBucketDirectory);
    }
  }
}
