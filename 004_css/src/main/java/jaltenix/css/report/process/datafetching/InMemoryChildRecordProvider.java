/*
 * Serves child records from a map of lists keyed by string, removing a key's list when it is
 * fetched. The map is the caller's own instance, not a copy, so reads, removals and cleanup act on
 * it directly.
 */
package jaltenix.css.report.process.datafetching;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * In-memory implementation of ChildRecordProvider.
 * Wraps an existing Map&lt;String, List&lt;DataRecord&gt;&gt;.
 */
class InMemoryChildRecordProvider implements ChildRecordProvider
{
  private final Map<String, List<DataRecord>> mRecordsByKey;

  InMemoryChildRecordProvider(Map<String, List<DataRecord>> pRecordsByKey)
  {
    // A null map is replaced by an empty one, so later calls never see null.
    mRecordsByKey = Objects.requireNonNullElse(pRecordsByKey, new HashMap<>());
  }

  @Override
  public List<DataRecord> getAndRemoveRecordsByKey(String pKey)
  {
    // Returns null when the key is absent or was already fetched.
    return mRecordsByKey.remove(pKey);
  }

  @Override
  public Map<String, List<DataRecord>> getRemainingRecords()
  {
    // Returns the live map; changes made through it affect this provider.
    return mRecordsByKey;
  }

  @Override
  public boolean hasRemainingRecords()
  {
    return !mRecordsByKey.isEmpty();
  }

  @Override
  public void cleanup()
  {
    // Empties the map passed to the constructor as well.
    mRecordsByKey.clear();
  }
}
