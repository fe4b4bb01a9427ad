package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataCache;

/**
 * Completes a cached metadata object (links, defaults, lazily read parts) before it is handed out.
 * Populating an object twice must change nothing.
 */
public interface IMetadataPopulator<T> {

  void populate(MetadataCache pCache, T pObject);
}
