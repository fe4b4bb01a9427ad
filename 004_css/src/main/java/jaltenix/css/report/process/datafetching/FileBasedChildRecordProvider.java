/*
 * Serves child records from file-backed storage by passing every call straight to the grouped
 * store it was given, so removal, remaining-record reporting and cleanup behave exactly as that
 * store implements them; this class holds no state of its own.
 */
package jaltenix.css.report.process.datafetching;

import jaltenix.css.report.process.datafetching.datastore.file.GroupedFileDataRecordStore;

import java.util.List;
import java.util.Map;

/**
 * File-based implementation of ChildRecordProvider.
 * Delegates to GroupedFileDataRecordStore for file-based record storage and retrieval.
 */
class FileBasedChildRecordProvider implements ChildRecordProvider
{
  private final GroupedFileDataRecordStore mGroupedStore;

  FileBasedChildRecordProvider(GroupedFileDataRecordStore pGroupedStore)
  {
    mGroupedStore = pGroupedStore;
  }

  @Override
  public List<DataRecord> getAndRemoveRecordsByKey(String pKey)
  {
    // Delegates to the store's getRecordsByKey; whether the records leave the store afterwards
    // depends on that store.
    return mGroupedStore.getRecordsByKey(pKey);
  }

  @Override
  public Map<String, List<DataRecord>> getRemainingRecords()
  {
    return mGroupedStore.getRemainingRecords();
  }

  @Override
  public boolean hasRemainingRecords()
  {
    return mGroupedStore.hasRemainingRecords();
  }

  @Override
  public void cleanup()
  {
    mGroupedStore.cleanup();
  }
}
