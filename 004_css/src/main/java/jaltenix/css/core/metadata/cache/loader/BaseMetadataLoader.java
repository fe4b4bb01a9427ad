package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.exception.MetadataValidationException;

/**
 * Holds the reader shared by the metadata loaders.
 */
public abstract class BaseMetadataLoader {

  protected final MetadataReader mReader;

  protected BaseMetadataLoader(final MetadataReader pReader) {
    mReader = pReader;
  }

  /**
   * A file the loader needs was not found or was empty.
   */
  protected void validateMetadataObjectIsNotNull(final Object pObject, final String pFileName) {
    if (pObject == null) {
      throw new MetadataValidationException(String.format("Metadata file %s is missing or empty.", pFileName));
    }
  }
}
