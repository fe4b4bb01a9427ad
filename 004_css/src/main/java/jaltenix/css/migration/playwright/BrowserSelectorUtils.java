package jaltenix.css.migration.playwright;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * Centralized utilities for building and normalizing Playwright selector strings.
 * 
 * <p>This class provides:
 * <ul>
 *   <li>Builder methods for constructing selectors based on type and value</li>
 *   <li>Normalization methods for consistent selector formatting</li>
 *   <li>Detection methods for identifying selector types</li>
 *   <li>XPath literal escaping for safe XPath construction</li>
 * </ul>
 */
public final class BrowserSelectorUtils {
  
  private static final FlexLogger LOG = FlexLogger.getLogger(BrowserSelectorUtils.class.getName());

  //----------------------------------------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------------------------------------
  
  private BrowserSelectorUtils() {
    // Utility class
  }
  
  //----------------------------------------------------------------------------------------------
  // Selector Builders
  //----------------------------------------------------------------------------------------------
  
  /**
   * Builds a Playwright selector string from a value and selector type.
   * 
   * <p>Examples:
   * <ul>
   *   <li>{@code buildSelector("myId", ID)} → {@code "id=myId"}</li>
   *   <li>{@code buildSelector("Save", TEXT)} → {@code "//a[text()='Save']"}</li>
   *   <li>{@code buildSelector("//button", RAW)} → {@code "//button"}</li>
   * </ul>
   * 
   * @param pValue the normalized selector value
   * @param pType the selector type
   * @return the fully-formed Playwright selector string
   * @throws MigrationException if value is null/blank
   */
  public static String buildSelector(final String pValue, final SelectorType pType) {
    // Null, empty or blank values are rejected before the switch. pType must be non-null.
    if (FlexCommonUtils.isEmpty(pValue)) {
      throw new MigrationException("Selector value is null/blank for type: " + pType);
    }
    
    final String v = pValue.trim();
    
    return switch (pType) {
      case RAW -> v;
      // "#foo" becomes "id=foo", "id=foo" is kept as is, and "foo" becomes "id=foo".
      case ID -> (v.startsWith("id=") || v.startsWith("#")) ? (v.startsWith("#") ? "id=" + v.substring(1) : v) : ("id=" + v);
      // Every XPath-based case passes the value through xpathLiteral, so quotes in the value
      // cannot end the literal early.
      case NAME -> "//*[@name=" + xpathLiteral(v) + "]";
      case TITLE -> "//*[@title=" + xpathLiteral(v) + "]";
      case TEXT -> {
        // Plain visible text resolves to an anchor link with exactly that text.
        final String resolvedToXpath = "//a[text()=" + xpathLiteral(v) + "]";
        LOG.logFiner("buildSelector", "TEXT selector parsed. Input=[{0}], Resolved=[{1}]", new Object[]{v, resolvedToXpath});
        yield resolvedToXpath;
      }
      // normalize-space trims the button text and collapses its inner whitespace before comparing,
      // so "  Save  " still matches "Save".
      case BUTTON_TEXT -> "//button[normalize-space(.)=" + xpathLiteral(v) + "]";
      case BUTTON_TITLE -> "//button[@title=" + xpathLiteral(v) + "]";
      // The union matches both button elements and input elements, such as submit inputs, that
      // carry the value.
      case BUTTON_VALUE -> "//button[@value=" + xpathLiteral(v) + "] | //input[@value=" + xpathLiteral(v) + "]";
    };
  }

  /**
   * Escapes all single-quoted occurrences of {@code pText} within a raw XPath selector.
   * <p>For example, given selector {@code //a[text()='it's']} and text {@code it's}, returns
   * {@code //a[text()="it's"]}.
   *
   * @param pSelector the raw XPath selector
   * @param pText the text to search for in the selector
   *
   * @return the selector with escaped text if applicable, otherwise the original selector
   */
  public static String escapeRawXpathText(final String pSelector, final String pText) {
    if (FlexCommonUtils.isEmpty(pSelector) || FlexCommonUtils.isEmpty(pText)) {
      return pSelector;
    }

    // Paths after this return the trimmed selector. A non-XPath selector is returned untrimmed,
    // exactly as passed.
    final String selector = pSelector.trim();

    if (!isXpathSelector(selector)) {
      return pSelector;
    }

    final String text = pText.trim();
    // Only occurrences of the trimmed text wrapped in single quotes are rewritten, and every such
    // occurrence is replaced.
    final String quotedText = "'" + text + "'";

    if (!selector.contains(quotedText)) {
      return selector;
    }

    // If the text has no single quote, xpathLiteral returns the same 'text', and the replace below
    // changes nothing.
    final String escapedText = xpathLiteral(text);

    return selector.replace(quotedText, escapedText);
  }

  //----------------------------------------------------------------------------------------------
  // Selector Detection
  //----------------------------------------------------------------------------------------------
  
