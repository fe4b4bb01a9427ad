/*
 * Reads one metadata file holding a JSON array of one type into a map keyed by the code that the
 * given function takes from each object. The inherited loadObjectMapForFile does the reading,
 * using getType, getFileName and that function.
 */
package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataReader;

import java.io.Serializable;
import java.util.Map;
import java.util.function.Function;

/**
 * Loads a file holding a JSON array of one type, keyed by each object's code (for example
 * EntityTypes.json, FilterLOVs.json).
 */
public class CodeListMetadataLoader<T extends Serializable> extends OnInitializationMetadataLoader<T> {

  private final Class<T> mType;
  private final String mFileName;
  private final Function<T, String> mCodeFunction;

  public CodeListMetadataLoader(final MetadataReader pReader, final Class<T> pType, final String pFileName, final Function<T, String> pCodeFunction) {
    super(pReader);
    mType = pType;
    mFileName = pFileName;
    mCodeFunction = pCodeFunction;
  }

  @Override
  public Class<? extends Serializable> getType() {
    return mType;
  }

  @Override
  public String getFileName() {
    return mFileName;
  }

  /**
   * No merge function is passed, so a code that appears twice, say "A", throws
   * MetadataDuplicateObjectException. A missing file gives an empty map.
   */
  @Override
  public Map<String, T> load(final Map<Class<? extends Serializable>, Map<String, ? extends Serializable>> pCache) {
    return loadObjectMapForFile(mCodeFunction, null);
  }
}
