/*
 * Names the placeholder tokens used in metadata SQL and turns a runtime value into the text that
 * replaces each one. getReplacementToken builds the placeholder, a colon plus the token name and,
 * only for AS_OF_DATE, a closing colon. toReplacementValue returns null for null input and
 * otherwise toString, unless a constant overrides it.
 */
package jaltenix.css.core.metadata.tokens;

import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.report.process.input.ModuleEntity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

public enum MetadataTokenKey {

  LANGUAGE("Language") {

    @Override
    public String toReplacementValue(Serializable pIncoming) {
      // Language values go through CoreUtils quoting instead of the raw toString the base method
      // would insert.
      return safeQuoteSqlParameter(pIncoming);
    }
  },
  NLS_LANGUAGE("NLSLanguage") {

    @Override
    public String toReplacementValue(Serializable pIncoming) {
      return safeQuoteSqlParameter(pIncoming);
    }
  },
  ENTITY_LIST_EMPTY("ENTITY_ID_LIST_EMPTY"),
  ENTITIES("ENTITY_ID_LIST") {
    @Override
    public String toReplacementValue(Serializable pIncoming) {
      if (pIncoming == null) {
        return null;
      }
      // Each list element is cast to String, so a non-String element throws ClassCastException;
      // elements are converted one by one through ModuleEntity and joined with a comma and a
      // space.
      if (pIncoming instanceof List<?> listValue) {
        return listValue.stream().map(v -> new ModuleEntity((String) v, "").getSqlValue())
            .collect(Collectors.joining(", "));
      }
      return new ModuleEntity(pIncoming.toString(), "").getSqlValue();
    }
  },
  ENTITY_ID("entity_id"),
  CONTEXT_VALUE("context_value"),
  AS_OF_DATE("AS_OF_DATE") {

    @Override
    protected boolean hasTrailingMarker() {
      return true;
    }

    @Override
    public String toReplacementValue(Serializable pIncoming) {
      if (pIncoming == null) {
        return null;
      }
      // A new formatter per call because SimpleDateFormat is not thread-safe and enum constants
      // are shared; UTC keeps the date from shifting with the server time zone.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      if (pIncoming instanceof Date dateValue) {
        return String.format("TO_DATE('%s', 'YYYY-MM-DD')",
            dateFormat.format(dateValue));
      } else if (pIncoming instanceof Long longValue) {
        return String.format("TO_DATE('%s', 'YYYY-MM-DD')",
            dateFormat.format(longValue));
      }
      return super.toReplacementValue(pIncoming);
    }
  };

  private final String mReplacementToken;

  private MetadataTokenKey(String pReplacementToken) {
    mReplacementToken = pReplacementToken;
  }

  protected boolean hasTrailingMarker() {
    return false;
  }

  public String toReplacementValue(Serializable pIncoming) {
    if (pIncoming == null) {
      return null;
    }
    return pIncoming.toString();
  }

  public String getReplacementToken() {
    return getReplacementToken(false);
  }

  public String getReplacementToken(boolean pOmitMarkers) {
    if (pOmitMarkers) {
      return mReplacementToken;
    }
    // For example LANGUAGE gives :Language and AS_OF_DATE gives :AS_OF_DATE:, while passing true
    // returns the bare name.
    StringBuilder sb = new StringBuilder(":");
    sb.append(mReplacementToken);
    if (hasTrailingMarker()) {
      sb.append(":");
    }
    return sb.toString();
  }

  protected String safeQuoteSqlParameter(Serializable pValue) {
    return CoreUtils.safeQuoteSqlParameter(pValue);
  }

}
