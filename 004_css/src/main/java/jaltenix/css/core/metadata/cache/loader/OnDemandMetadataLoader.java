package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataReader;

import java.io.Serializable;
import java.util.Map;

/**
 * Loads objects of one type by key the first time the cache is asked for them.
 */
public abstract class OnDemandMetadataLoader<T extends Serializable> extends BaseMetadataLoader {

  protected OnDemandMetadataLoader(final MetadataReader pReader) {
    super(pReader);
  }

  public abstract Class<?> getType();

  /**
   * @return the objects read for the key, keyed as the cache should hold them; empty if none
   */
  public abstract Map<String, T> loadFromKey(String pKey, Map<Class<?>, Map<String, ? extends Serializable>> pCache);
}
