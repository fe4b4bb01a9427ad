package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.exception.MetadataDuplicateObjectException;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BinaryOperator;
import java.util.function.Function;

/**
 * Loads every object of one type from one file when the cache is built.
 */
public abstract class OnInitializationMetadataLoader<T extends Serializable> extends BaseMetadataLoader {

  protected OnInitializationMetadataLoader(final MetadataReader pReader) {
    super(pReader);
  }

  public abstract Class<? extends Serializable> getType();

  public abstract String getFileName();

  public abstract Map<String, T> load(Map<Class<? extends Serializable>, Map<String, ? extends Serializable>> pCache);

  /**
   * Reads the file (a JSON array of the loader's type) into a map keyed by pKeyFunction, in file
   * order. A missing file gives an empty map. Two objects with the same key fail the load unless
   * pMergeFunction (may be null) decides which one stays.
   */
  @SuppressWarnings("unchecked")
  protected Map<String, T> loadObjectMapForFile(final Function<T, String> pKeyFunction, final BinaryOperator<T> pMergeFunction) {
    final Map<String, T> result = new LinkedHashMap<>();
    final List<T> objects = (List<T>) mReader.readList(getFileName(), getType());
    if (objects == null) {
      return result;
    }
    for (T object : objects) {
      final String key = pKeyFunction.apply(object);
      final T existing = result.get(key);
      if (existing == null) {
        result.put(key, object);
      } else if (pMergeFunction != null) {
        result.put(key, pMergeFunction.apply(existing, object));
      } else {
        throw new MetadataDuplicateObjectException(getType().getSimpleName(), key, getFileName());
      }
    }
    return result;
  }
}
