package jaltenix.css.core.metadata.cache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where a plug-in's metadata files come from. The class is named in plugin.json
 * {@code metadataSourceImpl}.
 */
public interface IMetadataSource {

  /**
   * Opens one metadata file by its path relative to the metadata root, for example
   * {@code Modules.json} or {@code M/BaseModuleStep-M-S.json}.
   *
   * @return the file's content, or null when the source has no such file
   */
  InputStream getInputStream(String pPath) throws IOException;
}
