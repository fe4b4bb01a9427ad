package jaltenix.css.core.metadata.cache;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads metadata files (JSON mapped to the metadata POJOs, or plain text such as Groovy scripts)
 * from a metadata source. The files are plain; the internal key is not used.
 */
public class MetadataReader {
  private static final String CLZ_NAM = MetadataReader.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  private final IMetadataSource mSource;
  private final ObjectMapper mMapper;

  public MetadataReader(IMetadataSource pSource, String pInternalKey) {
    mSource = pSource;
    mMapper = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
  }

  /**
   * Maps a JSON file to the given type.
   *
   * @return the object, or null when the source has no such file
   * @throws MetadataReadException with the I/O or Jackson error as cause
   */
  public <T> T read(String pFileName, Class<T> pType) {
    final String methodName = "read";
    LOG.logFinestEntering(methodName, pFileName, pType);
    try (InputStream in = mSource.getInputStream(pFileName)) {
      if (in == null) {
        LOG.logFine(methodName, "Metadata file {0} not found", pFileName);
        return null;
      }
      T result = mMapper.readValue(in, pType);
      LOG.logFinestExiting(methodName);
      return result;
    } catch (IOException e) {
      throw new MetadataReadException(String.format("Error reading metadata file %s: %s", pFileName, e.getMessage()), e);
    }
  }

  /**
   * Maps a JSON file holding an array to a list of the given element type.
   *
   * @return the list, or null when the source has no such file
   */
  public <T> List<T> readList(String pFileName, Class<T> pElementType) {
    try (InputStream in = mSource.getInputStream(pFileName)) {
      if (in == null) {
        return null;
      }
      return mMapper.readValue(in, mMapper.getTypeFactory().constructCollectionType(List.class, pElementType));
    } catch (IOException e) {
      throw new MetadataReadException(String.format("Error reading metadata file %s: %s", pFileName, e.getMessage()), e);
    }
  }

  /**
   * Reads a text file (for example a Groovy script) as UTF-8.
   *
   * @return the text, or null when the source has no such file
   */
  public String readMultiLineFile(String pFileName) {
    try (InputStream in = mSource.getInputStream(pFileName)) {
      return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new MetadataReadException(String.format("Error reading metadata file %s: %s", pFileName, e.getMessage()), e);
    }
  }

  /**
   * Whether the source holds the given file.
   */
  public boolean exists(String pFileName) {
    try (InputStream in = mSource.getInputStream(pFileName)) {
      return in != null;
    } catch (IOException e) {
      return false;
    }
  }
}
