package jaltenix.css.core.metadata.cache;

/**
 * A metadata file could not be read or mapped; the cause is the underlying I/O or Jackson error.
 */
public class MetadataReadException extends RuntimeException {
  private static final long serialVersionUID = -1510346307712271373L;

  public MetadataReadException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