  /**
   * Determines if a string looks like a Playwright selector.
   * 
   * @param pSelector the selector string to check
   * @return true if it looks like a selector, false otherwise
   */
  public static boolean isSelector(final String pSelector) {
    if (FlexCommonUtils.isEmpty(pSelector)) {
      return false;
    }
    
    final String trimmed = pSelector.trim();
    
    // Check for explicit selector types
    if (isRawSelector(trimmed) || trimmed.startsWith("id=") || trimmed.contains(":")) {
      return true;
    }
    
    // Check if it looks like a simple identifier (fallback for untyped selectors)
    // Pattern: starts with alphanumeric/underscore/hyphen/$, followed by alphanumeric/underscore/hyphen/dot/$
    return trimmed.matches("[A-Za-z0-9_\\-$][A-Za-z0-9_\\-.$]*");
  }
  
  /**
   * Determines if a selector is a raw Playwright selector (xpath=, css=, text=, or XPath).
   * 
   * @param pSelector the selector string to check
   * @return true if it's a raw selector, false otherwise
   */
  public static boolean isRawSelector(final String pSelector) {
    if (FlexCommonUtils.isEmpty(pSelector)) {
      return false;
    }
    
    final String trimmed = pSelector.trim();
    
    return isXpathSelector(trimmed) || trimmed.startsWith("css=") || trimmed.startsWith("text=");
  }
  
  /**
   * Determines if a selector is XPath by checking common XPath patterns.
   * 
   * @param pSelector the selector string to check
   * @return true if it's an XPath selector, false otherwise
   */
  public static boolean isXpathSelector(final String pSelector) {
    if (FlexCommonUtils.isEmpty(pSelector)) {
      return false;
    }
    
    final String trimmed = pSelector.trim();
    
    // A leading "/" covers both "/" and "//" paths. A leading "(" covers grouped expressions such
    // as "(//a)[2]".
    return trimmed.startsWith("xpath=") || trimmed.startsWith("/") || trimmed.startsWith("(") || trimmed.startsWith(".//");
  }
  
  //----------------------------------------------------------------------------------------------
  // Selector Normalization
  //----------------------------------------------------------------------------------------------
  
  /**
   * Normalizes a selector to ensure proper formatting for Playwright.
   * 
   * <p>Normalization rules:
   * <ul>
   *   <li>Selectors prefixed with {@code xpath=}, {@code css=} or {@code text=} are preserved as-is</li>
   *   <li>XPath without prefix gets {@code xpath=} prefix</li>
   *   <li>Colon-separated values (e.g., {@code root:LegalEntity}) get {@code id=} prefix</li>
   *   <li>Other values are preserved as-is</li>
   * </ul>
   * 
   * @param pSelector the selector string to normalize
   * @return the normalized selector string
   */
  public static String normalizeSelector(final String pSelector) {
    // pSelector must be non-null because it is trimmed before any check.
    final String selector = pSelector.trim();
    
    // Raw selectors preserved as-is
    if (selector.startsWith("xpath=") || selector.startsWith("css=") || selector.startsWith("text=")) {
      return selector;
    }
    
    // XPath without prefix gets xpath= prefix
    if (isXpathSelector(selector)) {
      return "xpath=" + selector;
    }
    
    // Colon-separated IDs (like root:LegalEntity) get id= prefix
    if (!selector.startsWith("id=") && selector.contains(":")) {
      return "id=" + selector;
    }
    
    return selector;
  }
  
  //----------------------------------------------------------------------------------------------
  // XPath Literal Escaping
  //----------------------------------------------------------------------------------------------
  
  /**
   * Escapes a string for use as an XPath text literal.
   * 
   * <p>Handles the case where the string contains single quotes by using double quotes,
   * or the case where the string contains both single and double quotes by using {@code concat()}.
   * 
   * <p>Examples:
   * <ul>
   *   <li>{@code xpathLiteral("hello")} → {@code "'hello'"}</li>
   *   <li>{@code xpathLiteral("it's")} → {@code "\"it's\""}</li>
   *   <li>{@code xpathLiteral("it's \"quoted\"")} → {@code "concat('it', \"'\", 's \"quoted\"')"}</li>
   * </ul>
   * 
   * @param pValue the string to escape
   * @return the XPath literal representation
   */
  public static String xpathLiteral(final String pValue) {
    // pValue must be non-null.
    if (!pValue.contains("'")) {
      return "'" + pValue + "'";
    }
    
    if (!pValue.contains("\"")) {
      final String literal = "\"" + pValue + "\"";
      logEscapedXpathLiteral(pValue, literal);
      return literal;
    }
    
    final StringBuilder result = new StringBuilder("concat(");
    // The -1 limit keeps trailing empty parts, so a value ending in a quote still produces its
    // closing ''. For example, it's "q" splits into "it" and s "q", giving concat('it', "'", 's
    // "q"').
    final String[] parts = pValue.split("'", -1);
    
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        result.append(", \"'\", ");
      }
      result.append("'").append(parts[i]).append("'");
    }
    
    result.append(")");
    String literal = result.toString();
    logEscapedXpathLiteral(pValue, literal);
    return literal;
  }

    private static void logEscapedXpathLiteral(final String pValue, final String pLiteral) {
          LOG.logFiner("xpathLiteral", "Escaped XPath literal. Original=[{0}], Literal=[{1}]", new Object[]{pValue, pLiteral});
    }
  
}
