package jaltenix.css.core.metadata.tokens;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns values keyed by {@link MetadataTokenKey} names into the SQL replacement tokens of the
 * metadata: placeholder (for example ":Language") to replacement text.
 */
public class MetadataTokens {

  private final Map<String, Serializable> mValues;

  public MetadataTokens() {
    this(new HashMap<>());
  }

  /**
   * @param pValues values keyed by MetadataTokenKey name; other keys are ignored
   */
  public MetadataTokens(Map<String, Serializable> pValues) {
    mValues = pValues == null ? new HashMap<>() : pValues;
  }

  /**
   * A new, changeable map from each given token's placeholder to its replacement value (null
   * values stay null).
   */
  public Map<String, String> getReplacementTokens() {
    final Map<String, String> tokens = new HashMap<>();
    for (MetadataTokenKey key : MetadataTokenKey.values()) {
      if (mValues.containsKey(key.name())) {
        tokens.put(key.getReplacementToken(), key.toReplacementValue(mValues.get(key.name())));
      }
    }
    return tokens;
  }
}
