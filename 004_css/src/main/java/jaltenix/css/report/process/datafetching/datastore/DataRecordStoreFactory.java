package jaltenix.css.report.process.datafetching.datastore;

import java.io.File;

import javax.annotation.Nullable;

/**
 * The single abstract method is get(), so a lambda or method reference that returns a store can
 * serve as this factory.
 */
@FunctionalInterface
public interface DataRecordStoreFactory
{
  /**
   * Returns an implementation of {@link DataRecordStore}
   *
   * @return {@link DataRecordStore} DataRecord store instance
   */
  DataRecordStore get();

  /**
   * Returns a temporary directory, if applicable. Refer specific implementations of this Factory as which ones use this
   * temporary directory.
   * 
   * <br>
   * <br>
   * The default implementation returns null. 
   * 
   * @return temporary directory
   */
  @Nullable
  default File getTempDirectory()
  {
    return null;
  }

}
