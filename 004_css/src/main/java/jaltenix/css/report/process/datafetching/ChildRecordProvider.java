package jaltenix.css.report.process.datafetching;

import java.util.List;
import java.util.Map;

/**
 * Internal interface that abstracts how child records are provided.
 * Implementations handle memory-based or file-based record storage,
 * providing a consistent API regardless of the underlying storage mechanism.
 */
interface ChildRecordProvider
{
  /**
   * Gets and removes child records for a given key.
   * After this call, the records are no longer in the provider.
   *
   * @param pKey The key identifying which records to retrieve
   * @return List of DataRecords for the key, or null if no records exist
   */
  List<DataRecord> getAndRemoveRecordsByKey(String pKey);

  /**
   * Gets all remaining child records without removing them.
   *
   * @return Map of all remaining records by key
   */
  Map<String, List<DataRecord>> getRemainingRecords();

  /**
   * Checks if there are any child records remaining.
   *
   * @return True if there are child records, false otherwise
   */
  boolean hasRemainingRecords();

  /**
   * Cleans up any resources used by this provider.
   */
  void cleanup();
}
