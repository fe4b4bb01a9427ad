/*
 * Builds the DataRecordStore used by callers, trying a file-backed store first and switching to an
 * in-memory store if building it throws. get obtains the store from getStore and logs which store
 * class was chosen.
 */
package jaltenix.css.report.process.datafetching.datastore;

import jaltenix.css.report.process.datafetching.datastore.file.FileDataRecordStore;
import jaltenix.css.report.process.datafetching.datastore.memory.MemoryDataRecordStore;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;

import javax.annotation.Nullable;

public class DefaultDataRecordStoreFactory implements DataRecordStoreFactory
{
  private static final FlexLogger LOG = FlexLogger.getLogger(DefaultDataRecordStoreFactory.class.getName());
  /**
   * Stays null when the no-arg constructor is used, and is passed unchanged to the file store.
   */
  @Nullable
  private File mTempFileDirectory;

  public DefaultDataRecordStoreFactory()
  {

  }

  public DefaultDataRecordStoreFactory(File pTempFileDirectory)
  {
    mTempFileDirectory = pTempFileDirectory;
  }

  @Override
  @Nullable
  public File getTempDirectory()
  {
    return mTempFileDirectory;
  }

  @Override
  public DataRecordStore get()
  {
    final String methodName = "get";
    DataRecordStore store = getStore();

    LOG.logFinest(methodName, "Using store {0}", new Object[]{store.getClass().getSimpleName()});
    return store;
  }

  private DataRecordStore getStore()
  {
    final String methodName = "getStore";
    DataRecordStore store = null;

    // Catching Throwable also catches Errors, so any failure while building the file store yields
    // a memory store instead of propagating.
    try
    {
      store = new FileDataRecordStore(mTempFileDirectory);
    }
    catch (Throwable t)
    {
      LOG.logSevere(methodName, t, "Failed initializing data store. Falling back to memory data store", new Object[0]);
      store = new MemoryDataRecordStore();
    }

    return store;
  }

}
